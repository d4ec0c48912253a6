/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

public enum ERole {
    ROLE_ADMIN,
    ROLE_USER,
    ROLE_NO_ACCESS
}
