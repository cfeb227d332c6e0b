/*
 * Unpack progress callback: it adds each copied chunk to unpackedBytes and, while the handler
 * exists, posts message 5. It always asks to continue.
 */
package com.belvaren.massistant.service.download;

final class VoiceProgressListener implements ProgressListener {
    private VoiceDownloadTask voiceTask;

    VoiceProgressListener(VoiceDownloadTask voiceTask) {
        this.voiceTask = voiceTask;
    }

    @Override
    public final boolean onProgress(long amount) {
        this.voiceTask.unpackedBytes = (int) (((long) this.voiceTask.unpackedBytes) + amount);
        android.os.Handler handler = this.voiceTask.handler;
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
        return true;
    }
}
