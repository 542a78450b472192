package ValtaZa;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.async.ByteArrayFeeder;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON fed in parts into rows. The document is /json, a field adds /name to its object's path and the
 * items of an array keep the array's path. Each object or value at the row path is a row: its leaves, named by
 * their path below the row joined with '.', go to the RowListener as the current row of the settings. With
 * repeatPaths a row inside another starts with the outer row's values, a leaf of a name the outer row gives being
 * named by its path below the outer row; the outer row, repeated so, is not a row itself, and its inner rows wait
 * for its end to take the values it gives after them.
 */
public class JsonTableStream {
  private final ConnectionConfig config;
  private final JsonParser parser;
  protected final List<String> paths = new ArrayList<>();
  private final Deque<String> pathStack = new ArrayDeque<>();
  private final Deque<Object[]> rows = new ArrayDeque<>();
  private RowListener listener;
  private boolean repeatPaths;
  private Map<String, String> nameMap = new HashMap<>();
  private String highSurrogate = "";

  public JsonTableStream(ConnectionConfig config) throws HttpException {
    this.config = config;
    try {
      parser = new JsonFactory().createNonBlockingByteArrayParser();
    } catch (IOException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  public void addPaths(List<String> paths) {
    this.paths.addAll(paths);
  }

  public void setRepeatPaths(boolean repeatPaths) {
    this.repeatPaths = repeatPaths;
  }

  public void setRowListener(RowListener listener) {
    this.listener = listener;
  }

  public void setNameMap(Map<String, String> nameMap) {
    this.nameMap = nameMap;
  }

  public void appendText(String text) {
    try {
      parseChars(text.toCharArray(), 0, text.length());
    } catch (HttpException e) {
      throw new WrappedException(e);
    }
  }

  /**
   * whether the path is that of a row: the first path given, /json when none is
   */
  protected boolean isRowPath(String path) {
    return path.equals(paths.isEmpty() ? "/json" : paths.get(0));
  }

  /**
   * parses the characters; a high surrogate at their end waits for the next ones
   */
  public void parseChars(char[] chars, int start, int length) throws HttpException {
    String text = highSurrogate + new String(chars, start, length);
    boolean split = !text.isEmpty() && Character.isHighSurrogate(text.charAt(text.length() - 1));
    highSurrogate = split ? text.substring(text.length() - 1) : "";
    byte[] bytes = (split ? text.substring(0, text.length() - 1) : text).getBytes(StandardCharsets.UTF_8);
    try {
      ((ByteArrayFeeder) parser.getNonBlockingInputFeeder()).feedInput(bytes, 0, bytes.length);
      readTokens();
    } catch (IOException e) {
      throw ErrorFactory.error("Invalid JSON: {0}", ConfigUtil.getMessage(e));
    }
  }

  private void readTokens() throws IOException, HttpException {
    for (JsonToken token; (token = parser.nextToken()) != null && token != JsonToken.NOT_AVAILABLE;) {
      onToken(token);
    }
  }

  private void onToken(JsonToken token) throws IOException, HttpException {
    String path = pathStack.isEmpty() ? "/json" : pathStack.peek();
    if (token == JsonToken.FIELD_NAME) {
      return;
    }
    if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
      pathStack.pop();
      if (token == JsonToken.END_OBJECT && !rows.isEmpty() && rows.peek()[0].equals(path) && pathStack.size() == (int) rows.peek()[2]) {
        Object[] ended = rows.pop();
        List<Row> done = ended[3] == null ? List.of((Row) ended[1]) : (List<Row>) ended[5];
        for (Row row : done) {
          for (String late : ((Row) ended[1]).getNames()) {
            if (row.getValues(late).isEmpty()) {
              for (String value : ((Row) ended[1]).getValues(late)) {
                row.addValue(late, value);
              }
            }
          }
          if (ended[4] != null && !rows.isEmpty()) {
            ((List<Row>) rows.peek()[5]).add(row);
          } else {
            emit(row);
          }
        }
      }
      return;
    }
    String name = parser.currentName();
    String own = name == null ? path : path + "/" + name;
    if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
      if (token == JsonToken.START_OBJECT && isRowPath(own)) {
        Row row = repeatPaths && !rows.isEmpty() ? Row.copy((Row) rows.peek()[1], true) : new Row();
        if (repeatPaths && !rows.isEmpty()) {
          rows.peek()[3] = rows.peek()[0];
        }
        rows.push(new Object[] {own, row, pathStack.size(), null, repeatPaths && !rows.isEmpty() ? rows.peek()[0] : null, new ArrayList<Row>()});
      }
      pathStack.push(own);
      return;
    }
    if (isRowPath(own)) {
      Row row = new Row();
      row.setValue(own.substring(own.lastIndexOf('/') + 1), parser.getValueAsString());
      emit(row);
    } else if (!rows.isEmpty()) {
      String rowPath = (String) rows.peek()[0];
      String leaf = own.length() > rowPath.length() ? own.substring(rowPath.length() + 1).replace('/', '.') : own;
      String parentPath = (String) rows.peek()[4];
      if (parentPath != null && !((Row) rows.peek()[1]).getValues(leaf).isEmpty()) {
        leaf = own.substring(parentPath.length() + 1).replace('/', '.');
      }
      ((Row) rows.peek()[1]).addValue(nameMap.getOrDefault(leaf, leaf), token == JsonToken.VALUE_NULL ? null : parser.getValueAsString());
    }
  }

  private void emit(Row row) throws HttpException {
    if (listener != null) {
      EvalContext session = ((RssOperations) config).getSession();
      session.pushRow(row);
      try {
        listener.onRow(config);
      } finally {
        session.popRow();
      }
    }
  }

  /**
   * ends the document, which must be whole: the parser is ready for no more input
   */
  public void resetState() throws HttpException {
    ((ByteArrayFeeder) parser.getNonBlockingInputFeeder()).endOfInput();
    try {
      readTokens();
    } catch (IOException e) {
      throw ErrorFactory.error("Invalid JSON: {0}", ConfigUtil.getMessage(e));
    }
    rows.clear();
    pathStack.clear();
  }
}
