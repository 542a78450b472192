package ValtaZa;

/**
 * Told of the response of a request: its status, its body and the error it is (null for none); it throws the error
 * to fail the request
 */
public interface ResponseListener {
    void onResponse(int code, byte[] response, ConfigException error) throws ConfigException;

    void onMessage(String message);
}
