package com.lorvelia.mh.service.entity;

/**
 * Token, filename and job id for uploading one log file. filePath is not part of the response: it
 * is the local file, set after parsing.
 */
public class UploadTokenFileBean {

    private String token;
    private String filename;
    private int job_id;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public String getFilename() {
        return filename;
    }

    public int getJob_id() {
        return job_id;
    }

    public String getToken() {
        return token;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
