package ValtaZa;

import java.util.List;

/**
 * A catalog, with its other properties as name, value, name, value …
 */
public class CatalogInfo {
    private final String name;
    private final List properties;

    public CatalogInfo(String name, List properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }
}
