package ValtaZa;

/**
 * The flags of a statement run: SCHEMA_ONLY asks for the columns of the result without its rows
 */
public class ExecuteFlags {
    public static final int SCHEMA_ONLY = 1;

    public static boolean isSchemaOnly(int flags) {
        return (flags & SCHEMA_ONLY) != 0;
    }
}
