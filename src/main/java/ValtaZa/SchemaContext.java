/*
 * Answers SELECT queries over two virtual tables, ROUTINES and STATISTICS, whose columns are fixed
 * VARCHAR lists. execute builds the whole table through RoutineListBuilder or IndexMetadataResult,
 * copies each row into a ResultRow keyed by column name, keeps the rows the WHERE accepts and
 * projects the selected columns under their aliases into a list result. The catalog methods report
 * those two tables and no views, procedures or parameters. The builders read schemas and transport
 * from this object, and SchemaTableBuilder copies transport in its constructor, so it must be set
 * before execute.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA over a database's schemas: ROUTINES and STATISTICS, queried with SELECT; failures to
 * read a schema are logged to the transport
 */
public class SchemaContext implements QueryExecutor
{
    static final String[] ROUTINES = {"SPECIFIC_NAME", "ROUTINE_CATALOG", "ROUTINE_SCHEMA", "ROUTINE_NAME", "ROUTINE_TYPE", "DATA_TYPE",
        "ROUTINE_BODY", "ROUTINE_DEFINITION", "PARAMETER_STYLE", "IS_DETERMINISTIC", "SQL_DATA_ACCESS", "SECURITY_TYPE", "SQL_MODE",
        "ROUTINE_COMMENT", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION", "DATABASE_COLLATION"};
    static final String[] STATISTICS = {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "INDEX_SCHEMA", "INDEX_NAME",
        "SEQ_IN_INDEX", "ORDINAL_POSITION", "KEY_SEQ"};

    public final List<SchemaEntry> schemas = new ArrayList<>();
    public RequestTransport transport;

    /**
     * Each name becomes a column whose DataTypeName is VARCHAR.
     */
    static ColumnMeta[] columns(String... names)
    {
        ColumnMeta[] columns = new ColumnMeta[names.length];
        for (int i = 0; i < names.length; i++)
        {
            columns[i] = new ColumnMeta();
            columns[i].setValue("ColumnName", names[i]);
            columns[i].setValue("DataTypeName", "VARCHAR");
        }
        return columns;
    }

    /**
     * SELECT columns [AS alias] FROM [INFORMATION_SCHEMA.]ROUTINES or STATISTICS [WHERE …]
     */
    public ResultSetSource execute(SqlStatement statement, Object parameters, int flags) throws Exception
    {
        SelectQuery query = (SelectQuery) statement.getCommand();
        String table = query.getFrom().getName();
        // getColumns rejects every other table name, so only ROUTINES or STATISTICS reach the
        // builder choice below.
        ColumnMeta[] all = getColumns(null, null, table);
        ResultSetSource source = ConfigUtil.equalsIgnoreCase(table, "ROUTINES") ? new RoutineListBuilder(this, all).buildResult()
            : new IndexMetadataResult(this, all).buildResult();
        List<String> names = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        // "*" expands to every column under its own name, and any other item adds one column with
        // its alias: SELECT ROUTINE_NAME AS n, * FROM ROUTINES gives 18 entries, n first, then the
        // 17 ROUTINES columns.
        for (DbObject item : query.getColumns())
        {
            ColumnRef column = (ColumnRef) item;
            for (ColumnMeta c : column.getName().equals("*") ? all : new ColumnMeta[] {null})
            {
                names.add(c == null ? column.getName() : c.getName());
                aliases.add(c == null ? column.getAlias() : c.getName());
            }
        }
        List<ProfileSettings> rows = new ArrayList<>();
        while (source.next())
        {
            ProfileSettings row = new ResultRow();
            // Values are read by position and keyed by all[i], so the builder's cursor must return
            // its columns in the order of the arrays above.
            for (int i = 0; i < all.length; i++)
            {
                row.setValue(all[i].getName(), source.getStringAt(i));
            }
            // The WHERE is tested against the full row, so it may name columns that were not
            // selected; matchesRow is given ROUTINE_NAME or TABLE_NAME as the name column of the
            // table.
            if (FilterUtil.matchesRow(query.getWhere(), row, ConfigUtil.equalsIgnoreCase(table, "ROUTINES") ? "ROUTINE_NAME" : "TABLE_NAME"))
            {
                ProfileSettings aliased = new ResultRow();
                for (int i = 0; i < names.size(); i++)
                {
                    aliased.setValue(aliases.get(i), row.getValue(names.get(i)));
                }
                rows.add(aliased);
            }
        }
        // The result's columns are named by the aliases, every one VARCHAR.
        return new ListResultSetSource(columns(aliases.toArray(new String[0])), rows, null);
    }

    public TableInfo[] getTables(String catalog, String schema, String table)
    {
        // Returns the same two tables whatever the arguments.
        return new TableInfo[] {new TableInfo(null, "INFORMATION_SCHEMA", "ROUTINES", "TABLE"), new TableInfo(null, "INFORMATION_SCHEMA", "STATISTICS", "TABLE")};
    }

    public TableInfo[] getViews(String catalog, String schema, String view)
    {
        return new TableInfo[0];
    }

    /**
     * Table names match ignoring case; any other name raises an invalid-object error.
     */
    public ColumnMeta[] getColumns(String catalog, String schema, String table) throws ConfigException
    {
        if (ConfigUtil.equalsIgnoreCase(table, "ROUTINES") || ConfigUtil.equalsIgnoreCase(table, "STATISTICS"))
        {
            return columns(ConfigUtil.equalsIgnoreCase(table, "ROUTINES") ? ROUTINES : STATISTICS);
        }
        throw ErrorFactory.error("Invalid object name '{0}'.", table);
    }

    public ProcedureInfo[] getProcedures(String catalog, String schema)
    {
        return new ProcedureInfo[0];
    }

    public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure)
    {
        return new ProcedureParameter[0];
    }
}
