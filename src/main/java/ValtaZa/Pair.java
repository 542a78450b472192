/*
 * Holds a key and a value, with a code that stays 0 until setCode changes it.
 */
package ValtaZa;

public class Pair
{
    Object key;
    Object value;
    int code;

    /**
     * Constructor
     */
    public Pair(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public void setCode(int code)
    {
        this.code = code;
    }
}
