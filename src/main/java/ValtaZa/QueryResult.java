package ValtaZa;

import java.util.List;

/**
 * The result of a command: its columns and rows, each row keyed by the column names
 */
public interface QueryResult
{
    ColumnDescriptor[] getColumns();

    List<ProfileSettings> getRows();
}
