package ValtaZa;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules of a query: its mapping rule and its options by key
 */
public class Rules
{
    private final MappingRule mappingRule;
    private final Map<Object, Object> options = new HashMap<>();

    public Rules(MappingRule mappingRule)
    {
        this.mappingRule = mappingRule;
    }

    public MappingRule getMappingRule()
    {
        return mappingRule;
    }

    public Object getOption(Object key)
    {
        return options.get(key);
    }

    public void setOption(Object key, Object value)
    {
        options.put(key, value);
    }
}
