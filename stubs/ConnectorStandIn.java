package ValtaZa;

// Stand-in for the connector service of the tests, which cannot be had: one JDK HttpServer on 127.0.0.1 that
// answers from what a test gives it. GET /<connector>: {"data":[records]}; with ?op=columns, CSV of the record
// fields under the header ColumnName; GET /report: {"reports":[{"name", "properties":[{"name", "datatype",
// "scale"}]}]}. An unknown connector is a 400 <status><message>… not defined or translated for company</message></status>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectorStandIn implements AutoCloseable {
  private final HttpServer server;
  private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
  private final Map<String, List<String[]>> reports = new LinkedHashMap<>();

  public ConnectorStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** a record of the connector, its fields as name, value, name, value … */
  public void addRecord(String connector, String... fields) {
    Map<String, String> record = new LinkedHashMap<>();
    for (int i = 0; i + 1 < fields.length; i += 2) {
      record.put(fields[i], fields[i + 1]);
    }
    records.computeIfAbsent(connector.toLowerCase(), k -> new ArrayList<>()).add(record);
  }

  /** a column of a report: its name, data type (DATA_TYPE_NUMERIC …) and scale */
  public void addReportColumn(String report, String column, String dataType, String scale) {
    reports.computeIfAbsent(report, k -> new ArrayList<>()).add(new String[] {column, dataType, scale});
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = URLDecoder.decode(exchange.getRequestURI().getPath().substring(1), StandardCharsets.UTF_8);
    String query = exchange.getRequestURI().getQuery();
    if (path.equals("report")) {
      List<String> items = new ArrayList<>();
      for (Map.Entry<String, List<String[]>> report : reports.entrySet()) {
        List<String> properties = new ArrayList<>();
        for (String[] column : report.getValue()) {
          properties.add("{\"name\":" + quote(column[0]) + ",\"datatype\":" + quote(column[1]) + ",\"scale\":" + quote(column[2]) + "}");
        }
        items.add("{\"name\":" + quote(report.getKey()) + ",\"properties\":[" + String.join(",", properties) + "]}");
      }
      send(exchange, 200, "{\"reports\":[" + String.join(",", items) + "]}");
      return;
    }
    List<Map<String, String>> rows = records.get(path.toLowerCase());
    if (rows == null) {
      send(exchange, 400, "<status><message>Connector " + path + " is not defined or translated for company.</message></status>");
    } else if ("op=columns".equals(query)) {
      Set<String> fields = new LinkedHashSet<>();
      rows.forEach(row -> fields.addAll(row.keySet()));
      send(exchange, 200, "ColumnName\r\n" + String.join("\r\n", fields) + "\r\n");
    } else {
      List<String> items = new ArrayList<>();
      for (Map<String, String> row : rows) {
        List<String> fields = new ArrayList<>();
        row.forEach((name, value) -> fields.add(quote(name) + ":" + quote(value)));
        items.add("{" + String.join(",", fields) + "}");
      }
      send(exchange, 200, "{\"data\":[" + String.join(",", items) + "]}");
    }
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
