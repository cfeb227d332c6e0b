package com.belvaren.massistant.service;

/**
 * One step, described by its title and progress.
 */
public interface ThreadStep {

    String getTitle();

    float getProgress();
}
