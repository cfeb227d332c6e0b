/*
 * Receives the byte count of each copied chunk; returning false stops the copy.
 */
package com.belvaren.massistant.service.download;

public interface ProgressListener {
    boolean onProgress(long progress);
}
