// Stand-in for the publisher's server: answers each GET with the file at that path under a folder,
// 404 where there is none; the query is ignored and text is sent as UTF-8.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class StubServer {

  public static HttpServer start(File folder, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      File file = new File(folder, exchange.getRequestURI().getPath());
      if (file.isFile()) {
        byte[] body = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        exchange.getResponseHeaders().set("Content-Type", (type == null ? "application/json" : type) + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.start();
    return server;
  }
}
