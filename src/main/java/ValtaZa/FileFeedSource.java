/*
 * Reads a feed file found at a base path plus a relative path, and streams its UTF-8 text to a new
 * FeedResultHandler in chunks of up to 2048 characters. After the whole file has been passed on,
 * an error code recorded by the handler becomes a ConfigException; I/O failures are wrapped the
 * same way, and the stream is closed in every case.
 */
package ValtaZa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileFeedSource implements FeedSource {

  private String basePath = "";
  private String relativePath = "";
  private FeedResultHandler feedWriter = null;

  public FileFeedSource(String basePath) {
    this.basePath = basePath;
  }

  @Override
  public void read(EvalContext context, boolean scan) throws ConfigException {
    String sourcePath = basePath + relativePath;
    InputStream input = null;
    try {
      char[] buffer = new char[2048];
      int bytesRead;

      if (sourcePath.startsWith("file://"))
        sourcePath = sourcePath.substring(7);

      sourcePath = PathResolver.resolvePath(context, sourcePath);
      input = new FileInputStream(sourcePath);
      Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);

      // Each read builds a fresh handler, replacing any handler from an earlier call.
      feedWriter = new FeedResultHandler(context);

      while ((bytesRead = reader.read(buffer)) != -1) {
        String chunk = new String(buffer, 0, bytesRead);
        feedWriter.write(chunk);
      }

      // Handler errors are checked only after all the input has been consumed.
      if (feedWriter.getErrorCode() != null) {
        throw new ConfigException(feedWriter.getErrorCode(), feedWriter.getErrorMessage());
      }
    } catch (IOException ex) {
      // The message shows the path as configured, not the resolved path.
      throw new ConfigException("rsb:call", "The feed file " + basePath + relativePath + " could not be read because of the following error. " + ConfigUtil.getMessage(ex));
    } finally {
      try {
         // Closing the underlying stream also ends the reader; a failure on close is ignored so it
         // cannot hide an earlier exception.
         if (input != null) input.close();
      } catch (IOException ex) {
      }

    }
  }
}
