/*
 * Holds the one shared ChecksumUtil, created when ChecksumUtil.getInstance first touches this
 * class.
 */
package com.belvaren.massistant.util;

final class ChecksumHolder {
  static final ChecksumUtil instance = new ChecksumUtil();
}
