/*
 * Matches the object inside the CTI answer's data; under the mock's /empty/ path its list is
 * empty.
 */
package com.obroro.cdr.api.entities;

import java.util.List;

/**
 * The extensions of the exchange, as the CTI service sends them.
 */
public class JExtension {
	private List<JContent> content;

	public List<JContent> getContent() {
		return content;
	}

	public void setContent(List<JContent> content) {
		this.content = content;
	}
}
