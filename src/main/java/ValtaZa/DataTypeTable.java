/*
 * Builds an in-memory metadata result set from column descriptors and row vectors. typeInfos
 * supplies a ten-column layout, from TypeName to MinimumScale, for describing data types.
 */
package ValtaZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataTypeTable {
  public static final TypeInfo[] typeInfos = {
    new TypeInfo("TypeName", 255, Types.VARCHAR),
    new TypeInfo("ProviderDbType", 255, Types.INTEGER),
    new TypeInfo("ColumnSize", 255, Types.INTEGER),
    new TypeInfo("CreateFormat", 255, Types.VARCHAR),
    new TypeInfo("CreateParameters", 255, Types.VARCHAR),
    new TypeInfo("DataType", 255, Types.VARCHAR),
    new TypeInfo("IsFixedLength", 255, Types.BOOLEAN),
    new TypeInfo("IsFixedPrecisionScale", 255, Types.BOOLEAN),
    new TypeInfo("MaximumScale", 255, Types.INTEGER),
    new TypeInfo("MinimumScale", 255, Types.INTEGER)
  };

  /**
   * Each TypeInfo becomes one ColumnMeta. Its name is used for both name fields, its SQL type is
   * used as the column type, and an extra list pairs "SystemDataType" with that type's name. Each
   * row vector is then converted to an array and added in the given order.
   */
  public static ResultSetSource createMetadataResult(TypeInfo[] types, Vector rows, PacketException source) {
    ColumnMeta[] columns = new ColumnMeta[types.length];

    for (int i = 0; i < types.length; i++) {
      List list = new ArrayList();
      list.add("SystemDataType");
      list.add(SqlTypeNames.getTypeName(types[i].type));

      columns[i] = new ColumnMeta(
          -1,
          "",
          "",
          "",
          "",
          types[i].name,
          types[i].name,
          types[i].type,
          0,
          2000,
          0,
          0,
          false,
          false,
          false,
          true,
          true,
          false,
          false,
          null,
          null,
          list);
    }

    MetadataResultSet result = new MetadataResultSet(columns, source);

    // Every element of rows must be a Vector, or this loop throws ClassCastException.
    for (Vector row : (Vector<Vector>) rows) {
      result.addRow(row.toArray());
    }

    return result;
  }
}
