package ValtaZa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Reads the source at the URI (a local path, file: or http(s): URL), decodes its Charset and writes
 * the characters to the writer of its context until the end or a stop
 */
public class RowParser {
  private final ParseContext context;
  private final ResponseHeaderHandler headerHandler;
  private volatile boolean stopped;
  private InputStream in;

  public RowParser(ParseContext context, ResponseHeaderHandler headerHandler) {
    this.context = context;
    this.headerHandler = headerHandler;
  }

  public void start(ParseSetup setup) throws HttpException {
    String uri = setup.meta.getValue("URI");
    try {
      in = ConfigUtil.isUrl(uri) && !uri.startsWith("file:") ? fetch(uri, setup.meta, headerHandler) : open(uri, headerHandler);
      Reader reader = new InputStreamReader(in, ConfigUtil.isEmpty(setup.meta.getValue("Charset")) && setup.encoding != null ? setup.encoding
          : Charset.forName(CharsetUtil.normalize(ConfigUtil.ifEmpty(setup.meta.getValue("Charset"), "utf-8"))));
      char[] buffer = new char[8192];
      for (int n; !stopped && (n = reader.read(buffer)) > 0;) {
        context.writer.write(buffer, 0, n);
      }
    } catch (IOException e) {
      throw ErrorFactory.error("Cannot read {0}: {1}", uri, ConfigUtil.getMessage(e));
    }
  }

  static InputStream open(String uri, ResponseHeaderHandler headerHandler) throws IOException {
    if (!ConfigUtil.isUrl(uri)) {
      return new FileInputStream(ConfigUtil.clean(uri));
    }
    URLConnection connection = new URL(uri).openConnection();
    InputStream stream = connection.getInputStream();
    if (headerHandler != null) {
      headerHandler.onHeaders(connection.getHeaderFields());
    }
    return stream;
  }

  /**
   * the body of a GET of the URI through RequestRunner; the setting op is sent as the query parameter op, and
   * errormessagepath finds the service's message in an XML error body
   */
  private static InputStream fetch(String uri, ProfileSettings meta, ResponseHeaderHandler headerHandler) throws HttpException {
    String op = meta.getValue("op");
    Request request = new Request();
    request.setUri(op == null ? uri : uri + (uri.contains("?") ? "&" : "?") + "op=" + java.net.URLEncoder.encode(op, java.nio.charset.StandardCharsets.UTF_8));
    request.setMethod("GET");
    RequestRunner runner = new RequestRunner(request, null);
    runner.setErrorMessagePath(meta.getValue("errormessagepath"));
    byte[] body = runner.send();
    if (headerHandler != null) {
      headerHandler.onHeaders(runner.getHeaders());
    }
    return new java.io.ByteArrayInputStream(body);
  }

  public void stop() {
    stopped = true;
  }

  public void finish() {
    try {
      if (in != null) {
        in.close();
      }
    } catch (IOException ignore) {
    }
  }
}
