package ValtaZa;

/**
 * Hears how a transfer goes
 */
public interface ProgressListener {
  void onStatus(int code, String message);

  void onProgress(long bytesRead, int totalPercentage);
}
