/*
 * Holds one raw value string; nothing here splits the version from its flag.
 */
package com.lorvelia.mh.service.entity;

public class VersionBean {

    /**
     * value : 1.0.0|normal      latest version and update flag ("force" forces the update)
     */

    private String value;

    public String getValue() {
        return value;
    }
}
