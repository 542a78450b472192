package ValtaZa;

/**
 * The options of a source of rows, by name
 */
public class SourceOptions extends ProfileSettings {
    public SourceOptions(Context connection, Schema table, ColumnMeta[] columns) {
    }

    public void set(String name, String value) {
        setValue(name, value);
    }
}
