package ValtaZa;

/**
 * Filter that maps schema names and refreshes the "LastResultInfo" entry
 * of the object cache when that name is produced.
 */
class LastResultFilter extends ObjectFilter {

    /**
     * Context the filter is used in.
     */
    private final Context connection;

    LastResultFilter(Context connection) {
        this.connection = connection;
    }

    /**
     * Returns the new filtered schema.
     */
    @Override
	protected Schema filterSchema(Schema schema)
            throws Exception {

        // Renames first, so the base filter sees the mapped name.
        Schema newSchema = transformSchema(schema);
        newSchema = super.filterSchema(newSchema);
        return newSchema;
    }

    /**
     * Rebuilds the object when its owning schema changes.
     */
    @Override
	protected DbObject filterObject(DbObject obj)
            throws Exception {

        Schema oldSchema = obj.getOwner();

        // Only ObjectRefs with an owner are rebuilt. Everything else goes straight to the base
        // filter.
        if (obj instanceof ObjectRef
                && oldSchema != null) {
            Schema newSchema = filterSchema(oldSchema);
            // Identity comparison: an unmapped schema comes back as the same instance and the
            // object is left unchanged.
            if (newSchema != oldSchema) {
                if (obj instanceof SchemaRef) {
                    return new SchemaRef(newSchema);
                }
                return new ObjectRef(
                        newSchema,
                        obj.getName(),
                        obj.getLabel(),
                        obj.getContainer(),
                        obj.isReadOnly());
            }
        }

        return super.filterObject(obj);
    }

    /**
     * Translate the name of the schema.
     */
    Schema transformSchema(Schema s)
            throws Exception {

        String dsName = s.getName();

        if (SchemaNames.isMapped(dsName)) {
            String vwName = NameMapper.map(dsName);

            // The cache is reloaded only when the LastResultInfo entry is missing.
            if (ConfigUtil.isEqual("LastResultInfo", vwName)) {
                ObjectCache ct = connection.getObjectCache();
                if (!ct.contains("LastResultInfo")) ct.reload();
            }

            Schema.Builder builder = Schema.builder(s).name(vwName);

            // An existing alias is kept. Without one, the alias becomes the mapped name.
            if (!s.hasAlias()) {
                builder.alias(vwName);
            }

            return builder.build();
        }

        return s;
    }

}
