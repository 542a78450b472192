/*
 * A list of message strings whose count is its size.
 */
package ValtaZa;

import java.util.ArrayList;

class MessageList extends ArrayList<String>
{
	public int count()
	{
		return size();
	}
}
