/*
 * Holds five strings (access key ID, secret access key, date, region and service) as a mutable
 * bean; each getter returns its field and each setter stores its argument without checks, so null
 * or empty values pass through.
 */
package com.gm.scan.wholes.ui.huoshan;

public class ZMCredentials {
    /**
     * These fields are public, so code may read or assign them directly without the accessors.
     */
    public String accessKeyID;
    public String secretAccessKey;
    public String date;
    public String region;
    public String service;

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public String getDate() {
        return date;
    }

    public String getRegion() {
        return region;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getService() {
        return service;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setService(String service) {
        this.service = service;
    }
}
