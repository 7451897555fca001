/*
 * Adds one mutable filePath field to the fields inherited from UploadTokenBean, which this class
 * leaves unchanged.
 */
package com.lorvelia.mh.service.entity;

/**
 * The upload token answer for one log file. filePath is not part of the response: it is the local
 * file, set after parsing.
 */
public class UploadTokenFileBean extends UploadTokenBean {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
