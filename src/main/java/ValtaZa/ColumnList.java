package ValtaZa;

import java.util.ArrayList;

/**
 * The columns a query selects
 */
public class ColumnList extends ArrayList<ColumnRef>
{
}
