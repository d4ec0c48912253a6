/*
 * Each token persistence method delegates straight to the repository. The only logic of its own is
 * getRandomHexString, which builds random lowercase hex text of a requested length.
 */
package com.obroro.cdr.api.services.impl;

import com.obroro.cdr.api.entities.JPublicAccessToken;
import com.obroro.cdr.api.repositories.IPublicAccessTokenRepository;
import com.obroro.cdr.api.services.IPublicAccessTokenService;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPublicAccessTokenServiceImpl implements IPublicAccessTokenService {

	@Autowired
	private IPublicAccessTokenRepository accessTokenRepository;

	@Override
	public Optional<JPublicAccessToken> findById(String name) {
		return accessTokenRepository.findById(name);
	}

	@Override
	public Optional<JPublicAccessToken> findByValue(String value) {
		return accessTokenRepository.findByValue(value);
	}

	@Override
	public List<JPublicAccessToken> findByVisible(Boolean visible) {
		return accessTokenRepository.findByVisible(visible);
	}

	@Override
	public List<JPublicAccessToken> findAll() {
		return accessTokenRepository.findAll();
	}

	@Override
	public JPublicAccessToken save(JPublicAccessToken publicAccessToken) {
		return accessTokenRepository.save(publicAccessToken);
	}

	@Override
	public void deleteById(String name) {
		accessTokenRepository.deleteById(name);
	}

	@Override
	public String getRandomHexString(int size) {
		// Each nextInt gives up to eight hex digits, and fewer when leading digits are zero. The
		// loop therefore appends until at least size characters exist, then truncates. For
		// example, size 10 takes two ints, say 8 + 7 = 15 characters, which are cut to 10. Size 0
		// yields an empty string, and a negative size makes substring throw.
		Random r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		while (sb.length() < size) {
			sb.append(Integer.toHexString(r.nextInt()));
		}
	    return sb.toString().substring(0, size);
	}
}
