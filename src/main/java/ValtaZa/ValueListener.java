/*
 * Callback receiving flagged text values, and counts with their index.
 */
package ValtaZa;

public interface ValueListener {
    void onText(int flags, String text);

    void onCount(long status, int index);
}
