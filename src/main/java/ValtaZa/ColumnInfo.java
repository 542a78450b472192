/*
 * Holds the description of one column as plain fields plus a table of extra named string
 * properties, all read through getters. The fields are set only through the nested Builder, which
 * writes straight into one object and hands that same object out from build. Unset flags read
 * false, columnSize reads 0 and strings read null, while filterable and nullable are Boolean so
 * null can mean not stated.
 */
package ValtaZa;

import java.util.Hashtable;

/**
 * A column a script describes: its table, type, flags and other:* properties; a Builder makes one
 */
public class ColumnInfo {
    private String columnName;
    private String tableName;
    private String schema;
    private String catalog;
    private boolean key;
    private String dataType;
    private String description;
    /**
     * Three states: true, false, or null when the builder never set it or was given null.
     */
    private Boolean filterable;
    private String internalName;
    private String filterName;
    private String aggregate;
    private boolean hidden;
    private int columnSize;
    private boolean readOnly;
    private boolean required;
    /**
     * Kept apart from required; the builder sets the two flags independently.
     */
    private boolean requiredOverride;
    private String references;
    private String values;
    private String defaultValue;
    private boolean pseudoColumn;
    /**
     * Precision and scale are stored as text, exactly as given, and are not parsed here.
     */
    private String precision;
    private String scale;
    private boolean dbGenerated;
    private boolean standardColumn;
    /**
     * Like filterable, null here means the nullability was not stated.
     */
    private Boolean nullable;
    /**
     * Never holds a null value, because Builder.property skips them; Hashtable would reject null
     * names and values with NullPointerException.
     */
    private final Hashtable<String, String> properties = new Hashtable<>();

    public String getColumnName() {
        return columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public boolean isKey() {
        return key;
    }

    public String getDataTypeName() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }

    public Boolean isFilterable() {
        return filterable;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getAggregate() {
        return aggregate;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRequiredOverride() {
        return requiredOverride;
    }

    public String getReferences() {
        return references;
    }

    public String getValues() {
        return values;
    }

    public String getDefault() {
        return defaultValue;
    }

    public boolean isPseudoColumn() {
        return pseudoColumn;
    }

    public String getPrecision() {
        return precision;
    }

    public String getScale() {
        return scale;
    }

    public boolean isDbGenerated() {
        return dbGenerated;
    }

    public boolean isStandardColumn() {
        return standardColumn;
    }

    public Boolean getNullable() {
        return nullable;
    }

    /**
     * Returns the live table, so changes made by the caller show up in this column.
     */
    public Hashtable<String, String> getProperties() {
        return properties;
    }

    /**
     * One builder makes one column: build returns the same object every time, and setters called
     * after build change that already returned column.
     */
    public static class Builder {
        private final ColumnInfo column = new ColumnInfo();

        public Builder columnName(String columnName) {
            column.columnName = columnName;
            return this;
        }

        public Builder tableName(String tableName) {
            column.tableName = tableName;
            return this;
        }

        public Builder schema(String schema) {
            column.schema = schema;
            return this;
        }

        public Builder catalog(String catalog) {
            column.catalog = catalog;
            return this;
        }

        public Builder key(boolean key) {
            column.key = key;
            return this;
        }

        public Builder dataType(String dataType) {
            column.dataType = dataType;
            return this;
        }

        public Builder description(String description) {
            column.description = description;
            return this;
        }

        /**
         * Passing null leaves filterable unstated.
         */
        public Builder filterable(Boolean filterable) {
            column.filterable = filterable;
            return this;
        }

        public Builder internalName(String internalName) {
            column.internalName = internalName;
            return this;
        }

        public Builder filterName(String filterName) {
            column.filterName = filterName;
            return this;
        }

        public Builder aggregate(String aggregate) {
            column.aggregate = aggregate;
            return this;
        }

        public Builder hidden(boolean hidden) {
            column.hidden = hidden;
            return this;
        }

        /**
         * Stored as given, with no range check; 0 is also the value when never set.
         */
        public Builder columnSize(int columnSize) {
            column.columnSize = columnSize;
            return this;
        }

        public Builder readOnly(boolean readOnly) {
            column.readOnly = readOnly;
            return this;
        }

        public Builder required(boolean required) {
            column.required = required;
            return this;
        }

        public Builder requiredOverride(boolean requiredOverride) {
            column.requiredOverride = requiredOverride;
            return this;
        }

        public Builder references(String references) {
            column.references = references;
            return this;
        }

        public Builder values(String values) {
            column.values = values;
            return this;
        }

        public Builder defaultValue(String defaultValue) {
            column.defaultValue = defaultValue;
            return this;
        }

        public Builder pseudoColumn(boolean pseudoColumn) {
            column.pseudoColumn = pseudoColumn;
            return this;
        }

        public Builder precision(String precision) {
            column.precision = precision;
            return this;
        }

        public Builder scale(String scale) {
            column.scale = scale;
            return this;
        }

        public Builder dbGenerated(boolean dbGenerated) {
            column.dbGenerated = dbGenerated;
            return this;
        }

        public Builder standardColumn(boolean standardColumn) {
            column.standardColumn = standardColumn;
            return this;
        }

        /**
         * Passing null leaves nullable unstated.
         */
        public Builder nullable(Boolean nullable) {
            column.nullable = nullable;
            return this;
        }

        /**
         * A null value is skipped, but a null name still throws from Hashtable.put; a repeated
         * name replaces the earlier value.
         */
        public Builder property(String name, String value) {
            if (value != null) {
                column.properties.put(name, value);
            }
            return this;
        }

        /**
         * Does no validation, so any field not set keeps its default.
         */
        public ColumnInfo build() {
            return column;
        }
    }
}
