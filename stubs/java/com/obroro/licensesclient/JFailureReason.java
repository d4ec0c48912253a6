/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project.
 */
package com.obroro.licensesclient;

public class JFailureReason {

    private final String description;

    JFailureReason(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
