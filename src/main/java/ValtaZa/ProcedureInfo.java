package ValtaZa;

/**
 * A stored procedure
 */
public class ProcedureInfo
{
    private final String name;
    private final String dataType;
    private final String comment;
    private String catalog;
    private String schema;
    private String type;
    private boolean hidden;
    private java.util.List properties;

    public ProcedureInfo(String name, String dataType, String comment)
    {
        this.name = name;
        this.dataType = dataType;
        this.comment = comment;
    }

    /**
     * a listed procedure or function; properties holds name, value, name, value …
     */
    public ProcedureInfo(String catalog, String schema, String name, String type, boolean hidden, String comment, java.util.List properties)
    {
        this(name, "", comment);
        this.catalog = catalog;
        this.schema = schema;
        this.type = type;
        this.hidden = hidden;
        this.properties = properties;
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
