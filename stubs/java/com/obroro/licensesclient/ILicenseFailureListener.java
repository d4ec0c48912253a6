/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project.
 */
package com.obroro.licensesclient;

public interface ILicenseFailureListener {

    void onFailure(JFailureReason reason);
}
