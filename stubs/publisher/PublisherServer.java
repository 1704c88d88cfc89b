// Stand-in for the publisher's server, which can't be had here: serves the files of this folder
// (the app's config, the cross-promotion image and the add-on) over HTTP on localhost:8180.
package publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PublisherServer {
  public static final File FOLDER = new File("stubs/publisher");
  private static HttpServer server;

  public static synchronized void start() throws IOException {
    if (server != null) {
      return;
    }
    server = HttpServer.create(new InetSocketAddress("localhost", 8180), 0);
    server.createContext("/", exchange -> {
      File file = new File(FOLDER, exchange.getRequestURI().getPath());
      if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(FOLDER.getCanonicalFile())) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
          Files.copy(file.toPath(), out);
        }
      }
      exchange.close();
    });
    server.start();
  }

  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }
}
