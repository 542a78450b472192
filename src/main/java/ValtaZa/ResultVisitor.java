/*
 * Forwards record-visitor callbacks by reflection to the matching methods on a target object. The
 * constructor registers exceptionInfo in slot 0 and nextRecordFromTop in slot 1. Each callback
 * then invokes its slot, boxing the row index for the reflective call.
 */
package ValtaZa;

import java.util.Map;

public class ResultVisitor extends ReflectiveCaller
                            implements RecordVisitor {
  public ResultVisitor(Object target) throws Exception {
    // Two slots, matching the two registrations below; the slot indexes must stay in step with the
    // invoke calls.
    super(target, 2);

    int i = -1;
    registerVisitorMethod(++i, "exceptionInfo", String.class);
    registerVisitorMethod(++i, "nextRecordFromTop", String.class, Integer.TYPE, String.class, String.class, Map.class);
  }

  /**
   * Wraps any registration failure in an Exception that names the method. A target lacking either
   * method with these parameter types therefore fails at construction.
   */
  private void registerVisitorMethod(int index, String methodName, Class<?>... paramTypes) throws Exception {
    try {
      register(index, methodName, paramTypes);
    } catch (NoSuchMethodException nsme) {
      throw new Exception("Visitor method '" + methodName + "' not defined.", nsme);
    } catch (SecurityException se) {
      throw new Exception("Visitor method '" + methodName + "' not accessible.", se);
    } catch (Exception e) {
      throw new Exception("Error registering visitor method '" + methodName + "'.", e);
    }
  }

  @Override
  public void exceptionInfo(String exception) throws Exception {
    invoke(0, exception);
  }

  @Override
  public void nextRecordFromTop(String tableName, int rowIndex, String columnName, String columnType, Map<String, String> columnValue) throws Exception {
    invoke(1, tableName, Integer.valueOf(rowIndex), columnName, columnType, columnValue);
  }
}
