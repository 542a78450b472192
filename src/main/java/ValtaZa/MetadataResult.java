/*
 * Holds the database name, column descriptors and rows of a metadata result. The second
 * constructor drains a cursor into the rows, storing each value as a string under its column's
 * source name.
 */
package ValtaZa;

import java.util.List;
import java.util.Vector;

/**
 * Metadata rows of a database, keyed by the source columns of its columns (a cursor's values in column order)
 */
public class MetadataResult implements QueryResult
{
    private final String database;
    private final ColumnDescriptor[] columns;
    private final Vector<ProfileSettings> rows;

    public MetadataResult(String database, ColumnDescriptor[] columns, Vector rows)
    {
        this.database = database;
        this.columns = columns;
        this.rows = rows;
    }

    public MetadataResult(String database, ColumnDescriptor[] columns, ResultSetSource source) throws HttpException
    {
        // Delegates with an empty Vector, so rows is the same list that the loop below fills.
        this(database, columns, new Vector<ProfileSettings>());
        try
        {
            while (source.next())
            {
                ProfileSettings row = new ResultRow();
                for (int i = 0; i < columns.length; i++)
                {
                    Object value = source.getObject(i);
                    // A null stays null; any other value is kept as its toString text, e.g. an
                    // Integer 5 becomes "5".
                    row.setValue(columns[i].getSourceColumn(), value == null ? null : value.toString());
                }
                rows.add(row);
            }
            source.close();
        }
        catch (HttpException e)
        {
            // An HttpException passes through unchanged; any other exception is wrapped by
            // ErrorFactory.wrap.
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.wrap(e);
        }
    }

    public String getDatabase()
    {
        return database;
    }

    public ColumnDescriptor[] getColumns()
    {
        return columns;
    }

    public List<ProfileSettings> getRows()
    {
        return rows;
    }
}
