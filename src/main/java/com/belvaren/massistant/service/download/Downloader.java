/*
 * Base for download tasks, plus static HTTP helpers that fetch a URL with the stored profile token
 * into memory, into a file or into a cached image. Subclasses supply execute, the size and the
 * sync queries, while the base passes lifecycle events to one optional DownloadTaskListener
 * through null-checked notify methods. The static downloads run downloadBytes, downloadFile or
 * downloadFileAtomically, then downloadWithRetry, downloadOnce and copyStream. Each first asks
 * RequestManager whether the server is available, and a 503 reply hands its Retry-After header to
 * RequestManager.blockServerForSeconds. downloadImage streams through ApiClient.download instead,
 * and in every helper the caller-side method, not copyStream, closes the output stream.
 */
package com.belvaren.massistant.service.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belvaren.massistant.api.ApiClient;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.assistant.Priceable;
import com.belvaren.massistant.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base class for download tasks with listener notifications and HTTP download helpers.
 */
public abstract class Downloader {

    /**
     * Plain flag that callers read and write through isActive and setActive; nothing in this class
     * changes it.
     */
    private boolean active;

    /**
     * Single optional listener: null turns every notify call into a no-op, and setListener
     * replaces any earlier one.
     */
    private DownloadTaskListener listener;

    /**
     * In this base class start5, resume, fail and finish only fire the matching listener callback
     * and change no state.
     */
    public void start5() {
        notifyStarted();
    }

    public void resume() {
        notifyResumed();
    }

    public void fail() {
        notifyFailed();
    }

    public void finish() {
        notifyFinished();
    }

    /**
     * Hook where a subclass does the task's work; nothing in this class calls it.
     */
    public abstract void execute();

    public final boolean isActive() {return active;}

    public final void setActive(boolean value) {this.active=value;}

    public abstract TaskType getRequest();

    public abstract boolean canHandle(Priceable priceable);

    /**
     * The base default reports IDLE whatever execute or the notify calls have done.
     */
    public DownloadState getState() {
        return DownloadState.IDLE;
    }

    /**
     * True only on an exact match, for example 4096 against 4096; any difference, a smaller local
     * size included, gives false.
     */
    public final boolean isSizeEqualTo(long serverSideSize) {
        return getSize2() == serverSideSize;
    }

    public abstract long getSize2();

    public abstract SyncMode getSyncMode(Downloader running);

    public final void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Each notify method drops the event when no listener is set, so a task can run with no
     * observer.
     */
    protected final void notifyStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    protected final void notifyPaused() {
        if (listener != null) {
            listener.onPaused();
        }
    }

    protected final void notifyResumed() {
        if (listener != null) {
            listener.onResumed();
        }
    }

    protected final void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    protected final void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    protected final void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected final void notifyError(DownloadError downloadError) {
        if (listener != null) {
            listener.onError(downloadError);
        }
    }

    //----------------------------------------------download internal

