/*
 * Exposes a token authentication service built from the configured auth server address, so that
 * filters can inject it to validate bearer tokens.
 */
package com.obroro.cdr.api.config;

import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * FLUX Bean configuration
 */
@Configuration
public class JBeanConfig {
    @Value("${auth.server}")
    private String authServer;

    @Bean
    public JAuthenticationService authenticationService() {
        return new JAuthAPI(authServer).getTokenService();
    }
}
