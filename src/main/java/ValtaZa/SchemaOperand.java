package ValtaZa;

/**
 * Gives the tables a query reads a catalog and schema
 */
public class SchemaOperand
{
    private int mode;
    private String catalog;
    private String schema;

    /**
     * which tables: the bits 1 those with no schema, 2 those with one, 4 the formula's own; 7 all
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setCatalog(String catalog)
    {
        this.catalog = catalog;
    }

    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    public void applyTo(ParsedQuery query)
    {
        Schema from = query.getSelect().getFrom();
        if ((mode & (from.getSchema() == null ? 1 : 2)) != 0)
        {
            query.getSelect().setFrom(Schema.of(catalog, schema, from.getName()));
        }
    }
}
