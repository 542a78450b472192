/*
 * Holds the text to parse in a final field that code in the package reads directly.
 */
package ValtaZa;

/**
 * Text to parse
 */
public class ParseInput
{
    final String text;

    public ParseInput(String text)
    {
        this.text = text;
    }
}
