/*
 * Runs the access rules through MockMvc against the base class's mock sign-in server. It covers
 * login and token refresh relayed to that server, the bearer tokens the API accepts, the CORS
 * preflight and the API docs.
 */
package com.obroro.cdr.api;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class JAuthTest extends JApiTestBase {

    /**
     * Module OTHER is deliberate: the mock accepts only FLUX_LCDR, so login succeeds only if the
     * application sends its own module.
     */
    private static final String LOGIN = "{\"username\":\"%s\",\"password\":\"%s\",\"module\":\"OTHER\"}";

    @Test
    void loginAnswersTheUserAndTokenUnlessTheFirstRoleHasNoAccess() throws Exception {
        mvc.perform(post("/api/v1/login").contentType(MediaType.APPLICATION_JSON).content(String.format(LOGIN, "admin", "secret")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.user.username").value("admin"))
                .andExpect(jsonPath("$.user.userRole[0]").value("ROLE_ADMIN"))
                .andExpect(jsonPath("$.token.token").value("admin-token"));
        // The mock answers 200 for guest, so this 403 comes from the application refusing a user
        // whose first role is ROLE_NO_ACCESS.
        mvc.perform(post("/api/v1/login").contentType(MediaType.APPLICATION_JSON).content(String.format(LOGIN, "guest", "secret")))
                .andExpect(status().isForbidden());
        mvc.perform(post("/api/v1/login").contentType(MediaType.APPLICATION_JSON).content(String.format(LOGIN, "admin", "wrong")))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void refreshAnswersTheSameTokenWithItsUser() throws Exception {
        // The raw token goes as plain text and the same token comes back; an unknown token gets
        // the mock's 401.
        mvc.perform(post("/api/v1/refresh-token").contentType(MediaType.TEXT_PLAIN).content("admin-token"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.user.username").value("admin"))
                .andExpect(jsonPath("$.token.token").value("admin-token"));
        mvc.perform(post("/api/v1/refresh-token").contentType(MediaType.TEXT_PLAIN).content("stolen-token"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void apiAcceptsSignedInPublicAndIntegratorTokens() throws Exception {
        long now = System.currentTimeMillis();
        // Positional insert, so table order must be name, value, visible, expiration_date; the
        // dates lie one day, 86400000 ms, before or after now.
        jdbc.update("INSERT INTO public_access_token VALUES ('shown', 'shown-token', TRUE, NULL), ('hidden', 'hidden-token', FALSE, ?), ('expired', 'expired-token', FALSE, ?), ('stale', 'stale-token', TRUE, ?)",
                new Timestamp(now + 86400000), new Timestamp(now - 86400000), new Timestamp(now - 86400000));

        for (String token : new String[] {"admin-token", "shown-token", "hidden-token", "<INTEGRATOR_TOKEN>"}) {
            mvc.perform(get("/api/v1/cdrs/lastId").header("Authorization", "Bearer " + token)).andExpect(status().isOk());
        }
        // A past date refuses a token whether or not it is visible.
        for (String token : new String[] {"expired-token", "stale-token"}) {
            mvc.perform(get("/api/v1/cdrs/lastId").header("Authorization", "Bearer " + token)).andExpect(status().isForbidden());
        }
        // With no header the answer is 403, not 401.
        mvc.perform(get("/api/v1/cdrs/lastId")).andExpect(status().isForbidden());
        // A valid token on an unknown path gets 404, not 403.
        mvc.perform(get("/apix").header("Authorization", INTEGRATOR)).andExpect(status().isNotFound());
    }

    @Test
    void preflightGetsTheCorsHeaders() throws Exception {
        // No Authorization header is sent, yet the preflight answers 200 with JCorsFilter's
        // headers.
        mvc.perform(options("/api/v2/cdrs/extensions").header("Origin", "http://reports.example").header("Access-Control-Request-Method", "GET"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "*"))
                .andExpect(header().string("Access-Control-Allow-Headers", containsString("Authorization")));
    }

    @Test
    void apiDocsListTheEndpoints() throws Exception {
        // Read without a token in the dev profile; JLicenseTest expects 402 here without that
        // profile.
        mvc.perform(get("/v2/api-docs"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.paths['/api/v1/cdrs/sessions'].get").exists())
                .andExpect(jsonPath("$.paths['/api/v2/cdrs/extensions'].get.summary").value("Get list of extensions"));
    }
}
