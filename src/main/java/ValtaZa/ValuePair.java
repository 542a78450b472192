package ValtaZa;

public class ValuePair extends KeyValue {
    public ValuePair(Object key, Object value) {
        super(key, value);
        setType(5);
    }
}
