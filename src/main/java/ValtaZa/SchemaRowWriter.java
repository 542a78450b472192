package ValtaZa;

/**
 * Takes metadata rows field by field: setField sets a field of the row being written, writeRow ends it;
 * getObject("connection") is the Context the rows are about
 */
public interface SchemaRowWriter {
    Object getObject(String name);

    void setField(String name, String value) throws ConfigException;

    void writeRow() throws ConfigException;
}
