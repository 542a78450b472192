package ValtaZa;

public class NameMapper
{
    /**
     * the view name of a system schema, else the name itself
     */
    public static String map(String schema)
    {
        return SchemaNames.VIEWS.getOrDefault(schema.toLowerCase(), schema);
    }
}
