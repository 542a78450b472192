/*
 * Stores values by name in a LinkedHashMap, so getNames lists names in the order they were first
 * set; setting a name again replaces its value without moving it.
 */
package ValtaZa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values in the order they were set
 */
public class VariableScope
{
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setValue(String name, String value)
    {
        values.put(name, value);
    }

    public String[] getNames()
    {
        return values.keySet().toArray(new String[0]);
    }

    public String getValue(String name)
    {
        return values.get(name);
    }
}
