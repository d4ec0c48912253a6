/*
 * Bean for CTI entries such as {"extension":"201","name":"Reception"}; both values stay strings,
 * so an extension with a leading zero keeps it.
 */
package com.obroro.cdr.api.entities;

/**
 * One extension of the exchange: its number and its name.
 */
public class JContent {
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
