/*
 * Carries four values for an upload job: a token, a bucket name, a filename and an integer job id.
 * All are stored and returned unchanged, with no validation.
 */
package com.lorvelia.mh.service.entity;

public class UploadTokenBean {

    /**
     * The three strings are null until their setters run.
     */
    private String token;
    private String bucket;
    private String filename;
    /**
     * Defaults to 0 when never set.
     */
    private int job_id;

    public String getBucket() {
        return bucket;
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

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "UploadTokenBean{" +
                "token='" + token + '\'' +
                ", bucket='" + bucket + '\'' +
                ", filename='" + filename + '\'' +
                ", job_id=" + job_id +
                '}';
    }
}
