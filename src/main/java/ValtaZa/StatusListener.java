/*
 * Callbacks for start, error and progress, plus a state query.
 */
package ValtaZa;

public interface StatusListener {
    void onStart();
    void onError(int errCode, String errMsg);
    void onProgress(int progress);
    int getState();
}
