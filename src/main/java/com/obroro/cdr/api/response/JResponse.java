/*
 * Generic envelope holding data or errors; the tests read $.data on success and $.errors[0], such
 * as EXTENSION_LIST_FAILED, on a 404.
 */
package com.obroro.cdr.api.response;

import java.util.List;

/**
 * The envelope of every answer: the data, and the error messages when something failed.
 */
public class JResponse<T> {

	private T data;

	private List<String> errors;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
}
