/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project. It stands in for a licence server and always refuses.
 */
package com.obroro.licensesclient;

public class JLicenseAPI {

    public JLicenseService getLicenseService(String packageName) {
        return new JLicenseService(packageName);
    }
}
