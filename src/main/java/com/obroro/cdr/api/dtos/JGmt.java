/*
 * Mutable holder whose only constructor takes both values; rawOffset is an int of milliseconds, so
 * a zone three hours behind UTC gives -10800000.
 */
package com.obroro.cdr.api.dtos;

/**
 * A time zone: its id and its raw offset from UTC in milliseconds.
 */
public class JGmt {

	private String id;

	private int rawOffset;

	public JGmt(String id, int rawOffset) {
		this.id = id;
		this.rawOffset = rawOffset;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRawOffset() {
		return rawOffset;
	}

	public void setRawOffset(int rawOffset) {
		this.rawOffset = rawOffset;
	}
}
