/*
 * Enum of three configuration keys, each holding a string equal to its constant name and returned
 * by getValue.
 */
package com.obroro.cdr.api.enums;

public enum EConfig {
    EMAIL("EMAIL"),
    PERCENTAGE("PERCENTAGE"),
    MONTH("MONTH");

    private final String value;

    EConfig(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
