/*
 * Maps a type name to a java.sql.Types code by checking its own aliases first, then the JDBCType
 * constant names, and falling back to VARCHAR.
 */
package ValtaZa;

import java.sql.JDBCType;
import java.sql.Types;

public class SqlTypes {
  /**
   * the java.sql.Types code of a type name (Integer, Long, Currency, DateTime, Text, Char …); VARCHAR when unknown
   */
  public static int fromName(String name) {
    switch (ConfigUtil.clean(name).toUpperCase()) {
      case "INT": return Types.INTEGER;
      case "SHORT": return Types.SMALLINT;
      case "LONG": case "LONGINT": return Types.BIGINT;
      case "BYTE": return Types.TINYINT;
      case "SINGLE": return Types.REAL;
      case "CURRENCY": case "MONEY": return Types.DECIMAL;
      case "DATETIME": return Types.TIMESTAMP;
      case "BOOL": case "BIT": return Types.BOOLEAN;
      case "TEXT": case "STRING": case "MEMO": return Types.VARCHAR;
      default:
        try {
          return JDBCType.valueOf(name.trim().toUpperCase()).getVendorTypeNumber();
        } catch (RuntimeException e) {
          return Types.VARCHAR;
        }
    }
  }
}
