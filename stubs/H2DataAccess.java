package ValtaZa;

// Stand-in for the query access a host hands a script query, for tests only: it writes the parsed, bound
// statement back as SQL text and runs it over JDBC on an in-memory H2 database (com.h2database:h2).

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class H2DataAccess implements DataAccess {
  private final Connection connection;

  public H2DataAccess(String database) throws SQLException {
    connection = DriverManager.getConnection("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
  }

  public Connection getConnection() {
    return connection;
  }

  public DataAccess getDelegate() {
    return null;
  }

  static class Prepared implements PreparedQuery {
    final String sql;

    Prepared(String sql) {
      this.sql = sql;
    }

    public void close() {
    }
  }

  public PreparedQuery prepare(QueryRequest request) throws Exception {
    return new Prepared(Formatter.create(null).append(request.getQuery().getStatement().getCommand()).getText());
  }

  public ResultCursor execute(PreparedQuery query, QueryParameters parameters, int flags) throws Exception {
    Statement statement = connection.createStatement();
    ResultSet rows = statement.executeQuery(((Prepared) query).sql);
    ResultSetMetaData meta = rows.getMetaData();
    ColumnMeta[] columns = new ColumnMeta[meta.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      String table = meta.getTableName(i + 1);
      Set<String> keys = new HashSet<>();
      try (ResultSet pk = connection.getMetaData().getPrimaryKeys(null, meta.getSchemaName(i + 1), table)) {
        while (pk.next()) {
          keys.add(pk.getString("COLUMN_NAME"));
        }
      }
      columns[i] = new ColumnMeta();
      columns[i].setValue("ColumnName", meta.getColumnName(i + 1));
      columns[i].setValue("ColumnLabel", meta.getColumnLabel(i + 1));
      columns[i].setValue("TableName", table);
      columns[i].setValue("DataTypeName", java.sql.JDBCType.valueOf(meta.getColumnType(i + 1)).getName());
      columns[i].setValue("ColumnSize", String.valueOf(meta.getColumnDisplaySize(i + 1)));
      columns[i].setValue("IsKey", String.valueOf(keys.contains(meta.getColumnName(i + 1))));
    }
    return new ResultCursor() {
      public void setListener(CursorListener listener) {
      }

      public ColumnMeta[] getColumns() {
        return columns;
      }

      public boolean next() throws SQLException {
        return rows.next();
      }

      public Object getValue(int column, int sqlType) throws SQLException {
        return rows.getObject(column + 1);
      }

      public void close() throws SQLException {
        statement.close();
      }
    };
  }
}
