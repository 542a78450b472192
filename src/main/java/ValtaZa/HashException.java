/*
 * A checked exception carrying only a message, thrown for unknown hash algorithms.
 */
package ValtaZa;

public class HashException extends Exception
{
	public HashException(String message)
	{
		super(message);
	}
}
