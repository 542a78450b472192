package cdata.jdbc.databricks;

// Stand-in for the vendor's Databricks JDBC driver, which cannot be had, for tests only: it takes
// jdbc:databricks: URLs (Database=name, or the rest of the URL as the name) and runs their SQL on the
// in-memory H2 database of that name. It does not register itself: DriverManager reaches it through a shim.

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DatabricksDriver implements Driver {
  private static final String PREFIX = "jdbc:databricks:";

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String name = url.substring(PREFIX.length());
    for (String part : name.split(";")) {
      if (part.toLowerCase().startsWith("database=")) {
        name = part.substring(9);
      }
    }
    return new org.h2.Driver().connect("jdbc:h2:mem:" + name.replaceAll("[^A-Za-z0-9_]", "_") + ";DB_CLOSE_DELAY=-1", new Properties());
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
