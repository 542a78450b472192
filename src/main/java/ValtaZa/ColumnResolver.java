package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a SELECT's result: a column of the table as the table has it, a function's as text, each named as
 * the result names it
 */
public class ColumnResolver
{
    private final Context connection;
    private final SelectQuery select;

    public ColumnResolver(Context connection, SelectQuery select)
    {
        this.connection = connection;
        this.select = select;
    }

    public List<ColumnMeta> resolve() throws Exception
    {
        ColumnCatalog table = connection.findColumns(select.getFrom().getCatalog(), select.getFrom().getSchema(), select.getFrom().getName());
        List<ColumnMeta> columns = new ArrayList<>();
        for (DbObject item : select.getColumns())
        {
            ColumnRef column = (ColumnRef) item;
            ColumnMeta source = column instanceof FunctionCall ? null : table.find(column.getName());
            int sqlType = source == null ? java.sql.Types.VARCHAR : source.getType();
            columns.add(new ColumnMeta(columns.size(), connection.getCatalog(), connection.getSchema(), select.getFrom().getName(), column.getAlias(),
                sqlType, sqlType, source == null ? 2000 : source.getLength(), source == null ? 0 : source.getPrecision(), source == null ? 0 : source.getScale(),
                false, false, false, true, true, false, false, null, null, null));
        }
        return columns;
    }
}
