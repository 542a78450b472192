package ValtaZa;

import java.util.List;

/**
 * What the last statement of a connection did: its table, operation, metadata items and the rows it changed
 */
public class SchemaRecorder {
    private Schema table;
    private String operation;
    private List<ProfileSettings> items;
    private int affectedRows;

    public void record(Schema table, String operation, List<ProfileSettings> items, int affectedRows) {
        this.table = table;
        this.operation = operation;
        this.items = items;
        this.affectedRows = affectedRows;
    }

    public Schema getTable() {
        return table;
    }

    public String getOperation() {
        return operation;
    }

    public List<ProfileSettings> getItems() {
        return items;
    }
}
