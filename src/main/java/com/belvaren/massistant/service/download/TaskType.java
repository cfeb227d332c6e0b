/*
 * Kinds of download task, as returned by getRequest.
 */
package com.belvaren.massistant.service.download;

public enum TaskType
{
    ANIMATION, VOICE;
}
