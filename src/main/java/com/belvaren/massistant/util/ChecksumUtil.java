/*
 * Computes a single long fingerprint of a directory tree, used to notice whether its contents
 * changed. Each regular file yields the CRC32 of its first 50000 bytes, read into one static
 * buffer, and the file values are combined by XOR while walking the tree. Unreadable or empty
 * files contribute 0.
 */
package com.belvaren.massistant.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class ChecksumUtil {
	public static final String TAG = ChecksumUtil.class.getSimpleName();

  /**
   * Shared by every call and instance; files longer than this are hashed on their first 50000
   * bytes only.
   */
  private static final byte[] buffer = new byte[50000];

  ChecksumUtil() {
  }

  public static ChecksumUtil getInstance() {
    return ChecksumHolder.instance;
  }

  /**
   * A missing path or a plain file has no listing and gives 0.
   */
  public long getDirChecksum(String path) {
    long checksum = 0;

    File dir = new File(path);
    File files[] = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        // XOR makes the result independent of the order listFiles returns.
        checksum = getContentChecksum(file, checksum, 0);
      }
    }

    return checksum;
  }

  private long getContentChecksum(File file, long checksum, int level) {
    // Entries directly in the start directory are level 0, so files up to four directories below
    // it are hashed; anything at level 4 is skipped and the checksum passes through unchanged.
    if (file == null || !file.exists() || level > 3) return checksum;

    if (file.isDirectory()) {
      File files[] = file.listFiles();
      if (files != null) {
        for (File child : files) {
          checksum = getContentChecksum(child, checksum, level + 1);
        }
      }
    } else {
      checksum ^= getFileChecksum(file);
    }

    return checksum;
  }

  private long getFileChecksum(File file) {
    return getCRC(file);
  }

  private long getCRC(File file) {
    long crc;
    int buffersize = loadFileToBuffer(file);

    // read returns -1 for an empty file and 0 on failure, so both give a CRC of 0, which leaves
    // the XOR total unchanged.
    if (buffersize > 0) {
      CRC32 crc32 = new CRC32();
      crc32.update(buffer, 0, buffersize);

      crc = crc32.getValue();
    } else {
      crc = 0;
    }

    return crc;
  }

  // Reads at most buffer.length bytes of the file into the shared buffer
  private int loadFileToBuffer(File file) {
    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      return in.read(buffer);
    } catch (Exception e) {
      return 0;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
      }
    }
  }

}
