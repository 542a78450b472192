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
 * named by its path below the outer row; the outer row, repeated so, is not a row itself.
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

  public void parseChars(char[] chars, int start, int length) throws HttpException {
    byte[] bytes = new String(chars, start, length).getBytes(StandardCharsets.UTF_8);
    try {
      ((ByteArrayFeeder) parser.getNonBlockingInputFeeder()).feedInput(bytes, 0, bytes.length);
      for (JsonToken token; (token = parser.nextToken()) != null && token != JsonToken.NOT_AVAILABLE;) {
        onToken(token);
      }
    } catch (IOException e) {
      throw ErrorFactory.error("Invalid JSON: {0}", ConfigUtil.getMessage(e));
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
        if (ended[3] == null) {
          emit((Row) ended[1]);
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
        rows.push(new Object[] {own, row, pathStack.size(), null, repeatPaths && !rows.isEmpty() ? rows.peek()[0] : null});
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
   * ends the document: rows not yet closed are left out, and the parser is ready for no more input
   */
  public void resetState() {
    ((ByteArrayFeeder) parser.getNonBlockingInputFeeder()).endOfInput();
    rows.clear();
    pathStack.clear();
  }
}
