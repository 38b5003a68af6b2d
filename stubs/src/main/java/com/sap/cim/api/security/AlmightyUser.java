/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the user of a local client.
 */
package com.sap.cim.api.security;

public class AlmightyUser {

    private final String name;

    public AlmightyUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
