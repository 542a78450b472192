package ValtaZa;

/**
 * A column of a metadata table: its name, size and java.sql.Types code
 */
public class TypeInfo
{
    public final String name;
    public final int size;
    public final int type;

    public TypeInfo(String name, int size, int type)
    {
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
