/*
 * Fixed column lists for SHOW-style results, each column a ColumnDescriptor built from two names.
 * Most lists repeat one name for both parts through of, ROUTINES pairs a SHOW-style heading such
 * as Db with an INFORMATION_SCHEMA-style key such as ROUTINE_SCHEMA, and the static methods build
 * lists whose shape depends on their arguments.
 */
package ValtaZa;

/**
 * The columns of the SHOW results, named as their rows are keyed
 */
public class SchemaColumns
{
    public static final ColumnDescriptor[] CHARACTER_SETS = of("CHARSET", "DESCRIPTION", "DEFAULT_COLLATION", "MAXLEN");
    public static final ColumnDescriptor[] COLLATIONS = of("COLLATION", "CHARSET", "ID", "DEFAULT", "COMPILED", "SORTLEN");
    public static final ColumnDescriptor[] CREATE_TABLE = of("Table", "Create Table");
    public static final ColumnDescriptor[] INDEXES = of("TABLE", "NON_UNIQUE", "KEY_NAME", "SEQ_IN_INDEX", "COLUMN_NAME", "NULL", "INDEX_TYPE",
        "COMMENT", "INDEX_COMMENT");
    /**
     * Unlike the lists above, each descriptor here has two different names.
     */
    public static final ColumnDescriptor[] ROUTINES = {
        new ColumnDescriptor("Db", "ROUTINE_SCHEMA"), new ColumnDescriptor("Name", "ROUTINE_NAME"), new ColumnDescriptor("Type", "ROUTINE_TYPE"),
        new ColumnDescriptor("Security_type", "SECURITY_TYPE"), new ColumnDescriptor("Comment", "ROUTINE_COMMENT"),
        new ColumnDescriptor("character_set_client", "CHARACTER_SET_CLIENT"), new ColumnDescriptor("collation_connection", "COLLATION_CONNECTION"),
        new ColumnDescriptor("Database Collation", "DATABASE_COLLATION")};
    public static final ColumnDescriptor[] EVENTS = of("Db", "Name", "Definer", "Time zone", "Type", "Execute at", "Status");
    public static final ColumnDescriptor[] PLUGINS = of("Name", "Status", "Type", "License");
    public static final ColumnDescriptor[] TRIGGERS = of("Trigger", "Event", "Table", "Statement", "Timing");
    public static final ColumnDescriptor[] ENGINES = of("NAME", "ENGINE", "COMMENT");
    /**
     * VARIABLES and STATUS hold the same two columns but are separate arrays.
     */
    public static final ColumnDescriptor[] VARIABLES = of("VARIABLE_NAME", "VALUE");
    public static final ColumnDescriptor[] STATUS = of("VARIABLE_NAME", "VALUE");

    /**
     * Each name is used as both parts of its descriptor, and every call returns a new array in the
     * order given.
     */
    private static ColumnDescriptor[] of(String... names)
    {
        ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
        for (int i = 0; i < names.length; i++)
        {
            columns[i] = new ColumnDescriptor(names[i], names[i]);
        }
        return columns;
    }

    public static ColumnDescriptor[] showColumns(boolean full)
    {
        // The full form has 9 columns, adding COLLATION, PRIVILEGES and COMMENT to the 6 of the
        // short form.
        return full ? of("FIELD", "TYPE", "COLLATION", "NULL", "KEY", "DEFAULT", "EXTRA", "PRIVILEGES", "COMMENT")
            : of("FIELD", "TYPE", "NULL", "KEY", "DEFAULT", "EXTRA");
    }

    /**
     * the name column (read from source, shown as name) and, when full, TABLE_TYPE
     */
    public static ColumnDescriptor[] showTables(boolean full, String source, String name, String alias)
    {
        // The first column pairs alias with source; in the full form Table_type read from
        // TABLE_TYPE follows it as the second column.
        ColumnDescriptor column = new ColumnDescriptor(alias, source);
        return full ? new ColumnDescriptor[] {column, new ColumnDescriptor("Table_type", "TABLE_TYPE")} : new ColumnDescriptor[] {column};
    }

    public static ColumnDescriptor[] singleColumn(String name, String label, String source, int mode)
    {
        // One descriptor built from name and source.
        return new ColumnDescriptor[] {new ColumnDescriptor(name, source)};
    }

    /**
     * the columns of a cursor, by their names
     */
    public static ColumnDescriptor[] fromResult(ResultSetSource source, int mode) throws HttpException
    {
        // Columns keep the cursor's order, and each column's name is used as both parts. Any
        // exception while reading the columns, checked or not, is wrapped by ErrorFactory.wrap.
        try
        {
            ColumnMeta[] columns = source.getColumns();
            ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                descriptors[i] = new ColumnDescriptor(columns[i].getName(), columns[i].getName());
            }
            return descriptors;
        }
        catch (Exception e)
        {
            throw ErrorFactory.wrap(e);
        }
    }
}
