package ValtaZa;

/**
 * A parameter of a stored procedure: its name, type and direction (IN, OUT, INOUT)
 */
public class ProcedureParameter
{
    public final String name;
    public final String type;
    public final String direction;

    public ProcedureParameter(String name, String type, String direction)
    {
        this.name = name;
        this.type = type;
        this.direction = direction;
    }
}
