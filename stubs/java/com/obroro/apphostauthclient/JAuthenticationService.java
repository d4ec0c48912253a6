/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

import java.io.IOException;

import retrofit2.Response;

public class JAuthenticationService {
    private final ISignInServer server;

    JAuthenticationService(ISignInServer server) {
        this.server = server;
    }

    public Response<JLoginResponse> login(JLogin login) throws IOException {
        return server.login(login).execute();
    }

    public Response<JUser> validateToken(String token, String module) throws IOException {
        return server.validateToken(token, module).execute();
    }

    public Response<JUser> validateToken(String token) throws IOException {
        return server.validateToken(token, null).execute();
    }
}
