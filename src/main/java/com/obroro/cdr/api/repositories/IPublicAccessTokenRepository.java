/*
 * Spring Data JPA repository for JPublicAccessToken keyed by a String id. Its derived queries find
 * a token by its value field, giving an empty Optional when none matches, or list every token with
 * a given visible flag.
 */
package com.obroro.cdr.api.repositories;

import com.obroro.cdr.api.entities.JPublicAccessToken;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IPublicAccessTokenRepository extends JpaRepository<JPublicAccessToken,String> , JpaSpecificationExecutor<JPublicAccessToken> {

    Optional<JPublicAccessToken> findByValue(String value);

    List<JPublicAccessToken> findByVisible(Boolean visible);
}
