/*
 * Contract for reading the extension set and the queue list; the implementation returns null when
 * it cannot read them.
 */
package com.obroro.cdr.api.services;

import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;

import java.util.List;

public interface ICtiService {
	
	public JExtension getExtensions();
	
	public List<JQueues> getQueues();
}
