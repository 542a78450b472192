package ValtaZa;

/**
 * The columns a query selects: ColumnRefs, and FunctionCalls of columns
 */
public class ColumnList extends NodeList<DbObject>
{
}
