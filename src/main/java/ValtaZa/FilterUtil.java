/*
 * filterNames and matchesRow share one matcher and differ only in the function that gives it a
 * column's value. The matcher walks AND and OR nodes and compares each comparison's constant with
 * that value. Any other kind of condition passes.
 */
package ValtaZa;

import java.util.Vector;
import java.util.function.Function;

/**
 * Applies the LIKE and WHERE filters of SHOW and SELECT: = ignores case, LIKE takes % and _
 */
public class FilterUtil
{
    /**
     * adds the names the filter keeps; the filter's column is the name
     */
    public static void filterNames(String[] names, Condition filter, Vector<String> result)
    {
        for (String name : names)
        {
            // The lambda ignores the column, so every comparison in the filter tests the name
            // itself.
            if (matches(filter, column -> name))
            {
                result.add(name);
            }
        }
    }

    /**
     * whether the row passes the filter; a comparison with no column compares the default column
     */
    public static boolean matchesRow(Condition filter, ProfileSettings row, String defaultColumn)
    {
        // A comparison whose column name is null reads defaultColumn instead.
        return matches(filter, column -> row.getValue(column != null ? column : defaultColumn));
    }

    public static boolean matchesPattern(String pattern, String name)
    {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            // Each % becomes .* and each _ becomes ., and every other character is quoted, so
            // "a_%" gives \Qa\E. followed by .*.
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        // A null value never matches. matches() needs the whole name to fit, and DOTALL lets %
        // span line breaks.
        return name != null && java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
            .matcher(name).matches();
    }

    private static boolean matches(Condition filter, Function<String, String> valueOf)
    {
        if (filter instanceof LogicalCondition)
        {
            LogicalCondition logical = (LogicalCondition) filter;
            boolean left = matches(logical.getLeft(), valueOf);
            // The right side is evaluated only when the left does not already decide the result.
            return logical.getOperator() == LogicalOperator.And ? left && matches(logical.getRight(), valueOf) : left || matches(logical.getRight(), valueOf);
        }
        if (filter instanceof Session)
        {
            Session comparison = (Session) filter;
            // The constant is whichever side is not a column, so 'x' = Name and Name = 'x' work
            // alike.
            Element constant = comparison.getRight() instanceof ColumnRef ? comparison.getLeft() : comparison.getRight();
            String expected = constant.evaluate().asString("");
            String value = valueOf.apply(comparison.getColumnName());
            // Every operator other than LIKE compares for equality, ignoring case.
            return comparison.getOperator() == ComparisonOperator.LIKE ? matchesPattern(expected, value) : expected.equalsIgnoreCase(value);
        }
        return true;
    }
}
