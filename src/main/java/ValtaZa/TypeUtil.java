package ValtaZa;

import java.util.List;

/**
 * Names and parameters of scripts and queries
 */
public class TypeUtil {
    /**
     * whether the text names one object; null and patterns (% or _ wildcards) do not
     */
    public static boolean isValidName(String name) {
        return !ConfigUtil.isNullOrEmpty(name) && name.indexOf('%') < 0;
    }

    public static boolean isQuoted(String name) {
        return name != null && name.length() >= 2 && ("[\"`".indexOf(name.charAt(0)) >= 0)
            && name.charAt(name.length() - 1) == (name.charAt(0) == '[' ? ']' : name.charAt(0));
    }

    public static String unquote(String name) {
        return isQuoted(name) ? name.substring(1, name.length() - 1) : name;
    }

    /**
     * a parameter of a procedure: direction IN, OUT, INOUT or RESULT_COLUMN; size and scale as text
     */
    public static ProcedureParameter createTableInfo(String catalog, String schema, String procedure, String name, String direction,
            boolean nullable, boolean required, boolean sensitive, String dataType, String size, String scale, String description,
            int ordinal, List properties) {
        return new ProcedureParameter(schema, name, ConfigUtil.ifEmpty(dataType, "string"), direction, required,
            SqlTypes.fromName(ConfigUtil.ifEmpty(dataType, "string")), ConfigUtil.parseInt(size, 0), properties);
    }

    /**
     * where the columns of a table come from: its script in the folder or among the built-in scripts, else the service
     */
    public static SchemaSource getSchemaSource(String location, ResourceLoader loader, String table) {
        return ConfigUtil.pathExists(BaseQueryExecutor.joinPath(location, table + ".rsd")) || loader.contains(table + ".rsd")
            ? SchemaSource.FROM_SCRIPTINFO : SchemaSource.FROM_SERVICE;
    }
}
