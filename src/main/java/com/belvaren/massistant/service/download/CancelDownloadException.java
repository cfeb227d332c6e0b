/*
 * Checked exception with no message or cause.
 */
package com.belvaren.massistant.service.download;

final class CancelDownloadException extends Exception
{
    public CancelDownloadException() {
    }
}
