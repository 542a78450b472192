package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Procedures being listed; finish puts them in the order of their names
 */
public class ProcedureList extends ArrayList<ProcedureInfo> {
    public void finish() {
        sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
    }

    public List<ProcedureInfo> getList() {
        return this;
    }
}
