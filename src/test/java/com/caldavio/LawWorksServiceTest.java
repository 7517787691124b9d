/*
 * Runs the whole application against an in-process HTTP server that plays SAP's three signed list
 * endpoints and the OA fee endpoint, then calls LawWorksService as a Dubbo consumer would.
 * serveSapAndOa runs first: it binds that server and a free Dubbo port and publishes both through
 * system properties, which the application reads when SpringRunner starts it afterwards. Before
 * each test, connectAndAwaitSync builds the consumer once and polls the counts until the first SAP
 * sync has filled the company, provider and rate lists. The fee test steers OA's answer through
 * the shared feeReply field.
 */
package com.caldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.caldavio.enums.ErrorCodeEnum;
import com.caldavio.req.lawworks.CompanyCountReq;
import com.caldavio.req.lawworks.CompanyReq;
import com.caldavio.req.lawworks.ExchangeRateCountReq;
import com.caldavio.req.lawworks.ExchangeRateReq;
import com.caldavio.req.lawworks.ProviderCountReq;
import com.caldavio.req.lawworks.ProviderReq;
import com.caldavio.service.LawWorksService;
import com.caldavio.util.SapUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.StringUtils;

/**
 * Starts the application against SAP and OA replies served from this test, and calls
 * LawWorksService through a Dubbo consumer.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = StartLawworksApplication.class)
public class LawWorksServiceTest {

  private static HttpServer server;
  /**
   * Read on the HTTP server's handler thread and written by the test thread, hence volatile; null
   * makes OA drop the connection.
   */
  private static volatile String feeReply;
  private static int dubboPort;
  private static LawWorksService service;

  @BeforeClass
  public static void serveSapAndOa() throws IOException {
    // Port 0 lets the system pick a free port, which the base URL below reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    sap("companys", "{'BUKRS':'1000','BUTXT':'Alpha','WAERS':'CNY'},"
        + "{'BUKRS':'2000','BUTXT':'Beta','WAERS':'USD'},"
        + "{'BUKRS':'3000','BUTXT':'Gamma','WAERS':'EUR'}");
    // P1 appears twice with different names, to check that the sync keeps only the first record.
    sap("providers", "{'LIFNR':'P1','NAME1':'One'},{'LIFNR':'P2','NAME1':'Two'},"
        + "{'LIFNR':'P1','NAME1':'Other'}");
    // Five rates: two USD to CNY type M on different dates, a newer type B, one EUR and one CNY to
    // USD, so each filter, the type and the newest date can be told apart.
    sap("exchangerates", rate("USD", "CNY", "M", "20260101", "7.1") + ","
        + rate("USD", "CNY", "M", "20260201", "7.2") + ","
        + rate("EUR", "CNY", "M", "20260101", "7.8") + ","
        + rate("USD", "CNY", "B", "20260301", "7.0") + ","
        + rate("CNY", "USD", "M", "20260101", "0.14"));
    server.createContext("/oa/fee", exchange -> {
      if (feeReply == null) {
        exchange.close(); // OA down: the connection closes with no reply
      } else {
        reply(exchange, 200, feeReply);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // Opening and closing a socket on port 0 finds a port that is free now, for Dubbo to bind
    // later.
    try (ServerSocket socket = new ServerSocket(0)) {
      dubboPort = socket.getLocalPort();
    }
    // Set before the application starts, so that its SAP, OA and Dubbo settings point at this
    // server and port.
    System.setProperty("sap.url", base);
    System.setProperty("sap.app.key", "test-key");
    System.setProperty("sap.app.secret", "test-secret");
    System.setProperty("oa.fee.url", base + "/oa/fee");
    System.setProperty("dubbo.port", String.valueOf(dubboPort));
  }

  /** SAP's side: it refuses a call whose app_key or sign doesn't match. */
  private static void sap(String list, String records) {
    String path = "/api/portal/legal/" + list;
    server.createContext(path, exchange -> {
      // Recomputes the sign as the client must: over the path and timestamp only, with no params
      // or body, keyed by the test secret.
      String sign = SapUtil.getSign(path, null, null,
          exchange.getRequestHeaders().getFirst("timestamp"), "test-secret");
      boolean signed = "test-key".equals(exchange.getRequestHeaders().getFirst("app_key"))
          && sign.equals(exchange.getRequestHeaders().getFirst("sign"));
      // A wrong key or sign gets 401 with no body, which HttpUtils turns into a null reply.
      reply(exchange, signed ? 200 : 401, signed ? "{'returnObject':[" + records + "]}" : "");
    });
  }

  /**
   * Builds one SAP rate record; FFACT, TFACT and J_UKURS are left out.
   */
  private static String rate(String from, String to, String type, String date, String rate) {
    return "{'FCURR':'" + from + "','TCURR':'" + to + "','KURST':'" + type + "','GDATU':'" + date
        + "','UKURS':'" + rate + "'}";
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    // Records are written with single quotes for readability and turned into JSON's double quotes
    // here.
    byte[] bytes = body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    // Length -1 tells HttpServer there is no body, as for the empty 401 reply; 0 would instead
    // mean a chunked body.
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  /** Connects the consumer and waits until the first sync has filled all three lists. */
  @Before
  public void connectAndAwaitSync() throws InterruptedException {
    if (service == null) {
      ReferenceConfig<LawWorksService> reference = new ReferenceConfig<LawWorksService>();
      reference.setApplication(new ApplicationConfig("lawworks-test"));
      reference.setInterface(LawWorksService.class);
      reference.setUrl("dubbo://127.0.0.1:" + dubboPort);
      service = reference.get();
    }
    // Waits up to 100 polls of 100 ms, about ten seconds, while any list is still empty; on
    // timeout it goes on, and the tests' own assertions fail.
    for (int i = 0; i < 100 && (count(service.companyCount(new CompanyCountReq())) == 0
        || count(service.providerCount(new ProviderCountReq())) == 0
        || count(service.exchangeRateCount(new ExchangeRateCountReq())) == 0); i++) {
      Thread.sleep(100);
    }
  }

  @Test
  public void syncFillsTheListsFromSapFields() {
    assertEquals(Arrays.asList("1000 Alpha CNY", "2000 Beta USD", "3000 Gamma EUR"),
        companies(service.company(req(new CompanyReq(), "pageIndex", 1, "pageSize", 10))));
    // P1 comes twice in one reply: it is kept once, with the first NAME1
    assertEquals(Arrays.asList("P1 One", "P2 Two"),
        providers(service.provider(req(new ProviderReq(), "pageIndex", 1, "pageSize", 10))));
    // Page size 1 returns only the first record, but count still covers all five, of every type
    // and direction.
    CommonRes rates =
        service.hisChangeRate(req(new ExchangeRateReq(), "pageIndex", 1, "pageSize", 1));
    assertEquals(Arrays.asList("CNY 20260101 7.1"), rates(rates));
    assertEquals(5, count(rates));
  }

  @Test
  public void companyPagesAndMatchesCodeOrNameExactly() {
    // Page 2 of size 2 skips two companies and holds the third; count stays the total of 3.
    CommonRes page = service.company(req(new CompanyReq(), "pageIndex", 2, "pageSize", 2));
    assertEquals(Arrays.asList("3000 Gamma EUR"), companies(page));
    assertEquals(3, count(page));
    assertEquals(Arrays.asList("2000 Beta USD"), companies(service.company(
        req(new CompanyReq(), "keyword", "Beta", "pageIndex", 1, "pageSize", 10))));
    assertEquals(1, count(service.companyCount(req(new CompanyCountReq(), "keyword", "2000"))));
    // A prefix of a name doesn't match, and an empty keyword counts every company.
    assertEquals(0, count(service.companyCount(req(new CompanyCountReq(), "keyword", "Bet"))));
    assertEquals(3, count(service.companyCount(req(new CompanyCountReq(), "keyword", ""))));
  }

  @Test
  public void providerPagesAndMatchesCodeOrNameExactly() {
    // With the duplicate P1 dropped there are two providers, so page 2 of size 1 is P2.
    CommonRes page = service.provider(req(new ProviderReq(), "pageIndex", 2, "pageSize", 1));
    assertEquals(Arrays.asList("P2 Two"), providers(page));
    assertEquals(2, count(page));
    assertEquals(Arrays.asList("P1 One"), providers(service.provider(
        req(new ProviderReq(), "keyword", "P1", "pageIndex", 1, "pageSize", 10))));
    assertEquals(1, count(service.providerCount(req(new ProviderCountReq(), "keyword", "Two"))));
    assertEquals(0, count(service.providerCount(req(new ProviderCountReq(), "keyword", "Tw"))));
  }

  @Test
  public void exchangeRateServesTheNewestTypeMRate() {
    CommonRes all =
        service.exchangeRate(req(new ExchangeRateReq(), "pageIndex", 1, "pageSize", 10));
    // Compared as sets, since the order of the two currencies isn't asserted; USD gets 20260201
    // over 20260101, and the newer type B rate and the CNY to USD rate are left out.
    assertEquals(new HashSet<String>(Arrays.asList("USD 20260201 7.2", "EUR 20260101 7.8")),
        new HashSet<String>(rates(all)));
    assertEquals(2, count(all));
    CommonRes page =
        service.exchangeRate(req(new ExchangeRateReq(), "pageIndex", 2, "pageSize", 1));
    assertEquals(1, rates(page).size());
    assertEquals(2, count(page));
    // From and to together pick the single USD to CNY rate, so page 2 is empty.
    assertEquals(Arrays.asList("USD 20260201 7.2"), rates(service.exchangeRate(req(
        new ExchangeRateReq(), "from", "USD", "to", "CNY", "pageIndex", 1, "pageSize", 10))));
    assertEquals(0, rates(service.exchangeRate(req(
        new ExchangeRateReq(), "from", "USD", "to", "CNY", "pageIndex", 2, "pageSize", 10))).size());
  }

  @Test
  public void hisChangeRateAndCountKeepEveryType() {
    // Four of the five records go into CNY; page 2 of size 3 holds only the fourth, the type B
    // rate.
    CommonRes intoCny = service.hisChangeRate(
        req(new ExchangeRateReq(), "to", "CNY", "pageIndex", 2, "pageSize", 3));
    assertEquals(Arrays.asList("USD 20260301 7.0"), rates(intoCny));
    assertEquals(4, count(intoCny));
    // Only the CNY to USD record has CNY as its source.
    assertEquals(Arrays.asList("USD 20260101 0.14"), rates(service.hisChangeRate(
        req(new ExchangeRateReq(), "from", "CNY", "pageIndex", 1, "pageSize", 10))));
    assertEquals(4, count(service.exchangeRateCount(req(new ExchangeRateCountReq(), "to", "CNY"))));
  }

  @Test
  public void feeReadsTheOaList() {
    feeReply = "{'result':'1','data':[{'fcCode':'F1','fcName':'Travel'},"
        + "{'fcCode':'F2','fcName':'Court'}]}";
    assertEquals(Arrays.asList("F1 Travel", "F2 Court"),
        lines(service.fee(new CommonReq()), "fee", "code", "name"));
    feeReply = "{'result':'0'}";
    assertEquals(ErrorCodeEnum.NO_DATA.getCode(), service.fee(new CommonReq()).getCode());
    // With null the server closes without replying, so the call fails and the service reports
    // OTHER_SYSTEM_ERROR with no fee entry.
    feeReply = null;
    CommonRes down = service.fee(new CommonReq());
    assertEquals(ErrorCodeEnum.OTHER_SYSTEM_ERROR.getCode(), down.getCode());
    assertFalse(down.getData().containsKey("fee"));
  }

  /** Sets the request's properties from name, value pairs. */
  private static <T> T req(T req, Object... properties) {
    // BeanWrapper converts each value to the property's type, so the Integer 1 fills an int field.
    BeanWrapper bean = new BeanWrapperImpl(req);
    for (int i = 0; i < properties.length; i += 2) {
      bean.setPropertyValue((String) properties[i], properties[i + 1]);
    }
    return req;
  }

  /**
   * Fails the test when the reply has no count; the value is expected to be an Integer.
   */
  private static int count(CommonRes res) {
    assertTrue(res.getData().containsKey("count"));
    return (Integer) res.getData().get("count");
  }

  private static List<String> companies(CommonRes res) {
    return lines(res, "companys", "companyCode", "companyName", "currencyCode");
  }

  private static List<String> providers(CommonRes res) {
    return lines(res, "providers", "code", "name");
  }

  private static List<String> rates(CommonRes res) {
    return lines(res, "rates", "currency", "availableDate", "rate");
  }

  /** Each entry of the data list under key, as its properties joined by spaces. */
  private static List<String> lines(CommonRes res, String key, String... properties) {
    List<String> lines = new ArrayList<String>();
    // Each entry is read through its bean getters, so the names passed must match the response
    // class's properties.
    for (Object entry : (List<?>) res.getData().get(key)) {
      BeanWrapper bean = new BeanWrapperImpl(entry);
      List<Object> values = new ArrayList<Object>();
      for (String property : properties) {
        values.add(bean.getPropertyValue(property));
      }
      lines.add(StringUtils.collectionToDelimitedString(values, " "));
    }
    return lines;
  }
}
