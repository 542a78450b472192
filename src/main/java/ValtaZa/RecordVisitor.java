package ValtaZa;

import java.util.Map;

/**
 * Hears of the records of a result, from the top, and of the errors met
 */
public interface RecordVisitor
{
    void exceptionInfo(String exception) throws Exception;

    void nextRecordFromTop(String tableName, int rowIndex, String columnName, String columnType, Map<String, String> columnValue) throws Exception;
}
