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
  private final Deque<RowFrame> rows = new ArrayDeque<>();
  private RowListener listener;
  private boolean repeatPaths;
  private Map<String, String> nameMap = new HashMap<>();
  /**
   * This is empty when no character waits from the last call.
   */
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
    // A character pair split across calls is held back and put before the next text. Encoding a
    // lone high surrogate to UTF-8 would give '?' instead of its bytes.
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
    // NOT_AVAILABLE means the parser needs more bytes, so reading stops and the next feed resumes
    // it.
    for (JsonToken token; (token = parser.nextToken()) != null && token != JsonToken.NOT_AVAILABLE;) {
      onToken(token);
    }
  }

  private void onToken(JsonToken token) throws IOException, HttpException {
    // This is the path of the container the token is in, or /json at the top.
    String path = pathStack.isEmpty() ? "/json" : pathStack.peek();
    // A field's name is read with currentName when its value token comes.
    if (token == JsonToken.FIELD_NAME) {
      return;
    }
    if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
      pathStack.pop();
      // Only the END_OBJECT of the row's own object ends it: same path, and a stack back at the
      // depth the row started at. Nested objects of the same path do not end it.
      if (token == JsonToken.END_OBJECT && !rows.isEmpty() && rows.peek().path.equals(path) && pathStack.size() == rows.peek().depth) {
        RowFrame ended = rows.pop();
        List<Row> done = ended.repeated ? ended.inner : List.of(ended.row);
        for (Row row : done) {
          // Values the ended row holds but a finished row lacks are copied in. This gives inner
          // rows the outer values read after them.
          for (String late : ended.row.getNames()) {
            if (row.getValues(late).isEmpty()) {
              for (String value : ended.row.getValues(late)) {
                row.addValue(late, value);
              }
            }
          }
          // Rows begun inside another frame while repeating wait in that frame. Others go to the
          // listener now.
          if (ended.outerPath != null && !rows.isEmpty()) {
            rows.peek().inner.add(row);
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
        // With repeatPaths, an inner row starts as a copy of the outer values read so far. The
        // outer row is marked repeated, so it is not emitted itself.
        Row row = repeatPaths && !rows.isEmpty() ? Row.copy(rows.peek().row, true) : new Row();
        if (repeatPaths && !rows.isEmpty()) {
          rows.peek().repeated = true;
        }
        // The depth is taken before this object's path is pushed, which the END_OBJECT test relies
        // on.
        rows.push(new RowFrame(own, row, pathStack.size(), repeatPaths && !rows.isEmpty() ? rows.peek().path : null));
      }
      pathStack.push(own);
      return;
    }
    // A value at the row path is a row of one value, named by the last path part: /json/id gives
    // id.
    if (isRowPath(own)) {
      Row row = new Row();
      row.setValue(own.substring(own.lastIndexOf('/') + 1), parser.getValueAsString());
      emit(row);
    } else if (!rows.isEmpty()) {
      String rowPath = rows.peek().path;
      // The leaf is named by its path below the row with '/' turned to '.': row /json/items and
      // value /json/items/a/b give a.b.
      String leaf = own.length() > rowPath.length() ? own.substring(rowPath.length() + 1).replace('/', '.') : own;
      String parentPath = rows.peek().outerPath;
      // A name the outer values already fill is taken from the path below the outer row instead,
      // so the two do not mix.
      if (parentPath != null && !rows.peek().row.getValues(leaf).isEmpty()) {
        leaf = own.substring(parentPath.length() + 1).replace('/', '.');
      }
      // nameMap renames only after the clash test. A JSON null is stored as null.
      rows.peek().row.addValue(nameMap.getOrDefault(leaf, leaf), token == JsonToken.VALUE_NULL ? null : parser.getValueAsString());
    }
  }

  private void emit(Row row) throws HttpException {
    if (listener != null) {
      // The config must be an RssOperations. The row is the session's current row only while onRow
      // runs.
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
    // Rows still open are dropped without being emitted.
    rows.clear();
    pathStack.clear();
  }

  /**
   * a row being read: its path, its values and the depth it starts at; repeated once rows inside it repeat it,
   * the path of the row it repeats, and the rows inside it that wait for its end
   */
  private static class RowFrame {
    final String path;
    final Row row;
    final int depth;
    boolean repeated;
    final String outerPath;
    final List<Row> inner = new ArrayList<>();

    RowFrame(String path, Row row, int depth, String outerPath) {
      this.path = path;
      this.row = row;
      this.depth = depth;
      this.outerPath = outerPath;
    }
  }
}
