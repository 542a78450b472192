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
