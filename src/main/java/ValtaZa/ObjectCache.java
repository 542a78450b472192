package ValtaZa;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The names of the objects a connection knows, read from their source
 */
public class ObjectCache
{
    private final Supplier<Collection<String>> source;
    private final Set<String> names = new HashSet<>();

    public ObjectCache(Supplier<Collection<String>> source)
    {
        this.source = source;
        reload();
    }

    public boolean contains(String name)
    {
        return names.contains(name.toLowerCase());
    }

    /**
     * reads the object names again
     */
    public void reload()
    {
        names.clear();
        source.get().forEach(name -> names.add(name.toLowerCase()));
    }
}
