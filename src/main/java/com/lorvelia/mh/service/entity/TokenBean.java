/*
 * Holds a single token string, readable but never set in this class.
 */
package com.lorvelia.mh.service.entity;

public class TokenBean {

    /**
     * token : the app-key token, sent back as the "token" query parameter
     */

    private String token;

    public String getToken() {
        return token;
    }
}
