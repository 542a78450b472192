package ValtaZa;

/**
 * Replaces the nodes of an expression it matches
 */
public interface RewriteRule
{
    boolean matches(Element src, Element path);

    Element rewrite(Element src, Element path);
}
