/*
 * Checked exception with only a message, thrown by Downloader.downloadFile.
 */
package com.belvaren.massistant.service.download;

public final class DownloadException extends Exception
{
    public DownloadException(String message) {
        super(message);
    }
}
