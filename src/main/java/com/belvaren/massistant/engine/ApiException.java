package com.belvaren.massistant.engine;

import java.io.Serializable;
import java.util.Map;

/**
 * Statistics event of a state: event name and parameters.
 */
public final class ApiException implements Serializable {
    private String metadataName;

    private Map metadataMap;

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public Map getMetadataMap() {
        return metadataMap;
    }

    public void setMetadataMap(Map metadataMap) {
        this.metadataMap = metadataMap;
    }
}
