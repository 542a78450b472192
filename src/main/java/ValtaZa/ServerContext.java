package ValtaZa;

/**
 * The server a SHOW statement asks about: its databases, and its GLOBAL and SESSION variables
 */
public class ServerContext
{
    public final VariableScope databases = new VariableScope();
    public final VariableScope globalVariables = new VariableScope();
    public final VariableScope sessionVariables = new VariableScope();

    /**
     * GLOBAL, else the session's
     */
    public VariableScope getVariables(String scope)
    {
        return "GLOBAL".equalsIgnoreCase(scope) ? globalVariables : sessionVariables;
    }
}
