package ValtaZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A handler of the events of a script element that reads a document: the paths of its rows (XPath,
 * separated by ;), more paths to output, and new names for values
 */
public abstract class ContentHandlerBase {
  protected List<String> paths = new ArrayList<>();
  protected List<String> outputPaths = new ArrayList<>();
  protected List<String> extraPaths = new ArrayList<>();
  protected Map<String, String> nameMap = new HashMap<>();

  public ContentHandlerBase() throws HttpException {
  }

  public ContentHandlerBase(ConnectionConfig config) throws HttpException {
    readConfig(config);
  }

  protected void readConfig(ConnectionConfig config) throws HttpException {
    paths.clear();
    for (String path : ConfigUtil.split(ConfigUtil.clean(config.getProperty("XPath")), true, ';')) {
      paths.add(path.trim());
    }
  }

  public abstract void handleText(String text);

  public abstract void startElement(ConnectionConfig config) throws HttpException;

  public abstract void addChild(Object child);

  public abstract void endElement() throws HttpException;

  public abstract void characters(char[] chars, int start, int length) throws Exception;

  public abstract void endDocument() throws HttpException;
}
