/*
 * Holds a source element and its value scope together with fixed read-only and cached flags, and
 * derives a display name from the source.
 */
package ValtaZa;

public class BoundValue implements Binding {
    public BoundValue(Element source, ValueScope context, boolean readonly, boolean cached) {
        this.source = source;
        this.context = context;
        this.readonly = readonly;
        this.cached = cached;
    }

    /**
     * The name depends on the kind of source: a DbObject supplies its own name, a FieldRef formats
     * its path with an empty string argument, and any other source yields null.
     */
    public String getName() {
        String retValue = null;
        if (source instanceof DbObject)
            retValue = ((DbObject) source).getName();
        else if (source instanceof FieldRef)
            retValue = ((FieldRef) source)
                    .getPath().format("");
        return retValue;
    }

    public ValueScope getContext() {
        return context;
    }

    public Element getSource() {
        return source;
    }

    public boolean isReadOnly() {
        return readonly;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * The clone is a new wrapper around the same source and scope references with the same flags.
     */
    @Override
    public Object clone() {
        return new BoundValue(source, context, readonly, cached);
    }

    private final Element source;
    private final ValueScope context;
    private final boolean readonly;
    private final boolean cached;
}