    private static void copyStream(InputStream inputStream, OutputStream outputStream, ProgressListener listener) throws IOException {

        // Copies in 10240-byte chunks and reports each chunk's size, not a running total, so a
        // listener that wants totals must add them up. A false reply stops the copy early, yet the
        // method still returns normally, so downloadOnce reports success.
        byte[] readBuffer = new byte[10240];

        try {
            while (true) {
                int read = inputStream.read(readBuffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(readBuffer, 0, read);
                if (listener != null) {
                    if (listener.onProgress(read) == false) {
                        break;
                    }
                }
            }
        } finally {
            // Only the input is closed here; the output stream belongs to the caller.
            inputStream.close();
        }

    }

    /**
     * Retries only when downloadOnce throws CancelDownloadException (response code -1), with at
     * most three attempts in all: after the third cancel retryCount is 3 and the loop ends with
     * success still false. An IOException inside downloadOnce gives false at once with no retry,
     * and a DownloadException goes straight to the caller.
     */
    private static boolean downloadWithRetry(String url, OutputStream outputStream, ProgressListener listener,
                                             long startPosition, RequestManager requestManager) throws DownloadException {
        boolean success = false;
        final int RETRY_COUNT = 3;
        int retryCount = 0;
        boolean retry;
        do {
            retry = false;
            try {
                success = downloadOnce(url, outputStream, listener, startPosition,requestManager);
            } catch (CancelDownloadException ignored) {
                retryCount++;
                retry = true;
            }
        } while (retry && retryCount < RETRY_COUNT);
        return success;
    }

    /**
     * Makes a single HTTP GET. It returns true once a 200 or 206 body has been copied, returns
     * false on an IOException or when a ranged request gets a plain 200, and throws for every
     * other code.
     */
    private static boolean downloadOnce(String url, OutputStream outputStream, ProgressListener listener,
                                        long startPosition, RequestManager requestManager) throws CancelDownloadException, DownloadException {
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            // Below API level 9, keep-alive is switched off for the whole process through a system
            // property before connecting.
            if (Build.VERSION.SDK_INT < 9) {
                System.setProperty("http.keepAlive", "false");
            }

            connection = (HttpURLConnection) requestUrl.openConnection();
            // Resumes from a byte offset. For example, 1000 sends "bytes=1000-". 206 is accepted
            // below, and 200 only when starting from byte 0.
            if (startPosition > 0) {
                connection.setRequestProperty("Range", "bytes=" + startPosition + "-");
            }
            // Both connecting and reading wait at most 30 seconds; a timeout arrives as an
            // IOException and so yields false, not a retry.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK && startPosition > 0) {
                // The server ignored Range; appending the whole body would corrupt the data.
                return false;
            }
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                InputStream inputStream = connection.getInputStream();
                copyStream(inputStream, outputStream, listener);
                return true;
            } else {
                String msg = "wrong response code" + code;
                // HttpURLConnection gives -1 when no valid HTTP status can be read, and this is
                // the only case downloadWithRetry repeats.
                if (code == -1) {
                    throw new CancelDownloadException();
                } else {
                    if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                        //с сервера вернулся 503 код - устанавливаем период когда сервер будет не доступен
                        String retryAfter = connection.getHeaderField("Retry-After");
                        // getHeaderField returns null when the header is absent, so RequestManager
                        // may receive null here.
                        requestManager.blockServerForSeconds(retryAfter);
                    }
                    // Every other status, 404 or 503 alike, ends as a DownloadException and is
                    // never retried.
                    throw new DownloadException("Resource not found: " + url);
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            // Disconnecting in finally releases the connection on every path, including the early
            // false for an ignored Range.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Buffers the whole body in memory, starting at byte 0 with no progress listener. It returns
     * the bytes on success and null when downloadWithRetry reports failure. The token is appended
     * as a query, so url "/files/a" becomes "/files/a?token=T".
     */
    public static byte[] downloadBytes(Context context, String url) throws DownloadException {
        RequestManager requestManager = RequestManager.getInstance(context);
        if (!requestManager.isServerAvailable()) {
            throw new DownloadException("Server is not available");
        }
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String token = preferenceStore.getString("profileToken");
        // A missing profileToken stops the call before any network traffic.
        if (token == null) {
            throw new DownloadException("null token");
        }
        String tokenUrl = String.format("%s?token=%s", url, token);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        boolean success = false;
        try {
            success = downloadWithRetry(tokenUrl, outputStream, null, 0, requestManager);
            if (success) {
                return outputStream.toByteArray();
            } else {
                return null;
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect; the catch only satisfies the checked
            // signature.
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Streams into sourceFile and resumes when startPosition > 0: the file is opened for appending
     * and a Range header asks for bytes from that offset. New bytes land after whatever the file
     * already holds, so the two line up only when startPosition equals the file's current length,
     * for example 1000 bytes on disk and startPosition 1000.
     */
    public static boolean downloadFile(Context context, String url, String sourceFile, ProgressListener listener,
                                       long startPosition) throws DownloadException {
        String msg = "Start download " + url + " to " + sourceFile + " (start from " + startPosition + " byte)";

        Context appContext = context;
        RequestManager requestManager = RequestManager.getInstance(appContext);
        if (!requestManager.isServerAvailable()) {
            throw new DownloadException("Server is not available");
        }
        PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);
        String token = preferenceStore.getString("profileToken");
        if (token == null) {
            throw new DownloadException("null token");
        }
        String tokenUrl = String.format("%s?token=%s", url, token);
        boolean append = startPosition > 0;
        FileOutputStream outputStream;
        try {
            // The file is opened only after the server and token checks pass, so a refused call
            // never creates the file or truncates it. With append false, an existing file is
            // truncated here.
            outputStream = new FileOutputStream(sourceFile, append);
        } catch (FileNotFoundException e) {
            throw new DownloadException("Unable to open file " + sourceFile);
        }
        boolean success;
        try {
            success = downloadWithRetry(tokenUrl, outputStream, listener, startPosition, requestManager);
        } finally {
            // The stream is closed on every path, even when downloadWithRetry throws, and close
            // errors are swallowed so they cannot hide the result.
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        // False covers IO failures, three -1 replies in a row and a server that ignored Range.
        return success;
    }


    /**
     * Downloads from byte 0 into destFile plus ".part" and swaps that file into destFile only
     * after a full success, so this call never leaves a partial body under destFile. For example,
     * "maps.db" is written as "maps.db.part", then the old "maps.db" is deleted and the part file
     * renamed. The token comes from the caller, not PreferenceStore, and every failure surfaces as
     * an IOException.
     */
    public static void downloadFileAtomically(Context context, String url, String destFile, String token)
            throws IOException {

        String msg = "Start download " + url + " to " + destFile;

        Context appContext = context;
        RequestManager requestManager = RequestManager.getInstance(appContext);
        if (!requestManager.isServerAvailable()) {
            throw new IOException("Server is not available");
        }
        String tokenUrl = String.format("%s?token=%s", url, token);

        boolean append = false;
        FileOutputStream outputStream = null;
        boolean success = false;
        String destPartFile = String.format("%s.part", destFile);
        File file = new File(destPartFile);
        // A part file left by an earlier attempt is removed first, and the call stops if it cannot
        // be deleted.
        if (file.exists() && !file.delete()) {
            throw new IOException(String.format("Failed to delete file %s", destPartFile));
        }
        try {
            outputStream = new FileOutputStream(destPartFile, append);
        } catch (FileNotFoundException e) {
            throw new IOException(e.getMessage());
        }
        try {
            success = downloadWithRetry(tokenUrl, outputStream, null, 0, requestManager);
            // A false result becomes an IOException and leaves the .part file behind for the next
            // call to delete.
            if (!success) {
                throw new IOException("unable to download " + tokenUrl);
            }
        } catch (DownloadException e) {
            throw new IOException(e.getMessage());
        } finally {
            outputStream.close();
        }

        file = new File(destPartFile);
        if (!file.exists()) {
            throw new IOException(String.format("Failed to open file %s", destPartFile));
        }

        // After this delete, a failed rename leaves only the .part file, with nothing under
        // destFile.
        file = new File(destFile);
        if (file.exists() && !file.delete()) {
            throw new IOException(String.format("Failed to delete file %s", destFile));
        }
        file = new File(destPartFile);
        if (!file.renameTo(new File(destFile))) {
            throw new IOException(String.format("Failed to rename file from %s to %s", destPartFile, destFile));
        }

        msg = "Download success and renamed to " + destFile;
    }

    /**
     * Returns the path of a cached image for url and downloads through ApiClient only when the
     * cached file is missing or empty. The file name is the URL's hashCode plus ".png", so a hash
     * of 12345 gives "12345.png" inside StorageUtils.getImageDir.
     */
    public static String downloadImage(String url, Context context) throws DownloadException,IOException {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("context can't be empty or null");
        }
        if(!RequestManager.getInstance(context).isServerAvailable()){
            throw new DownloadException("Server is not available");
        }
        String msg;
        File dest = StorageUtils.getImageDir(context);
        if (dest == null) {
            throw new DownloadException("sd card is not available");
        }
        final String fileName = String.format("%d.png", url.hashCode());
        msg = String.format("generate filename '%s' for url '%s'", fileName, url);
        File image = new File(dest, fileName);
        // File.length() is 0 for a missing file, so missing and zero-byte files are both fetched
        // again, and any non-empty file counts as a hit.
        if (image.length() > 0) {
            msg = String.format("image already downloaded '%s' for url '%s'", image.getPath(), url);
            return image.getPath();
        }
        final FileOutputStream outputStream;
        try {
            // The file is created and truncated before the token check, which is why the finally
            // block below must delete it when that check or the download fails.
            outputStream = new FileOutputStream(image.getPath(), false);
        } catch (FileNotFoundException e) {
            throw new DownloadException("Unable to open file " + image.getPath());
        }
        msg = String.format("download image for url '%s' to '%s'", url, image.getPath());
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String token = preferenceStore.getString("profileToken");
        boolean downloaded = false;
        try {
            if (token == null) {
                throw new DownloadException("null token");
            }
            ApiClient apiClient = ApiClient.getInstance(context);
            apiClient.download(url, token, outputStream);
            downloaded = true;
        } finally {
            outputStream.close();
            // Deleting on any failure keeps an empty or partial file from later passing the
            // length() > 0 cache check.
            if (!downloaded) {
                image.delete();
            }
        }
        return image.getPath();
    }

}
