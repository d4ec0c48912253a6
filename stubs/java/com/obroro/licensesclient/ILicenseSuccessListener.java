/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project.
 */
package com.obroro.licensesclient;

public interface ILicenseSuccessListener {

    void onSuccess(ILicense license);
}
