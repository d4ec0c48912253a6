/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

public class JToken {
    private String token;

    public JToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
