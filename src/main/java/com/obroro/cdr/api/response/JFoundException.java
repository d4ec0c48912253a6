/*
 * Unchecked exception that carries only a message, passed straight to RuntimeException.
 */
package com.obroro.cdr.api.response;

public class JFoundException extends RuntimeException {
	public JFoundException(String message) {
		super(message);
	}
}
