package ValtaZa;

/**
 * Reads the values of the table's columns from an item, by column name
 */
public class ColumnRecordReader implements RecordReader {
    private final ColumnMeta[] columns;

    public ColumnRecordReader(String table, ColumnMeta[] columns) {
        this.columns = columns;
    }

    @Override
    public ProfileSettings read(ProfileSettings item) {
        ProfileSettings row = new ProfileSettings();
        for (ColumnMeta column : columns) {
            row.setValue(column.getName(), item.getValue(column.getName()));
        }
        return row;
    }
}
