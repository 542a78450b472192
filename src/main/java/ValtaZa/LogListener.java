package ValtaZa;

/**
 * Receives messages and errors, and says which detail levels it wants
 */
public interface LogListener {
	void onError(int errorCode, String message);

	void onMessage(String message);

	boolean isLevelEnabled(int level);
}
