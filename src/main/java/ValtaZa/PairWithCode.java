/*
 * A Pair whose code is set to 4 when it is constructed.
 */
package ValtaZa;

public class PairWithCode
    extends Pair
{
    /**
     * Constructor
     */
    public PairWithCode(Object key, Object value)
    {
        super(key, value);
        this.setCode(4);
    }
}
