package ValtaZa;

import java.util.List;

/**
 * Merges the elements of a left segment with the right segments that a filter maps them to
 */
public class FilterSupport
{
    /**
     * the rules option that holds the filter
     */
    public Object getFilterKey()
    {
        return "filter";
    }

    /**
     * the Result of the left elements and the right lists; null when the right is empty
     */
    public Result mergeFiltered(Schema schema, Filter filter, Element[] left, List<String> leftPaths, List right, List<String> rightPaths,
        boolean first, List<String> outputPaths, Settings settings)
    {
        return right == null || right.isEmpty() ? null : new Result(left, right);
    }
}
