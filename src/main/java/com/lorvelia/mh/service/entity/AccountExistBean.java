/*
 * Carries a single exists flag, exposed read-only through isExists.
 */
package com.lorvelia.mh.service.entity;

public class AccountExistBean {

    /**
     * exists : true
     */

    private boolean exists;

    public boolean isExists() {
        return exists;
    }
}
