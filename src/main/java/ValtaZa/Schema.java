package ValtaZa;

/**
 * A table a query names: [catalog.][schema.]name
 */
public class Schema
{
    private final String schema;
    private final String name;

    private Schema(String catalog, String schema, String name)
    {
        this.schema = schema;
        this.name = name;
    }

    public static Schema of(String catalog, String schema, String name)
    {
        return new Schema(catalog, schema, name);
    }

    public static Schema named(String name)
    {
        return new Schema(null, null, name);
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    /**
     * the name between the quote characters, a quote in it doubled
     */
    public String quotedName(char quote)
    {
        return quote + name.replace(String.valueOf(quote), String.valueOf(quote) + quote) + quote;
    }

    /**
     * the table as the FROM of a query
     */
    public Schema toSource()
    {
        return this;
    }
}
