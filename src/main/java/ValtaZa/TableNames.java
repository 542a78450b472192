/*
 * Splits a qualified table name at its last dot: "dbo.orders" gives schema "dbo" and name
 * "orders", and "a.b.c" gives schema "a.b" and name "c".
 */
package ValtaZa;

/**
 * The parts of a qualified table name schema.name
 */
public class TableNames
{
    public static String getSchemaPart(String qualifiedName) throws ConfigException
    {
        return part(qualifiedName, true);
    }

    public static String getNamePart(String qualifiedName) throws ConfigException
    {
        return part(qualifiedName, false);
    }

    private static String part(String qualifiedName, boolean schema) throws ConfigException
    {
        int dot = qualifiedName.lastIndexOf('.');
        // With no dot the schema part is "", and with a trailing dot the name part is "", so
        // either case fails with the error below.
        String part = schema ? (dot < 0 ? "" : qualifiedName.substring(0, dot)) : qualifiedName.substring(dot + 1);
        if (part.isEmpty())
        {
            throw ErrorFactory.error("The table name {0} needs a schema and a name.", qualifiedName);
        }
        return part;
    }
}
