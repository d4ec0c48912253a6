/*
 * Fetches extensions and queues from the CTI repository. Each call is executed synchronously and
 * the data field is taken from the response envelope. An empty body, missing data or any exception
 * all produce null.
 */
package com.obroro.cdr.api.services.impl;

import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;
import com.obroro.cdr.api.repositories.ICtiRepository;
import com.obroro.cdr.api.response.JResponse;
import com.obroro.cdr.api.services.ICtiService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JCtiClientServiceImpl implements ICtiService {

	@Autowired
	private ICtiRepository ctiApi;

	@Override
	public JExtension getExtensions() {
		JResponse<JExtension> body = new JResponse<>();
		try {
			// The fetched envelope replaces the placeholder, and a null body is checked before
			// getData is called.
			body = ctiApi.getExtensions().execute().body();
			if (body == null || body.getData() == null) {
				return null;
			}
			return body.getData();
		} catch (Exception ex) {
			// The message goes only onto the local envelope, so the caller still receives null and
			// cannot tell a failure from missing data.
			body.setErrors(Arrays.asList(ex.getMessage()));
			return null;
		}
	}

	@Override
	public List<JQueues> getQueues() {
		JResponse<List<JQueues>> body = new JResponse<>();
		try {
			body = ctiApi.getQueues().execute().body();
			if (body == null || body.getData() == null) {
				return null;
			}
			return body.getData();
		} catch (Exception ex) {
			body.setErrors(Arrays.asList(ex.getMessage()));
			return null;
		}
	}
}
