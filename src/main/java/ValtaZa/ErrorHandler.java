/*
 * A callback handed an Exception through onError; it declares no checked exceptions itself.
 */
package ValtaZa;

public interface ErrorHandler
{
    void onError(Exception error);
}
