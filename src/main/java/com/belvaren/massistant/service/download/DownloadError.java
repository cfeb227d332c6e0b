package com.belvaren.massistant.service.download;

/**
 * Delivered to DownloadListener2.onError through Downloader.notifyError.
 */
public enum DownloadError {

    SD_CARD_FULL,

    SERVER_ERROR,

    NO_SD_CARD,

    SD_CARD_READ_ONLY
}
