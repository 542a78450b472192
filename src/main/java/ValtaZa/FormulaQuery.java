package ValtaZa;

/**
 * A SELECT that calls a formula function (JSON_EXTRACT, XML_EXTRACT …), computed on the rows the source gives
 */
public class FormulaQuery extends ViewBase
{
    public FormulaQuery()
    {
        super(null);
    }

    static boolean isFormula(SelectQuery select)
    {
        for (DbObject column : select.getColumns())
        {
            if (column instanceof FunctionCall && ConfigUtil.inArray(CacheQueryStatement.FUNCTION_NAMES, column.getName(), true))
            {
                return true;
            }
        }
        return false;
    }
}
