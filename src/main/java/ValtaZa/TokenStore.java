package ValtaZa;

/**
 * Keeps OAuth tokens by name, with a lock on each
 */
public interface TokenStore {
  boolean isTokenValid(String tokenName) throws Exception;

  String readToken(String tokenName) throws Exception;

  void writeToken(String tokenName, String tokenValue) throws Exception;

  void acquireLock(String tokenName, int secondsToWait) throws Exception;

  void releaseLock(String tokenName) throws Exception;
}
