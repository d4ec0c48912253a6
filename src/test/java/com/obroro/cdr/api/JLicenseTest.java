/*
 * Boots the application without profile=dev on a random port and calls it over real HTTP with
 * TestRestTemplate, so the licence check is met as a client would meet it.
 */
package com.obroro.cdr.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * The shipped profile: the licence stand-in refuses, so every request that passes the access
 * check answers 402 with the refusal's reason.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {"cti.url=${mock.server}", "auth.server=http://${mock.server}/"})
class JLicenseTest extends JApiTestBase {

    @Autowired
    private TestRestTemplate http;

    @Test
    void requestAnswers402WithTheRefusalReason() {
        // Valid credentials still get 402, so the licence refusal comes before login; the reason
        // travels in the body's message field.
        ResponseEntity<Map> answer = http.postForEntity("/api/v1/login", Map.of("username", "admin", "password", "secret"), Map.class);

        assertThat(answer.getStatusCodeValue()).isEqualTo(402);
        assertThat((String) answer.getBody().get("message")).contains("licence");
        // The docs, open in the dev profile, are refused too.
        assertThat(http.getForEntity("/v2/api-docs", Map.class).getStatusCodeValue()).isEqualTo(402);
    }
}
