/*
 * Mutable holder for one release offered by the update check. It records whether the release is
 * forced or already ignored, its description text, its package download URL, its numeric and
 * display versions, its MD5 checksum, and whether the package is downloaded and ready to install.
 * Setters and getters only store and return fields, with no validation, so null strings and any
 * int value are kept exactly as given.
 */
package com.dradelix.update.model;

public class UpdateInfo {
    /**
     * 是否强制更新
     */
    private boolean forced;
    /**
     * 是否已经忽略此版本
     */
    private boolean ignore;
    /**
     * 版本更新的描述文字
     */
    private String content;
    /**
     * apk的下载地址
     */
    private String url;
    /**
     * 版本号
     */
    private int versionCode;
    /**
     * 版本号
     */
    private String versionName;
    /**
     * MD5校验
     */
    private String md5;
    /**
     * Whether the release's package is downloaded and can be installed
     */
    private boolean ready;

    /**
     * Set to mark that the user has chosen to skip this version.
     */
    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Numeric version, the value IgnoredVersionStore records when a version is ignored.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // The text leaves out md5 and ready, so two objects differing only in those fields print
        // the same.
        return "Update{" +
                ", forced=" + forced +
                ", updateContent='" + content + '\'' +
                ", updateUrl='" + url + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", ignore=" + ignore +
                '}';
    }


}
