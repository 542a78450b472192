package ValtaZa;

/**
 * A base class for top-level map entries. It has a name and a label.
 */
public abstract class DbObject extends Element implements MapEntry {
    private final String name;
    private final String label;
    private final boolean readOnly;
    private SemanticSource source;

    /**
     * The name, label and read-only flag are fixed at construction; only the source backlink can
     * change.
     */
    protected DbObject(String nodeName, String nodeLabel, boolean isReadonly) {
        name = nodeName;
        label = nodeLabel;
        readOnly = isReadonly;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * By default, elements are owned by <code>null</code>.
     */
    public Schema getOwner() {
        return null;
    }

    public String getOwnerName() {
        Schema owner = getOwner();
        return owner != null ? owner.getName() : null;
    }

    /**
     * Builds the name prefixed with the owner's name, if there is an owner.
     */
    public String getQualifiedName() {
        // Example: owner full name "db" and name "t" give "db.t", and no owner gives "t". The dot
        // is added only after a non-empty owner name. The label is used only when the name is
        // null.
        StringBuffer sb = new StringBuffer();
        Schema owner = getOwner();
        if (owner != null) {
            sb.append(owner.getFullName());
        }
        if (sb.length() > 0) {
            sb.append(".");
        }
        if (getName() != null) {
            sb.append(getName());
        } else if (getLabel() != null) {
            sb.append(getLabel());
        }
        return sb.toString();
    }

    /**
     * Top level elements have no parent.
     */
    public Element getParent() {
        return null;
    }

    /**
     * Elements are not hidden by default.
     */
    public boolean isHidden() {
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Uses the parent's policy, or the default one when there is no parent.
     */
    public EvalResult getPermissions() {
        // getParent returns null here, so this yields EvalResult.nullValue() unless a subclass
        // overrides getParent.
        Element parent = getParent();
        return parent != null ? parent.getPolicy() : EvalResult.nullValue();
    }

    /**
     * Map entries don't have containers.
     */
    public Element getContainer() {
        return null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public SemanticSource getSource() {
        return source;
    }

    /**
     * Sets backlink to semantic data source.
     *
     * @param source backlink to source.
     */
    public void setSource(SemanticSource source) {
        this.source = source;
    }

    /* Visitor pattern implementation */

    public void accept(ElementVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    /**
     * Copies the source backlink from the given element.
     *
     * @param element the element to be copied from.
     */
    @Override
    protected void copyFrom(Element element) {
        // The element must be a DbObject, or the cast throws ClassCastException. Only the source
        // backlink is copied.
        source = ((DbObject) element).source;
    }

    /**
     * Checks whether the given <b>pattern</b> matches this object.
     *
     * @return true if the pattern is accepted by this object, false otherwise.
     */
    public abstract boolean matches(String pattern);
}
