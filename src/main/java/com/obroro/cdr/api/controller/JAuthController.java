/*
 * Exposes login and token-refresh endpoints that forward credentials to the authentication service
 * and reshape its replies into HTTP responses. Both requests are tied to the FLUX_LCDR module.
 */
package com.obroro.cdr.api.controller;

import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostauthclient.JLoginResponse;
import com.obroro.apphostauthclient.JToken;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import retrofit2.Response;

@RestController
@RequestMapping("/api/v1")
public class JAuthController {

    @Autowired
    private JAuthenticationService service;

    @PostMapping("/login")
    public ResponseEntity<JLoginResponse> login(@RequestBody JLogin login) throws IOException {
        // The module is overwritten on every request, so a client cannot log in against another
        // module.
        login.setModule(EModule.FLUX_LCDR.name());
        Response<JLoginResponse> res = service.login(login);

        if (res.isSuccessful()) {
            JLoginResponse loginResponse = res.body();
            // A null body, or a user whose first role from iteration is ROLE_NO_ACCESS, gets 403
            // even though the service call succeeded.
            if(loginResponse != null && !loginResponse.getUser().getUserRole().iterator().next().equals(ERole.ROLE_NO_ACCESS)) {
                return ResponseEntity.status(HttpStatus.OK).body(loginResponse);
            } else {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
        }
        // Any unsuccessful upstream reply passes its own status code through, with no body.
        return ResponseEntity.status(res.code()).build();
    }

    @PostMapping("/refresh-token")
    public ResponseEntity<JLoginResponse> refreshToken(@RequestBody String token) throws IOException {
        // The refreshed response echoes the same token string, wrapped with the validated user.
        // Any failed validation becomes 401, whatever code the service returned.
        Response<JUser> res = service.validateToken(token, EModule.FLUX_LCDR.name());

        if (res.isSuccessful()) {
            JUser user = res.body();
            return ResponseEntity.status(HttpStatus.OK).body(new JLoginResponse(user, new JToken(token)));
        }
        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
    }
}
