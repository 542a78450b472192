package ValtaZa;

/**
 * A value given to a statement, by name or, when the name is null, by position
 */
public class Parameter {
    private final String name;
    private final Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNamed() {
        return name != null;
    }
}
