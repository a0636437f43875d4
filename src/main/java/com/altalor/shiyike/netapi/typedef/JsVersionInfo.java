/*
 * Bean for the version check. Nothing here compares versions; that result arrives ready-made in
 * lastVer.
 */
package com.altalor.shiyike.netapi.typedef;

/**
 * Version check reply. lastVer is true when the installed version is the latest; url is where
 * the new version is downloaded; required means the old version may not be used any more.
 */
public class JsVersionInfo {
    /**
     * A reply without lastVer reads as false, the same as not being the latest.
     */
    private boolean lastVer;
    private String version;
    /**
     * Reads false when absent, so a missing flag never forces an upgrade.
     */
    private boolean required;
    /**
     * Kept as plain text; nothing here checks the link.
     */
    private String url;

    public boolean isLastVer() {
        return lastVer;
    }

    public void setLastVer(boolean lastVer) {
        this.lastVer = lastVer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
