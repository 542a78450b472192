package ValtaZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the values of a record as name, value, name, value …, leaving out the names excluded
 */
public class FieldCollector {
    private final List<String> excluded;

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
}
