/*
 * Implements java.sql.Driver by loading the named class by reflection when a call first needs it,
 * then forwarding each call to that one instance. The lookup is synchronized, so concurrent first
 * calls create a single instance. Subclasses supply the DriverHandle methods.
 */
package ValtaZa;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A java.sql.Driver that loads the named driver class on first use and hands each call to an instance of it
 */
public abstract class DriverShim implements Driver, DriverHandle {
  private final String className;
  private Driver driver;

  protected DriverShim(String className) {
    this.className = className;
  }

  /**
   * A missing class, a class without a public no-argument constructor, a linkage error or a class
   * that is not a Driver becomes an SQLException. driver then stays null, so the next call tries
   * again.
   */
  private synchronized Driver driver() throws SQLException {
    if (driver == null) {
      try {
        driver = (Driver) Class.forName(className).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
        throw new SQLException("Cannot load the JDBC driver " + className + ": " + e, e);
      }
    }
    return driver;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    return driver().connect(url, info);
  }

  public boolean acceptsURL(String url) throws SQLException {
    return driver().acceptsURL(url);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return driver().getPropertyInfo(url, info);
  }

  /**
   * The Driver methods that cannot throw SQLException report a failed load as version 0 or as not
   * compliant.
   */
  public int getMajorVersion() {
    try {
      return driver().getMajorVersion();
    } catch (SQLException e) {
      return 0;
    }
  }

  public int getMinorVersion() {
    try {
      return driver().getMinorVersion();
    } catch (SQLException e) {
      return 0;
    }
  }

  public boolean jdbcCompliant() {
    try {
      return driver().jdbcCompliant();
    } catch (SQLException e) {
      return false;
    }
  }

  /**
   * getParentLogger may throw only SQLFeatureNotSupportedException, so a load failure is rethrown
   * as one with the same message.
   */
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    try {
      return driver().getParentLogger();
    } catch (SQLException e) {
      throw new SQLFeatureNotSupportedException(e.getMessage());
    }
  }
}
