/*
 * Stand-in for the SAP gateway and the OA fee service, which can't be had here: a small HTTP
 * server that answers lawworks' calls with the records in its data folder, read afresh on each
 * request. Run it on the built classes, beside the service:
 *   java -cp target/classes stubs/SapOaStub.java [port] [data dir]
 * Key, secret, fee path and default port come from application.properties.
 */

import com.caldavio.util.SapUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class SapOaStub {

  public static void main(String[] args) throws IOException {
    Properties settings = new Properties();
    try (InputStream in = ClassLoader.getSystemResourceAsStream("application.properties")) {
      settings.load(in);
    }
    URL sapUrl = new URL(settings.getProperty("sap.url"));
    int port = args.length > 0 ? Integer.parseInt(args[0]) : sapUrl.getPort();
    Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
    String key = settings.getProperty("sap.app.key");
    String secret = settings.getProperty("sap.app.secret");

    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    for (String list : new String[] {"companys", "providers", "exchangerates"}) {
      String path = "/api/portal/legal/" + list;
      server.createContext(path, exchange -> {
        String sign = SapUtil.getSign(path, null, null,
            exchange.getRequestHeaders().getFirst("timestamp"), secret);
        if (!key.equals(exchange.getRequestHeaders().getFirst("app_key"))
            || !sign.equals(exchange.getRequestHeaders().getFirst("sign"))) {
          reply(exchange, 401, "");
        } else {
          reply(exchange, 200, "{\"returnObject\": " + read(data, list) + "}");
        }
      });
    }
    server.createContext(new URL(settings.getProperty("oa.fee.url")).getPath(), exchange -> {
      String fees = read(data, "fee");
      reply(exchange, 200, fees.replaceAll("\\s", "").equals("[]") ? "{\"result\":\"0\"}"
          : "{\"result\":\"1\",\"data\":" + fees + "}");
    });
    server.start();
    System.out.println("SAP and OA stand-in on http://127.0.0.1:" + port + ", data in " + data);
  }

  private static String read(Path data, String name) throws IOException {
    return new String(Files.readAllBytes(data.resolve(name + ".json")), StandardCharsets.UTF_8);
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
