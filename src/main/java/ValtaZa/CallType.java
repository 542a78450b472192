package ValtaZa;

/**
 * Why a script is run: for a table's rows, for metadata, or on connecting and disconnecting
 */
public enum CallType {
    CALL_TABLE_DATA, CALL_TABLE_META, CALL_CONNECT, CALL_DISCONNECT
}
