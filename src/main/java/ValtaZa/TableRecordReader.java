package ValtaZa;

import java.util.Hashtable;

/**
 * Reads every value of an item as a row of a table that takes its columns from the rows
 */
public class TableRecordReader implements RecordReader {
    public TableRecordReader(Context settings, RecordSet table, Hashtable definitions, boolean returnsReference) {
    }

    @Override
    public ProfileSettings read(ProfileSettings item) {
        // The item itself is returned, not a copy, so changes to the row change the item.
        return item;
    }
}
