package ValtaZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parameters a procedure declares
 */
public class ProcedureParameters {
    private final List<ProcedureParameter> list;

    public ProcedureParameters(ProcedureParameter[] parameters) {
        this.list = new ArrayList<>(Arrays.asList(parameters));
    }

    /**
     * the position of the parameter of the name, case ignored; -1 when there is none
     */
    public int indexOf(String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * the parameter at the position; null past the last
     */
    public ProcedureParameter get(int index) {
        return index < list.size() ? list.get(index) : null;
    }

    public int size() {
        return list.size();
    }

    public List<ProcedureParameter> getList() {
        return list;
    }
}
