/*
 * Holds a catalog's name; the properties list passed to the constructor is ignored.
 */
package ValtaZa;

import java.util.List;

/**
 * A catalog of the connection
 */
public class CatalogInfo {
    private final String name;

    public CatalogInfo(String name, List properties) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
