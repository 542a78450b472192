package ValtaZa;

import java.util.List;

/**
 * A merge of segments: the left elements and the right lists they are merged with
 */
public class Result
{
    public final Element[] left;
    public final List right;

    public Result(Element[] left, List right)
    {
        this.left = left;
        this.right = right;
    }
}
