/*
 * Callback interface for receiving events, messages, errors, status codes, data blocks and close
 * notices.
 */
package ValtaZa;

public interface MessageSink extends Connectable {
	void onEvent(String message, int source, String value);
	
	void onMessage(int messageAction, String message);
	
	void onError(int errorCode, String errorMessage);
	
	void onStatus(int statusCode);
	
	void onData(int sequence, long anchor, int limit, byte payload[]);
	
	void onClose(int transferId);
}
