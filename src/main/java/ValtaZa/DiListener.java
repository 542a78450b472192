package ValtaZa;

/**
 * The control side (PI) of an FTP client as its data connection (DI) sees it
 */
public interface DiListener {
  boolean isRunning();

  String getPiHost();

  String getPublicHost();

  boolean usesPublicHost();

  void handleException(Exception error);

  void handleError(DiConnection connection, int code, String message);

  void handleDebugLevel(DiConnection connection, int level);

  void handleMessage(DiConnection connection, String message);

  void handleLog(DiConnection connection, int level, String message, String kind);

  /**
   * 0 receiving, 1 sending
   */
  void handleFileState(int state);

  void handleTransferProgress(int state, long bytes, byte[] data);

  void handleTransferResult(int state, int errorCode, String errorText);
}
