package ValtaZa;

/**
 * The handler of a script keyword: runs the keyword's element
 */
public interface Validator {
   void execute(EvalContext context) throws HttpException;
}
