package com.caldavio.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs SAP gateway calls.
 */
public class SapUtil {

  /**
   * Lower-case hex HMAC-SHA256, keyed by the secret, over the path, then each param as key=value
   * in key order joined by "&", then the body, then the timestamp. A null part adds nothing.
   */
  public static String getSign(String path, TreeMap<String, String> params, String body,
      String timestamp, String secret) {
    StringBuilder text = new StringBuilder();
    if (path != null) {
      text.append(path);
    }
    if (params != null) {
      String separator = "";
      for (Map.Entry<String, String> param : params.entrySet()) {
        text.append(separator).append(param.getKey()).append('=').append(param.getValue());
        separator = "&";
      }
    }
    if (body != null) {
      text.append(body);
    }
    if (timestamp != null) {
      text.append(timestamp);
    }
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder sign = new StringBuilder();
      for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
        sign.append(String.format("%02x", b));
      }
      return sign.toString();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
