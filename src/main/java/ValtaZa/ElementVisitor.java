/*
 * Receives DbObject instances one call at a time; visit may throw any exception.
 */
package ValtaZa;

public interface ElementVisitor
{
    void visit(DbObject object) throws Exception;
}
