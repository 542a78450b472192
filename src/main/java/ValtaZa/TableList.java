package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables being listed; finish puts them in the order of their names
 */
public class TableList extends ArrayList<TableInfo> {
    public void finish() {
        sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
    }

    public List<TableInfo> getList() {
        return this;
    }

    public TableInfo[] getResult() {
        finish();
        return toArray(new TableInfo[size()]);
    }
}
