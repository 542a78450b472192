/*
 * Lists the tables a SELECT reads, which here is just its FROM table; a null SELECT or one with no
 * FROM gives an empty list.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables a SELECT reads
 */
public class TableCollector
{
    public static List<Schema> collect(SelectQuery select)
    {
        List<Schema> tables = new ArrayList<>();
        if (select != null && select.getFrom() != null)
        {
            tables.add(select.getFrom());
        }
        return tables;
    }
}
