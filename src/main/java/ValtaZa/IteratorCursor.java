/*
 * Adapts an Iterator to Cursor: advance steps once and caches the element, and current returns it
 * until the next successful advance, or null before the first one.
 */
package ValtaZa;

import java.util.Iterator;

class IteratorCursor implements Cursor {
    
    private Iterator iterator = null;
    private Object current = null;

    IteratorCursor(Iterator it) {
        this.iterator = it;
    }

    @Override
    public boolean advance() {
        if (!iterator.hasNext()) {
            return false;
        } else {
            current = iterator.next();
            return true;
        }
    }
    
    @Override
    public Object current() {
        return current;
    }
}
