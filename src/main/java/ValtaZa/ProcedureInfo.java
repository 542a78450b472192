/*
 * Holds a stored procedure's name, data type and comment, all set once at construction.
 */
package ValtaZa;

/**
 * A stored procedure
 */
public class ProcedureInfo
{
    private final String name;
    private final String dataType;
    private final String comment;

    public ProcedureInfo(String name, String dataType, String comment)
    {
        this.name = name;
        this.dataType = dataType;
        this.comment = comment;
    }

    /**
     * a listed procedure or function, known by its name and description
     */
    public ProcedureInfo(String catalog, String schema, String name, String type, boolean hidden, String comment, java.util.List properties)
    {
        // Only name and comment are kept; the data type becomes empty, and catalog, schema, type,
        // hidden flag and properties are dropped.
        this(name, "", comment);
    }

    public String getName()
    {
        return name;
    }

    public String getDataType()
    {
        return dataType;
    }

    public String getComment()
    {
        return comment;
    }
}
