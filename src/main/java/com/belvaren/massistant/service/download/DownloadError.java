package com.belvaren.massistant.service.download;

/**
 * Delivered to DownloadTaskListener.onError through Downloader.notifyError.
 */
public enum DownloadError {

    SD_CARD_FULL,

    SERVER_ERROR,

    NO_SD_CARD,

    SD_CARD_READ_ONLY
}
