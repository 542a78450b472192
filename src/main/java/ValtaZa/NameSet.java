/*
 * A case-insensitive sorted set of names, so "Id" and "ID" are one entry; it is built only through
 * of.
 */
package ValtaZa;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Names, case ignored
 */
public class NameSet extends TreeSet<String>
{
    private NameSet()
    {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public static NameSet of(String[] names)
    {
        NameSet set = new NameSet();
        set.addAll(Arrays.asList(names));
        return set;
    }
}
