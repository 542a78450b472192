package ValtaZa;

import java.util.Hashtable;

/**
 * Readies a formula query for its source: a copy of it whose columns may be changed
 */
public class FormulaRewriter
{
    public static ParsedQuery rewrite(ParsedQuery query, Hashtable<String, TableSchema> schemas, Object options)
    {
        return (ParsedQuery) query.clone();
    }
}
