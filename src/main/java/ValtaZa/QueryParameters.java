package ValtaZa;

import java.util.ArrayList;

/**
 * The values given to a query, in order; a named value is also found by its name
 */
public class QueryParameters extends ArrayList<Parameter> {
    public boolean containsKey(String name) {
        return indexOf(name) >= 0;
    }

    public Object get(String name) {
        int index = indexOf(name);
        return index < 0 ? null : get(index).getValue();
    }

    public void put(String name, Object value) {
        int index = indexOf(name);
        if (index < 0) {
            add(new Parameter(name, value));
        } else {
            set(index, new Parameter(name, value));
        }
    }

    private int indexOf(String name) {
        for (int i = 0; i < size(); i++) {
            if (name.equalsIgnoreCase(get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
