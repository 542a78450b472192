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
            if (column instanceof FunctionCall && ConfigUtil.indexOf(CacheQueryStatement.FUNCTION_NAMES, column.getName()) >= 0)
            {
                return true;
            }
        }
        return false;
    }
}
