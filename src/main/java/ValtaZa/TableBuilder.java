/*
 * Builds the columns of a result from the items a script describes, using the connection's type
 * mapper for size, precision and scale. buildTable then narrows those columns to what a target's
 * SELECT lists. buildTableFromDef returns a SELECT * on the table name, ready to be parsed.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a result from the columns a script describes
 */
public class TableBuilder {
    /**
     * a column each description item: info:name, info:datatype, info:columnsize, info:iskey …
     */
    public static ColumnMeta[] buildColumns(Context settings, String table, List headers) throws ConfigException {
        // The array has one column per description item, and the item's index becomes the column's
        // position.
        ColumnMeta[] columns = new ColumnMeta[headers.size()];
        for (int i = 0; i < columns.length; i++) {
            ProfileSettings item = (ProfileSettings) headers.get(i);
            // An item with no datatype is treated as "string", which SqlTypes.fromName maps to
            // VARCHAR.
            String dataType = ConfigUtil.ifEmpty(item.getValue("info:datatype"), "string");
            boolean key = ConfigUtil.toBoolean(item.getValue("info:iskey"), false);
            // A missing or non-numeric columnsize gives -1 before the type mapper resolves the
            // size.
            ColumnType type = settings.getTypeMapper().resolveType(SqlTypes.fromName(dataType), ConfigUtil.parseInt(item.getValue("info:columnsize"), -1),
                item.getValue("info:precision"), item.getValue("info:scale"), key);
            // isnullable defaults to the opposite of iskey, so a key column is not nullable unless
            // the item says otherwise.
            columns[i] = new ColumnMeta(i, settings.getCatalog(), settings.getSchema(), table, item.getValue("info:name"), SqlTypes.fromName(dataType),
                SqlTypes.fromName(dataType), type.columnSize, type.precision, type.scale, false, false, false,
                ConfigUtil.toBoolean(item.getValue("info:isnullable"), !key), ConfigUtil.toBoolean(item.getValue("info:isreadonly"), false), key, false,
                item.getValue("info:description"), item.getValue("info:references"), null);
        }
        return columns;
    }

    /**
     * the columns the target's SELECT lists, in its order and labelled by its aliases (* for all), and its limit
     */
    public static RecordSet buildTable(ColumnMeta[] columns, Schema table, boolean dynamic, Schema target) {
        SelectQuery select = target == null ? null : target.getSelect();
        // Without a target or a SELECT on it, every described column is returned in described
        // order.
        if (select == null) {
            return new RecordSet(table.getName(), columns, dynamic);
        }
        List<ColumnMeta> picked = new ArrayList<>();
        // Columns follow the order of the SELECT list. A * item adds every column, so "SELECT *,
        // a" lists a twice, and an item that names no described column adds nothing.
        for (DbObject item : select.getColumns()) {
            for (ColumnMeta column : columns) {
                if (item.getName().equals("*")) {
                    picked.add(column);
                } else if (item.getName().equalsIgnoreCase(column.getName())) {
                    // The matched column's values are copied into a new ColumnMeta, so setting its
                    // label leaves the described column unchanged.
                    ColumnMeta labelled = new ColumnMeta();
                    for (String name : column.getKeys()) {
                        labelled.setValue(name, column.getValue(name));
                    }
                    labelled.setValue("ColumnLabel", ((ColumnRef) item).getAlias());
                    picked.add(labelled);
                }
            }
        }
        RecordSet picks = new RecordSet(table.getName(), picked.toArray(new ColumnMeta[0]), dynamic);
        // The SELECT's limit is carried on the returned record set.
        picks.setLimit(select.getLimit());
        return picks;
    }

    /**
     * SELECT of the table's fields, when a definition gives them
     */
    public static SqlStatement buildTableFromDef(FieldGroup fields, String table, boolean dynamic, Schema target) throws HttpException {
        // The brackets make the tokenizer read the table name as one WORD even when it holds
        // spaces or dots; fields, dynamic and target play no part in the result.
        return SqlStatement.parse("SELECT * FROM [" + table + "]");
    }
}
