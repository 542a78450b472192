package ValtaZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Collects the values of a record as name, value, name, value …, leaving out the names excluded; or, field by field,
 * samples of values, each field taking the narrowest type of its samples (bool, int, long, decimal, date, datetime,
 * time, else string)
 */
public class FieldCollector {
    private final List<String> excluded;
    private final Hashtable<String, FieldInfo> fields = new Hashtable<>();
    private final TypeDetector detector = new TypeDetector(new TypeDetectionOptions());
    private String[] names;

    public FieldCollector() {
        this(null);
    }

    public FieldCollector(String[] excluded) {
        this.excluded = excluded == null ? new ArrayList<>() : Arrays.asList(excluded);
    }

    public List<String> collect(ProfileSettings record) {
        List<String> fields = new ArrayList<>();
        for (String name : record.getKeys()) {
            if (record.getValue(name) != null && excluded.stream().noneMatch(name::equalsIgnoreCase)) {
                fields.add(name);
                fields.add(record.getValue(name));
            }
        }
        return fields;
    }

    public void addValue(String name, String value) {
        field(name);
        detector.addSample(name, value);
    }

    /**
     * gives the field the type, whatever its samples
     */
    public void addType(String name, String type) {
        field(name).type = type;
    }

    private FieldInfo field(String name) {
        if (!fields.containsKey(name)) {
            fields.put(name, new FieldInfo(name, detector));
            names = null;
        }
        return fields.get(name);
    }

    /**
     * the fields by name
     */
    public Hashtable getFieldMap() {
        return fields;
    }

    /**
     * the names of the fields; the same array until a field is added, so that it may be sorted in place
     */
    public String[] getFieldNames() {
        if (names == null) {
            names = fields.keySet().toArray(new String[0]);
        }
        return names;
    }
}
