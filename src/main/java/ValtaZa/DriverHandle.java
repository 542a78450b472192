package ValtaZa;

/**
 * A JDBC driver known by the name of its class
 */
public interface DriverHandle {
  String getDriverClassName();

  DriverHandle copy();

  String getDescription();
}
