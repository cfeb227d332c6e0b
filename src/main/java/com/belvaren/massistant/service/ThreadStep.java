package com.belvaren.massistant.service;

/**
 * One step, described by its title and priority.
 */
public interface ThreadStep {

    String getTitle();

    float getPriority();
}
