/*
 * Splits field 0, as read, into an array of names.
 */
package ValtaZa;

class NameListReader extends ListReader
{
	public String[] readNames()
	{
		return splitNames(readField(0));
	}
}
