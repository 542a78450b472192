/*
 * Callbacks a message endpoint makes as it works. Log entries and errors come alongside the
 * transfer events, and progress and sent-data calls report bytes as they move. The interface keeps
 * no state, so each implementer decides what every event does.
 */
package ValtaZa;

/**
 * Hears what a message endpoint receives, in order: connected, start, content, file received, end
 */
public interface EventListener {
  void onLog(String logEntry, int logLevel, String logType);

  void onError(int direction, String error);

  void onConnected(String remoteHost, String remoteAddress, boolean encrypted, long contentLength, String fileName);

  void onStartTransfer(int status);

  void onStartRead(int numBytes, String fileName);

  void onEndTransfer(int status);

  void onProgress(int userMessageId, long bytesReceived, int bytesSent, byte[] userData);

  void onFileReceived(String fileName);

  /**
   * handled is an array, so a listener can write into it and the caller sees the change once the
   * call returns.
   */
  void onProcessContent(byte[] content, String currentDocument, String format, String ssl, boolean[] handled);

  void onDataSent(String localName, byte[] bytesBeingSent);
}
