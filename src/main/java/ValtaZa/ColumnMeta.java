package ValtaZa;

/**
 * A column and its attributes (ColumnName, DataTypeName, other:internalname …)
 */
public class ColumnMeta extends ProfileSettings {
}
