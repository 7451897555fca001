/*
 * Holds process-wide session data in one shared instance: location, latest version string, current
 * user, job id and a ready flag. Location and job id use -1 for unset. reset puts every field back
 * to its starting value. StorageUtils reads the user from here to choose the recording folder.
 */
package com.lorvelia.mh.util;

import com.lorvelia.mh.service.entity.UserBean;

public class UserState {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile UserState instance;

    /**
     * -1 marks no location; hasLocation checks for it.
     */
    private double latitude = -1;
    private double longitude = -1;
    private String latestVersion = "";

    /**
     * Only user is volatile; writes to the other fields have no such guarantee of being seen
     * across threads.
     */
    private volatile UserBean user = null;
    private int jobId = -1;

    private boolean ready = false;

    public static UserState getInstance() {
        if (instance == null) {
            synchronized (UserState.class) {
                if (instance == null) {
                    instance = new UserState();
                }
            }
        }
        return instance;
    }

    /**
     * The two fields are written one after the other, not as one step.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setJobId(int jobId) {
        Logger.debug("setJobId" + jobId);
        this.jobId = jobId;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasLocation() {
        // Either coordinate at -1 counts as no location.
        return this.latitude != -1 && this.longitude != -1;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public UserBean getUser() {
        return user;
    }

    public int getJobId() {
        Logger.debug("getJobId" + jobId);
        return jobId;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isVisitor() {
        // No user counts as not a visitor.
        return user != null && user.isIs_visitor();
    }

    public void reset() {
        this.latitude = -1;
        this.longitude = -1;
        this.latestVersion = "";

        this.user = null;
        this.jobId = -1;

        this.ready = false;
    }
}
