package com.obroro.cdr.api.entities;

/**
 * One member of a queue: the extension that answers its calls.
 */
public class JMembers {
	private String extension;
	private String name;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
