package ValtaZa;

/**
 * A table a query names: [catalog.][schema.]name
 */
public class Schema
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private QueryParameters arguments = new QueryParameters();
    private SelectQuery select;

    private Schema(String catalog, String schema, String name, String alias)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    public static Schema of(String catalog, String schema, String name)
    {
        return new Schema(catalog, schema, name, null);
    }

    public static Schema named(String name)
    {
        return new Schema(null, null, name, null);
    }

    public String getCatalog()
    {
        return catalog;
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
     * catalog.schema.name, leaving out the parts not set
     */
    public String getFullName()
    {
        return String.join(".", getParts());
    }

    /**
     * the parts of the name that are set, catalog first
     */
    public String[] getParts()
    {
        return java.util.Arrays.stream(new String[] {catalog, schema, name}).filter(p -> !ConfigUtil.isEmpty(p)).toArray(String[]::new);
    }

    public Schema getQualifiedName()
    {
        return this;
    }

    /**
     * the values an EXEC gives the procedure of this name
     */
    public QueryParameters getArguments()
    {
        return arguments;
    }

    void setArguments(QueryParameters arguments)
    {
        this.arguments = arguments;
    }

    /**
     * the SELECT that reads this table: its columns and limit; null for another statement
     */
    public SelectQuery getSelect()
    {
        return select;
    }

    void setSelect(SelectQuery select)
    {
        this.select = select;
    }

    /**
     * whether the query joins this table with others; the queries read here name one table
     */
    public boolean isJoined()
    {
        return false;
    }

    public boolean hasAlias()
    {
        return !ConfigUtil.isEmpty(alias);
    }

    public static Builder builder(Schema schema)
    {
        return new Builder(schema);
    }

    /**
     * A copy of a table reference with another name or alias
     */
    public static class Builder
    {
        private final Schema from;
        private String name;
        private String alias;

        private Builder(Schema from)
        {
            this.from = from;
            this.name = from.name;
            this.alias = from.alias;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder alias(String alias)
        {
            this.alias = alias;
            return this;
        }

        public Schema build()
        {
            return new Schema(from.catalog, from.schema, name, alias);
        }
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
