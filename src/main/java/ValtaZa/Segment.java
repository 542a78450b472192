package ValtaZa;

/**
 * A part of a query result, named by its path
 */
public class Segment
{
    public final String path;

    public Segment(String path)
    {
        this.path = path;
    }
}
