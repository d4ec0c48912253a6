/*
 * Stand-in for the maker's licence client library, which no registry serves. Written from its
 * callers in this project. The stand-in never grants a licence.
 */
package com.obroro.licensesclient;

public interface ILicense {

    int getQuantity();
}
