package com.belvaren.massistant.engine;

import java.util.Map;

/**
 * Something statistics can log as an event: an event name, its parameters and the statistics
 * service it goes to.
 */
public interface ApiErrorType {
    String getMetadataName();

    Map getMetadataMap();

    String getOptions();
}
