/*
 * Turns a procedure name and its parameters into the text of one CREATE PROCEDURE statement.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE PROCEDURE name (IN p INT, …)
 */
public class RoutineDefinitionBuilder
{
    private String name;
    private ProcedureParameter[] parameters = new ProcedureParameter[0];

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParameters(ProcedureParameter[] parameters)
    {
        this.parameters = parameters;
    }

    public String build()
    {
        List<String> list = new ArrayList<>();
        for (ProcedureParameter p : parameters)
        {
            // A parameter with name qty, type int and no direction yields "IN qty INT"; an empty
            // array yields "()".
            list.add(ConfigUtil.ifEmpty(p.direction, "IN").toUpperCase() + " " + p.name + " " + p.type.toUpperCase());
        }
        return "CREATE PROCEDURE " + name + " (" + String.join(", ", list) + ")";
    }
}
