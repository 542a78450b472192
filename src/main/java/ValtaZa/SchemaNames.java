package ValtaZa;

import java.util.Map;

/**
 * The system schemas shown as views, with their view names
 */
public class SchemaNames
{
    static final Map<String, String> VIEWS = Map.of("sys_lastresultinfo", "LastResultInfo");

    public static boolean isMapped(String schema)
    {
        return schema != null && VIEWS.containsKey(schema.toLowerCase());
    }
}
