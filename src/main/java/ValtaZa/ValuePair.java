/*
 * Key and value pair that sets its code to 5 on construction.
 */
package ValtaZa;

public class ValuePair extends Pair {
    public ValuePair(Object key, Object value) {
        super(key, value);
        setCode(5);
    }
}
