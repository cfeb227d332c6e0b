package com.belvaren.massistant.push.model;

/**
 * The server's latest version: its name, where to get it and how much it matters.
 */
public class VersionInfo {
    private String version;
    private String url;
    private ImportanceLevel importance;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImportanceLevel getImportance() {
        return importance;
    }

    public void setImportance(ImportanceLevel importance) {
        this.importance = importance;
    }
}
