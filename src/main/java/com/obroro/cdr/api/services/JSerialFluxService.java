/*
 * Spring singleton, so every caller reads the one serial stored here; it is null until setSerial
 * runs.
 */
package com.obroro.cdr.api.services;

import org.springframework.stereotype.Service;

/**
 * Holds the system key, which the licence validator sets at start and every ticket carries.
 */
@Service
public class JSerialFluxService {

	private String serial;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
