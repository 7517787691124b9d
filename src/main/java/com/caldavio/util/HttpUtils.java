package com.caldavio.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP GET calls. Each returns the reply body as UTF-8 text, or null when the call fails or
 * the reply is not 2xx.
 */
public class HttpUtils {

  private static Logger logger = LoggerFactory.getLogger(HttpUtils.class);

  /**
   * A GET to SAP with the given headers.
   */
  public static String getSap(String url, Header[] headers) {
    HttpGet get = new HttpGet(url);
    get.setHeaders(headers);
    return execute(get);
  }

  /**
   * A GET with the params as query string.
   */
  public static String get(String url, NameValuePair[] params) {
    if (params.length > 0) {
      url = url + "?" + URLEncodedUtils.format(Arrays.asList(params), StandardCharsets.UTF_8);
    }
    return execute(new HttpGet(url));
  }

  private static String execute(HttpGet get) {
    try (CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse response = client.execute(get)) {
      int status = response.getStatusLine().getStatusCode();
      if (status < 200 || status >= 300) {
        logger.warn("GET {} answered {}", get.getURI(), status);
        return null;
      }
      return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      logger.warn("GET {} failed: {}", get.getURI(), e.toString());
      return null;
    }
  }
}
