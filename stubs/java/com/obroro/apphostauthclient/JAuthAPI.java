/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JAuthAPI {
    private final String baseUrl;

    public JAuthAPI(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public JAuthenticationService getTokenService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return new JAuthenticationService(retrofit.create(ISignInServer.class));
    }
}
