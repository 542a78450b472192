package ValtaZa;

/**
 * How the columns of a formula query's result come from the columns its source gave: by name, through the formulas
 */
public class ColumnMapping
{
    final NodeList<DbObject> columns;
    final ColumnMeta[] resultColumns;
    private final ColumnMeta[] sourceColumns;

    public ColumnMapping(NodeList<DbObject> columns, NodeList<DbObject> sourceSelect, ColumnMeta[] resultColumns, ColumnMeta[] sourceColumns)
    {
        this.columns = columns;
        this.resultColumns = resultColumns;
        this.sourceColumns = sourceColumns;
    }

    /**
     * the position of the source column of the name, case ignored; -1 when the source gave none
     */
    int indexOf(String name)
    {
        for (int i = 0; i < sourceColumns.length; i++)
        {
            if (sourceColumns[i].getName().equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }
}
