/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

import java.util.Collection;

public class JUser {
    private String username;
    private Collection<ERole> userRole;

    public String getUsername() {
        return username;
    }

    public Collection<ERole> getUserRole() {
        return userRole;
    }

    @Override
    public String toString() {
        return "JUser{username=" + username + ", userRole=" + userRole + '}';
    }
}
