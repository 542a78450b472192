/*
 * Immutable holder bundling a catalog, input and output types, column elements and a name, all
 * fixed at construction.
 */
package ValtaZa;

public class QueryContext
{
  private final Catalog catalog;
  private final DbObject inputType;
  private final DbObject outputType;
  private final Element[] columns;
  private final String name;

  public QueryContext(Catalog catalog, DbObject inputType, DbObject outputType, Element[] columns, String name)
  {
    this.catalog = catalog;
    this.inputType = inputType;
    this.outputType = outputType;
    this.columns = columns;
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  public Catalog getCatalog() {
    return this.catalog;
  }

  public DbObject getInputType() {
    return this.inputType;
  }

  public DbObject getOutputType() {
    return this.outputType;
  }

  /**
   * Returns the stored array itself, not a copy, so changes to its elements are seen by every user
   * of this context.
   */
  public Element[] getColumns()
  {
    return this.columns;
  }
}
