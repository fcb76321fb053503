/*
 * Pairs each constant with a fixed string returned by getValue, such as FETCH with "fetch".
 */
package com.aldaro.pbx.server;

public enum DSOperationType {

    PARAMETER("_operationType"),FETCH("fetch"), UPDATE("update"), ADD("add"), REMOVE("remove");

    private String value;

    public String getValue() { return value; }

    DSOperationType(String value) {
        this.value = value;
    }

}
