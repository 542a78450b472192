package ValtaZa;

/**
 * A table a script reads, with the result it gives
 */
public interface TableSource
{
    ResultInfo getResult();

    void process(EvalContext context) throws ConfigException;
}
