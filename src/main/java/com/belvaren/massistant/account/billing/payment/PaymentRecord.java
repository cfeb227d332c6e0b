/*
 * Carries one payment history entry (description, amount text, income flag and epoch-millisecond
 * time), with every field set only in the constructor. It also hosts a static helper that signs
 * and sends a GET request. That helper sorts the parameters by key, hashes them with a secret into
 * a sig value, URL-encodes everything into the query and reads the response body back as text. The
 * helper does not touch any record's fields.
 */
package com.belvaren.massistant.account.billing.payment;

import android.os.Bundle;

import com.belvaren.auth.AuthData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class PaymentRecord {
  private String description;
  private String amount;
  private boolean income;
  private long timestamp;

  public PaymentRecord(String description, String amount, boolean income, long timestamp) {
    this.description = description;
    this.amount = amount;
    this.income = income;
    this.timestamp = timestamp;
  }

  /**
   * Returns the response body, or null if the URI cannot be built or the request throws. authData
   * supplies both the access token, which is sent in the query, and the secret, which is used only
   * for the signature.
   */
  public static String callApiMethod(String vkAppId, AuthData authData, String child, Bundle params) {
    String vkSecret = authData.getSecret();
    String vkToken = authData.getAccessToken();
    // The TreeMap sorts entries by key, which fixes the order used for both the signature and the
    // query, so the same params always yield the same sig. Values are read with getString, so each
    // entry is expected to be a String.
    TreeMap treemap = new TreeMap();
    for (String key : params.keySet()) {
      treemap.put(key, params.getString(key));
    }
    treemap.put("api_id", vkAppId);
    List parameters = new ArrayList();
    parameters.add(new BasicNameValuePair("access_token", vkToken));
    StringBuffer leftover = new StringBuffer();
    leftover.append(vkSecret);
    // The signed text is the secret followed by key=value pairs with no separators. For secret s,
    // params a=1 and b=2, and api_id=7, it is sa=1api_id=7b=2. access_token is sent but not
    // included in the signature.
    for (String key : (Set<String>) treemap.keySet()) {
      String value = (String) treemap.get(key);
      leftover.append(key + "=" + value);
      parameters.add(new BasicNameValuePair(key, value));
    }
    String check = md5Hex(leftover.toString());
    parameters.add(new BasicNameValuePair("sig", check));
    DefaultHttpClient client = new DefaultHttpClient();
    String result = null;
    URI request;
    try {
      String encodedParameters = URLEncodedUtils.format(parameters, "UTF-8");
      // Port -1 keeps the scheme's default port, and child is placed after method/ in the path, so
      // child x.y gives method/x.y.
      request = URIUtils.createURI("https", "api.vkontakte.ru", -1, String.format(
          "method/%s", child), encodedParameters, null);
    } catch (URISyntaxException e) {
      return result;
    }
    HttpGet get = new HttpGet(request);
    try {
      // Any exception from execute or from reading the entity is swallowed, which leaves result
      // null.
      HttpEntity entity = client.execute(get).getEntity();
      result = readStream(entity.getContent());
    } catch (Exception e) {
      // do nothing.
    }
    return result;
  }

  public String getDescription() {
    return description;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getAmount() {
    return amount;
  }

  public boolean isIncome() {
    return income;
  }

  /**
   * Reads in the platform default charset and appends a newline after every line, including the
   * last. A read error stops the loop and returns the text collected so far; the stream is then
   * closed either way.
   */
  private static String readStream(InputStream in) {
    InputStreamReader isr = new InputStreamReader(in);
    BufferedReader reader = new BufferedReader(isr);
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      // do nothing.
    }
    try {
      in.close();
    } catch (IOException e) {
      // do nothing.
    }
    return sb.toString();
  }

  /**
   * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of line, or null if hashing
   * fails.
   */
  private static String md5Hex(String line) {
    String result = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(line.getBytes("UTF8"));
      byte[] bytes = digest.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
        // Masking with 0xFF maps a negative byte into 0..255 before formatting, so byte -1 prints
        // as ff instead of a sign-extended value.
        hexString.append(String.format("%02x", bytes[i] & 0xFF));
      }
      result = hexString.toString();
    } catch (Exception e) {
      // do nothing.
    }
    return result;
  }
}
