/*
 * Downloads and installs a voice package. The constructor resolves the archive path, the voice
 * directory and the app files directory, then starts a looper thread running TaskHandler and waits
 * on a latch until the handler exists. Control methods only post message codes to that handler.
 * PackageDownloadThread does the network work and calls unpackVoice and writeConfig. The volatile
 * flags, byte counters, state and error are shared between these threads.
 */
package com.belvaren.massistant.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvaren.massistant.service.assistant.Priceable;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.i.tts.InstalledPackages;
import com.belvaren.massistant.util.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VoiceDownloadTask extends Downloader implements Runnable
{
    /**
     * Copies in 1 KB chunks, reporting each chunk to the listener, and closes both streams in
     * every outcome. The listener's return value is not checked, so returning false does not stop
     * the copy.
     */
    static void copyStream(InputStream in, OutputStream out, ProgressListener listener) {
        try {
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    if (listener != null) {
                        listener.onProgress(len);
                    }
                }
            } catch (IOException e) {
                throw e;
            } finally {
                in.close();
                out.close();
            }
        } catch (Throwable th) {
            // Passes any failure, including the checked IOException, on unchanged but undeclared,
            // so callers catch it as Exception.
            throw rethrow(th);
        }
    }

    private final VoiceProduct item;
    final String voiceName;
    /**
     * Divisor for downloadedBytes in TaskHandler's progress; it is set from item.getSampleRate().
     */
    final int totalDownloadSize;
    /**
     * zipPath and voiceDir are null when no storage directory is available, and TaskHandler then
     * refuses to start.
     */
    final String zipPath;
    final String voiceDir;
    final String filesDir;
    final Context context;
    Handler handler;
    /**
     * Flags shared by the looper thread, the download thread and the progress listeners, hence
     * volatile.
     */
    volatile boolean cancelled, stopped, downloading;

    volatile int downloadedBytes = 0, unpackedBytes = 0;
    /**
     * Starts below 0 so the first computed progress, even 0, is reported.
     */
    int lastProgress = -1;
    /**
     * Stays 1 until unpackVoice measures the archive, so the unpack half of progress is never a
     * division by zero.
     */
    int totalUnpackedSize = 1;
    DownloadError error;
    /**
     * Released by run() once handler exists; the constructor waits on it.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * State of task.
     */
    DownloadState state = DownloadState.IDLE;

    public VoiceDownloadTask(Context context, VoiceProduct item) {
        this.context = context;
        this.voiceName = item.getDescription();
        this.item = item;
        this.totalDownloadSize = item.getSampleRate();
        String zipFileName = String.format("%s.zip", item.getPath());
        File storage = StorageUtils.getStorageDir(context);
        if (storage != null) {
            this.zipPath = new File(storage, zipFileName).getPath();
        } else {
            this.zipPath = null;
        }
        File voice = StorageUtils.getStorageDir(context, "voice");
        if (voice != null) {
            this.voiceDir = voice.getPath();
        } else {
            this.voiceDir = null;
        }
        this.filesDir = context.getFilesDir().getAbsolutePath();
        Thread thread = new Thread(this);
        thread.setName(VoiceDownloadTask.class.getSimpleName());
        thread.start();
        // An interrupt ends the wait early and is ignored; handler may then still be null, and the
        // control methods simply do nothing.
        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new TaskHandler(this, (byte) 0);
        this.readyLatch.countDown();
        Looper.loop();
    }

    @Override
    public final void start5() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void resume() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(3);
        }
    }

    @Override
    public final void execute() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(6);
        }
    }

    @Override
    public final void fail() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(4);
        }
    }

    @Override
    public final void finish() {
        // Setting IDLE before message 2 makes TaskHandler take its last branch and call
        // notifyFinished.
        if (this.handler != null) {
            this.state = DownloadState.IDLE;
            this.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Reads the archive twice: first to sum entry sizes into totalUnpackedSize for progress, then
     * to extract. It returns true only if every entry is written and the file list is saved; any
     * exception gives false, and files already written stay on disk.
     */
    final boolean unpackVoice() {
        boolean installed = false;
        String entryPath = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(this.zipPath);
            ArrayList<String> files = new ArrayList<String>();
            int totalSize = 0;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                totalSize = (int) (((long) totalSize) + entries.nextElement().getSize());
            }
            String message = "unpacked voice size: " + totalSize;
            this.totalUnpackedSize = totalSize;
            String baseDir = new File(this.voiceDir).getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                entryPath = this.voiceDir + "/" + entry.getName();
                // Each entry's canonical path must start with voiceDir's canonical path plus a
                // separator. An entry such as "../x" resolves outside it and aborts the whole
                // unpack.
                if (!new File(entryPath).getCanonicalPath().startsWith(baseDir)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    new File(entryPath).mkdirs();
                } else {
                    is = zipFile.getInputStream(entry);
                    // copyStream closes the entry stream and the file stream for each entry.
                    copyStream(is,
                            new BufferedOutputStream(new FileOutputStream(entryPath), 8 * 1024),
                            new VoiceProgressListener(this));
                    files.add(entryPath);
                }
            }
            // The list of extracted file paths is recorded under the item's name only after every
            // entry succeeds.
            InstalledPackages.savePackage(this.context, this.item.getName(), files);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return installed;
    }

    /**
     * Creates svoxconfig.txt in voiceDir only if it does not exist yet. Each line of the asset
     * template is used as a format string, with filesDir passed first and voiceDir second, so a
     * line holding two %s gets those two paths in that order.
     */
    final void writeConfig() {
        String configPath = this.voiceDir + "/svoxconfig.txt";
        File config = new File(configPath);
        if (!config.exists()) {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open("svox/svoxconfig.txt")));
                writer = new BufferedWriter(new FileWriter(config));
                while (true) {
                    String input = reader.readLine();
                    if (input == null) {
                        break;
                    }
                    writer.append(String.format(input, this.filesDir, this.voiceDir) + "\n");
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeError) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeError) {
                    }
                }
            } catch (IOException readError) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeError) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeError) {
                    }
                }
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeError) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeError) {
                    }
                }
                throw th;
            }
        }
    }

    @Override
    public final TaskType getRequest() {
        return TaskType.VOICE;
    }

    @Override
    public final DownloadState getState() {
        return this.state;
    }

    @Override
    public final long getSize2() {
        return this.item.getId();
    }

    public final VoiceProduct getItem() {
        return this.item;
    }

    @Override
    public final boolean canHandle(Priceable priceable) {
        // The ternary binds after the &&, so null or any non-VoiceProduct gives false; otherwise
        // names are compared.
        return priceable != null && (priceable instanceof VoiceProduct) ?
                ((VoiceProduct) priceable).getName().equals(this.item.getName()) : false;
    }

    @Override
    public final SyncMode getSyncMode(Downloader task) {
        // Voice tasks never report a sync relationship with other tasks.
        return SyncMode.NONE;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without being declared. The
     * RuntimeException return type lets callers write throw rethrow(th), though nothing is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
