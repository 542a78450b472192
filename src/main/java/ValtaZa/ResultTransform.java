package ValtaZa;

import com.jayway.jsonpath.JsonPath;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.xml.sax.InputSource;

/**
 * Computes the formula functions on a row: JSON_EXTRACT(json, path), JSON_AVG, JSON_COUNT, JSON_MAX, JSON_MIN and
 * JSON_SUM(json, path) over the values the path finds, XML_EXTRACT(xml, xpath), and EXPR(value)
 */
public class ResultTransform
{
    /**
     * the value of the function, its column arguments read through valueOf
     */
    public String apply(FunctionCall call, UnaryOperator<String> valueOf) throws ConfigException
    {
        List<String> args = new ArrayList<>();
        for (Element argument : call.getArguments())
        {
            // Column arguments are read from the row; any other argument is evaluated on its own.
            args.add(argument instanceof ColumnRef ? valueOf.apply(((ColumnRef) argument).getName()) : argument.evaluate().asString(null));
        }
        String name = call.getName().toUpperCase();
        // With no arguments, a null first one, or no second one (EXPR needs only one), the first
        // argument is returned as it is. For example, JSON_SUM(col) gives col's value.
        if (args.isEmpty() || args.get(0) == null || (args.size() < 2 && !name.equals("EXPR")))
        {
            return args.isEmpty() ? null : args.get(0);
        }
        try
        {
            switch (name)
            {
                case "JSON_EXTRACT":
                    Object value = JsonPath.read(args.get(0), args.get(1));
                    // Objects and arrays come back as JSON text, scalars as their string form.
                    return value == null ? null : value instanceof java.util.Map || value instanceof List ? JsonPath.parse(value).jsonString() : String.valueOf(value);
                case "XML_EXTRACT":
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    return XPathFactory.newInstance().newXPath().evaluate(args.get(1), factory.newDocumentBuilder()
                        .parse(new InputSource(new StringReader(args.get(0)))));
                case "EXPR":
                    return args.get(0);
                default:
                    // Any other name, known or not, is summed by aggregate, except COUNT, MAX, MIN
                    // and AVG.
                    return aggregate(name, JsonPath.read(args.get(0), args.get(1)));
            }
        }
        catch (com.jayway.jsonpath.PathNotFoundException e)
        {
            return null;
        }
        catch (Exception e)
        {
            throw ErrorFactory.error("{0} failed: {1}", call.getName(), ConfigUtil.getMessage(e));
        }
    }

    private static String aggregate(String name, Object found)
    {
        // A single match counts as a list of one.
        List<?> values = found instanceof List ? (List<?>) found : List.of(found);
        if (name.equals("JSON_COUNT"))
        {
            // An empty array counts as 0.
            return String.valueOf(values.size());
        }
        BigDecimal result = null;
        for (Object value : values)
        {
            // Each value must read as a decimal. Text or null fails, which becomes a "failed"
            // error.
            BigDecimal number = new BigDecimal(String.valueOf(value));
            result = result == null ? number : name.equals("JSON_MAX") ? result.max(number) : name.equals("JSON_MIN") ? result.min(number) : result.add(number);
        }
        if (result != null && name.equals("JSON_AVG"))
        {
            // The average of [1, 2, 2] is 5/3, giving 1.666666666666667 at DECIMAL64's 16 digits.
            result = result.divide(BigDecimal.valueOf(values.size()), java.math.MathContext.DECIMAL64);
        }
        // An empty array gives null for the sums and bounds. 2.50 prints as 2.5, and 100 stays 100
        // rather than 1E+2.
        return result == null ? null : result.stripTrailingZeros().toPlainString();
    }
}
