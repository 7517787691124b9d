package com.caldavio;

import static org.junit.Assert.assertEquals;

import com.caldavio.util.SapUtil;

import java.util.TreeMap;

import org.junit.Test;

public class SapUtilTest {

  /**
   * The expected sign is HMAC-SHA256 over "/pa=1&b=2{"x":1}123" keyed by "secret", as openssl
   * computes it: params in key order, then body, then timestamp.
   */
  @Test
  public void signsPathParamsBodyAndTimestampInOrder() {
    TreeMap<String, String> params = new TreeMap<String, String>();
    params.put("b", "2");
    params.put("a", "1");
    assertEquals("3ec0612dad6432412940881c20516d1a48f0a1d18a6aecda602736ff0f510e28",
        SapUtil.getSign("/p", params, "{\"x\":1}", "123", "secret"));
  }
}
