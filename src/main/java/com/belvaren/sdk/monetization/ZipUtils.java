package com.belvaren.sdk.monetization;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives into a folder.
 */
public class ZipUtils {

    /**
     * Unpacks the whole archive into destDir. False if anything fails.
     */
    public boolean extractZip(String zipPath, String destDir) {
        return extractZipWithPrefix(zipPath, destDir, null, null);
    }

    /**
     * Unpacks only the entries under "prefix/", putting them under "newPrefix/" instead: prefix
     * "12" and newPrefix "12_new" turn "12/main/0.png" into destDir/12_new/main/0.png. A null
     * prefix takes every entry as it is. False if anything fails.
     */
    public boolean extractZipWithPrefix(String zipPath, String destDir, String prefix, String newPrefix) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            String baseDir = new File(destDir).getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (prefix != null) {
                    if (!name.startsWith(prefix + "/")) {
                        continue;
                    }
                    name = newPrefix + name.substring(prefix.length());
                }
                File target = new File(destDir, name);
                if (!target.getCanonicalPath().startsWith(baseDir)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 8 * 1024);
                    try {
                        copyStream(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
