package ValtaZa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
      byte[] buffer = new byte[2048];
      int bytesRead;

      if (sourcePath.startsWith("file://"))
        sourcePath = sourcePath.substring(7);

      sourcePath = PathResolver.resolve(context, sourcePath);
      input = new FileInputStream(sourcePath);

      feedWriter = new FeedResultHandler(context);

      while ((bytesRead = input.read(buffer)) != -1) {
        String chunk = BytesDecoder.decode(buffer, 0, bytesRead);
        feedWriter.write(chunk);
      }

      if (feedWriter.getErrorCode() != null) {
        throw new ConfigException(feedWriter.getErrorCode(), feedWriter.getErrorMessage());
      }
    } catch (IOException ex) {
      throw new ConfigException("rsb:call", "The feed file " + basePath + relativePath + " could not be read because of the following error. " + ErrorFormatter.format(ex));
    } finally {
      try {
         if (input != null) input.close();
      } catch (IOException ex) {
      }

    }
  }
}
