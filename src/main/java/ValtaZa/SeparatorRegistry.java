package ValtaZa;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The separator that splits the values of each owner's columns
 */
public class SeparatorRegistry
{
    private static final Map<Owner, String> SEPARATORS = new WeakHashMap<>();

    public static synchronized void register(Owner owner, String separator)
    {
        SEPARATORS.put(owner, separator);
    }

    /**
     * the separator the owner was given, null when none
     */
    public static synchronized String separatorFor(Owner owner)
    {
        return SEPARATORS.get(owner);
    }
}
