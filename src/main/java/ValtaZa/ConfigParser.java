package ValtaZa;

import java.util.List;
import java.util.Vector;

/**
 * Reads settings out of connection strings, query criteria and the objects of a script operation
 */
public class ConfigParser {
  /**
   * adds the "name=value;..." pairs of the connection's Other setting that the settings lack
   */
  public static void parse(ProfileSettings settings, Config config) {
    String other = config.getValue("Other");
    if (!ConfigUtil.isEmpty(other)) {
      Vector<String> keys = new Vector<>();
      Vector<String> values = new Vector<>();
      ConfigUtil.parseKeyValues(other, keys, values);
      for (int i = 0; i < keys.size(); i++) {
        if (ConfigUtil.isEmpty(settings.getValue(keys.get(i)))) {
          settings.setValue(keys.get(i), values.get(i));
        }
      }
    }
  }

  /**
   * the values the criteria compare the column with
   */
  public static void collectValues(Element criteria, List<String> values, String column) {
    String value = findValue(criteria, column);
    if (value != null) {
      values.add(value);
    }
  }

  /**
   * the value the criteria compare the column with; none of the criteria nodes here names a column
   */
  public static String findValue(Element criteria, String column) {
    return null;
  }

  /**
   * replaces each @name of the query with its value from the parameters (the default's when it has none),
   * as a string literal or NULL
   */
  public static void bindParameters(ParsedQuery query, QueryParameters parameters, EvalResult defaultValue) throws HttpException {
    SqlTokenizer tokens = new SqlTokenizer(query.getText());
    StringBuilder text = new StringBuilder();
    int from = 0;
    for (SqlToken t = tokens.next(); !t.isEnd(); t = tokens.next()) {
      if (t.kind == SqlToken.PARAMETER) {
        String name = t.text.substring(1);
        Object value = parameters != null && parameters.containsKey(name) ? parameters.get(name) : defaultValue.getValue();
        text.append(query.getText(), from, tokens.getPosition() - t.text.length())
            .append(value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'");
        from = tokens.getPosition();
      }
    }
    query.setText(text.append(query.getText().substring(from)).toString());
  }

  /**
   * the objects a script operation sees
   */
  public static ConnectionConfig getScope(ConnectionConfig config) {
    return config;
  }

  public static Object getValue(ConnectionConfig scope, String name) {
    return scope.getObject(name);
  }

  public static void setValue(ConnectionConfig scope, String name, String value) throws HttpException {
    scope.setObject(name, value);
  }

  /**
   * the table of that name (ignoring case) among the files of the connection's URI folder whose extensions
   * IncludeFiles names (CSV, TXT and TAB when unset): a TABLE named as the file without its extension,
   * its other:uri the file
   */
  public static TableInfo getTableInfo(Context connection, String catalog, String schema, String table, boolean ignoreCase, boolean refresh) throws HttpException {
    ConnectionConfig config = new ConnectionConfigBuilder().build();
    config.setObject("connection", connection);
    ProfileSettings settings = new ProfileSettings();
    settings.setValue("IncludeFiles", ConfigUtil.ifEmpty(connection.getValue("IncludeFiles"), "CSV,TXT,TAB"));
    StorageUris.configureStorage(config, settings, connection);
    StorageLocation location = new StorageLocation(config, settings);
    StorageClient client = location.open();
    try {
      for (FileEntry file : client.list(new FileEntry(StorageUris.withTrailingSlash(location.getPath()), location.getFilter()))) {
        String name = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
        if (file.isFile() && ConfigUtil.textEquals(name, table, ignoreCase)) {
          TableInfo info = new TableInfo(catalog, schema, name, "TABLE");
          info.setProperty("other:uri", StorageUris.getRootUrl(location.getValue("URI")) + file.getPath());
          return info;
        }
      }
    } finally {
      client.close();
    }
    throw ErrorFactory.error("A table could not be found that matches {0}.", table);
  }

  public static String getOptions(SqlQuery query) throws HttpException {
    return query.getOptions();
  }
}
