/*
 * Stores and looks up tokens keyed by name, with lookups by value and by visibility flag. The
 * implementation delegates each of these to its repository, and getRandomHexString produces
 * lowercase hex text of exactly the requested length.
 */
package com.obroro.cdr.api.services;

import com.obroro.cdr.api.entities.JPublicAccessToken;

import java.util.List;
import java.util.Optional;

public interface IPublicAccessTokenService {

	public Optional<JPublicAccessToken> findById(String name);

	public Optional<JPublicAccessToken> findByValue(String value);

	public List<JPublicAccessToken> findByVisible(Boolean visible);

	public List<JPublicAccessToken> findAll();

	public JPublicAccessToken save(JPublicAccessToken publicAccessToken);
	
	public void deleteById(String name);

	public String getRandomHexString(int size);
}
