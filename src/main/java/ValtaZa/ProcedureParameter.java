package ValtaZa;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter of a stored procedure: its name, type and direction (IN, OUT, INOUT, RESULT_COLUMN)
 */
public class ProcedureParameter
{
    public final String name;
    public final String type;
    public final String direction;
    private String schema;
    private boolean required;
    private int sqlType = java.sql.Types.VARCHAR;
    private int columnSize;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public ProcedureParameter(String name, String type, String direction)
    {
        this.name = name;
        this.type = type;
        this.direction = direction;
    }

    /**
     * a parameter a script or a sys_* listing declares; properties holds name, value, name, value …
     */
    public ProcedureParameter(String schema, String name, String type, String direction, boolean required, int sqlType, int columnSize, List properties)
    {
        this(name, type, direction);
        this.schema = schema;
        this.required = required;
        this.sqlType = sqlType;
        this.columnSize = columnSize;
        for (int i = 0; properties != null && i + 1 < properties.size(); i += 2)
        {
            this.properties.put(((String) properties.get(i)).toLowerCase(), (String) properties.get(i + 1));
        }
    }

    public String getName()
    {
        return name;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getProperty(String name)
    {
        return properties.get(name.toLowerCase());
    }

    public boolean isRequired()
    {
        return required;
    }

    /**
     * the JDBC column type: 1 IN, 2 INOUT, 3 a result column, 4 OUT, 5 the return value
     */
    public int getType()
    {
        switch (direction == null ? "" : direction.toUpperCase())
        {
            case "IN": return 1;
            case "INOUT": return 2;
            case "OUT": return 4;
            case "RETURN": return 5;
            default: return 3;
        }
    }

    /**
     * the java.sql.Types code of the parameter's data type
     */
    public int getSqlType()
    {
        return sqlType;
    }

    public int getColumnSize()
    {
        return columnSize;
    }
}
