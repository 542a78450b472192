/*
 * A DriverShim bound to one fixed JDBC driver class name, which both constructors,
 * getDriverClassName and copy all use.
 */
package ValtaZa;

class DatabricksDriverShim extends DriverShim {

  public DatabricksDriverShim() {
    super("cdata.jdbc.databricks.DatabricksDriver");
  }

  /**
   * The name argument is ignored; the fixed class name is always passed up.
   */
  public DatabricksDriverShim(String name) {
    super("cdata.jdbc.databricks.DatabricksDriver");
  }

  @Override
  public String getDriverClassName() {
    return "cdata.jdbc.databricks.DatabricksDriver";
  }

  @Override
  public DriverHandle copy() {
    return new DatabricksDriverShim("cdata.jdbc.databricks.DatabricksDriver");
  }

  @Override
  public String getDescription() {
    return "";
  }
}
