/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

public class JLoginResponse {
    private JUser user;
    private JToken token;

    public JLoginResponse(JUser user, JToken token) {
        this.user = user;
        this.token = token;
    }

    public JUser getUser() {
        return user;
    }

    public JToken getToken() {
        return token;
    }
}
