/*
 * Computes the difference between two dates in a chosen unit and returns it as text. The input
 * value gives the first date, and the optional arguments give the unit (default Minute), the
 * second date (default now) and a format used to parse both dates. Any failure is rethrown as an
 * HttpException named after this function.
 */
package ValtaZa;

public class DateIntervalFunction extends ValueFunction
        implements ScriptFunction {

    public DateIntervalFunction() {
    }

    @Override
    public String evaluate(String arg, String args[])
            throws HttpException {
        try {
            String mode = "Minute";
            String format = null;
            DateValue dt2 = DateValue
                    .now();
            if (args != null) {
                if (args.length > 0)
                    mode = ConfigUtil.ifEmpty(args[0], "Minute");
                if (args.length > 2)
                    format = args[2];
                // args[2] is read before args[1] is parsed, so the second date is parsed with the
                // supplied format rather than with null.
                if (args.length > 1)
                    dt2 = DateValue.parse(args[1], format);
            }
            // Unit names match without regard to case, so "Hour" gives 1 and "SECOND" gives 3; an
            // unrecognised unit leaves iMode at -1, and difference receives that value as is.
            int iMode = -1;
            String tmp = mode.toLowerCase();
            if (tmp.equals("day"))
                iMode = 0;
            else
            if (tmp.equals("hour"))
                iMode = 1;
            else
            if (tmp.equals("minute"))
                iMode = 2;
            else
            if (tmp.equals("second"))
                iMode = 3;
            else
            if (tmp.equals("millisecond"))
                iMode = 4;
            DateValue dt1 = ConfigUtil
                    .parseDate(arg, DateValue.now(), format);
            long diff = dt1.difference(dt2, iMode);
            return ConfigUtil.toText(diff);
        } catch (Exception ex) {
            throw new HttpException(ConfigUtil.nameOf(this),
                    ConfigUtil.getMessage(ex));
        }
    }
}
