/*
 * Keeps a column's description as named text attributes in the inherited settings store. The
 * constructors write each argument under a fixed attribute name using String.valueOf, and the
 * getters read those names back. Numbers and booleans are parsed through ConfigUtil, with a
 * fallback when the text is missing or unreadable. The script constructor runs the result-column
 * constructor first and then adds its own attributes, so a name can be written twice and the later
 * write stands. getProperties returns the attributes as the same name, value pairs that the
 * constructors accept as props.
 */
package ValtaZa;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * A column and its attributes: ColumnName, TableName, DataTypeName, ColumnSize, NumericPrecision, NumericScale,
 * IsKey, IsAutoIncrement, IsNullable, IndexWith, other:internalname …
 */
public class ColumnMeta extends ProfileSettings
{
    public ColumnMeta()
    {
    }

    /**
     * a result column; props holds further attributes as name, value, name, value …
     */
    public ColumnMeta(int ordinal, String catalog, String schema, String table, String baseColumn, String name, String label, int sqlType,
        int precision, int size, int scale, int radix, boolean key, boolean autoIncrement, boolean readOnly, boolean nullable,
        boolean searchable, boolean hidden, boolean unique, String description, String indexWith, List props)
    {
        setValue("ColumnName", name);
        setValue("ColumnLabel", label);
        setValue("TableName", table);
        // JDBCType.valueOf throws IllegalArgumentException for a code that is not a JDBC type; a
        // known code such as java.sql.Types.VARCHAR is stored by its name, VARCHAR.
        setValue("DataTypeName", JDBCType.valueOf(sqlType).getName());
        setValue("NumericPrecision", String.valueOf(precision));
        setValue("ColumnSize", String.valueOf(size));
        setValue("NumericScale", String.valueOf(scale));
        setValue("IsKey", String.valueOf(key));
        setValue("IsAutoIncrement", String.valueOf(autoIncrement));
        setValue("IsNullable", String.valueOf(nullable));
        setValue("IndexWith", indexWith);
        // Extra pairs are written after the fixed attributes, so they replace any fixed attribute
        // of the same name. The i + 1 bound drops an unpaired last name, so a list of five entries
        // yields two pairs, and a null list adds nothing.
        for (int i = 0; props != null && i + 1 < props.size(); i += 2)
        {
            setValue(String.valueOf(props.get(i)), String.valueOf(props.get(i + 1)));
        }
    }

    /**
     * a column a script or a sys_* listing describes; typeCode is the provider's code of its type, and
     * props holds further attributes as name, value, name, value …
     */
    public ColumnMeta(int ordinal, String catalog, String schema, String table, String name, int sqlType, int typeCode, int size,
        int precision, int scale, boolean dbGenerated, boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly,
        boolean key, boolean autoIncrement, String description, String references, List props)
    {
        // The column name doubles as the base column name, and the label is passed as null so
        // getLabel falls back to the name.
        this(ordinal, catalog, schema, table, name, name, null, sqlType, precision, size, scale, 10, key, autoIncrement, readOnly, nullable,
            true, hidden, false, description, null, props);
        // Written after the delegated constructor, these replace any props pair of the same name.
        setValue("Ordinal", String.valueOf(ordinal));
        setValue("BaseCatalogName", catalog);
        setValue("BaseSchemaName", schema);
        setValue("TypeCode", String.valueOf(typeCode));
        setValue("IsDBGenerated", String.valueOf(dbGenerated));
        setValue("IsOwnedByDB", String.valueOf(ownedByDb));
        setValue("IsHidden", String.valueOf(hidden));
        setValue("IsReadOnly", String.valueOf(readOnly));
        setValue("Description", description);
        setValue("References", references);
    }

    /**
     * the column at another position
     */
    public static ColumnMeta copyWithOrdinal(ColumnMeta column, int ordinal, String catalog, String schema, String table, String name, int sqlType,
        int typeCode, int size, int precision, int scale, boolean dbGenerated, boolean ownedByDb, boolean hidden, boolean nullable,
        boolean readOnly, boolean key, boolean autoIncrement, String description, String references, List props)
    {
        return new ColumnMeta(ordinal, catalog, schema, table, name, sqlType, typeCode, size, precision, scale, dbGenerated, ownedByDb, hidden,
            nullable, readOnly, key, autoIncrement, description, references, props);
    }

    public int getTypeCode()
    {
        // Text that does not parse as an int, null included, gives 0.
        return ConfigUtil.parseInt(getValue("TypeCode"), 0);
    }

    public boolean isDbGenerated()
    {
        return ConfigUtil.toBoolean(getValue("IsDBGenerated"), false);
    }

    public boolean isOwnedByDb()
    {
        return ConfigUtil.toBoolean(getValue("IsOwnedByDB"), false);
    }

    public boolean isHidden()
    {
        return ConfigUtil.toBoolean(getValue("IsHidden"), false);
    }

    public boolean isReadOnly()
    {
        return ConfigUtil.toBoolean(getValue("IsReadOnly"), false);
    }

    public String getReferences()
    {
        return getValue("References");
    }

    /**
     * every attribute that has a value as name, value, name, value …
     */
    public List getProperties()
    {
        List<String> pairs = new ArrayList<>();
        for (String name : getKeys())
        {
            // Only null values are skipped; an empty string is still returned as a pair.
            if (getValue(name) == null)
            {
                continue;
            }
            pairs.add(name);
            pairs.add(getValue(name));
        }
        return pairs;
    }

    public String getName()
    {
        return getValue("ColumnName");
    }

    public String getTableName()
    {
        return getValue("TableName");
    }

    /**
     * the name the result gives the column
     */
    public String getLabel()
    {
        return ConfigUtil.ifEmpty(getValue("ColumnLabel"), getName());
    }

    public String getDescription()
    {
        return getValue("Description");
    }

    public String getCatalogName()
    {
        return getValue("BaseCatalogName");
    }

    public String getSchemaName()
    {
        return getValue("BaseSchemaName");
    }

    public String getBaseTableName()
    {
        // No constructor here sets BaseTableName, so it comes only from a props pair; otherwise
        // TableName is used.
        return ConfigUtil.ifEmpty(getValue("BaseTableName"), getTableName());
    }

    /**
     * the java.sql.Types code of DataTypeName
     */
    public int getType()
    {
        return SqlTypes.fromName(getValue("DataTypeName"));
    }

    public boolean isNullable()
    {
        // Unlike the other flags, a missing or unrecognised value counts as true here.
        return ConfigUtil.toBoolean(getValue("IsNullable"), true);
    }

    public boolean isPrimaryKey()
    {
        return ConfigUtil.toBoolean(getValue("IsKey"), false);
    }

    public boolean isAutoIncrement()
    {
        return ConfigUtil.toBoolean(getValue("IsAutoIncrement"), false);
    }

    /**
     * the digits of a number, else the length
     */
    public int getPrecision()
    {
        // The constructors always store NumericPrecision as a number, so the ColumnSize fallback
        // applies only when that attribute is empty or unset; with precision 0 and size 50 this
        // returns 0.
        return ConfigUtil.parseInt(ConfigUtil.ifEmpty(getValue("NumericPrecision"), getValue("ColumnSize")), 0);
    }

    public int getScale()
    {
        return ConfigUtil.parseInt(getValue("NumericScale"), 0);
    }

    public int getLength()
    {
        return ConfigUtil.parseInt(getValue("ColumnSize"), 0);
    }

    public int getDisplaySize()
    {
        return getLength();
    }

    public String getIndexWith()
    {
        return getValue("IndexWith");
    }
}
