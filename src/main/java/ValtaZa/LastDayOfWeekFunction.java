/*
 * Implements LDWEEK. It returns the date, without a time part, of the last day of the week
 * containing the given date or now, optionally shifted by whole weeks.
 */
package ValtaZa;

public class LastDayOfWeekFunction
    extends FunctionBase
{
    /**
     * Constructor
     */
    public LastDayOfWeekFunction()
    {
        super("LDWEEK", 91, 1, 2);
    }

    @Override
    public Object
    evaluate(ExecutionContext context, Object[] arguments)
        throws Exception
    {
        checkArguments(arguments);

        DateValue date = toDate(context, arguments[0], DateValue.now());

        // days left until the last day of the week
        int weekday = 7 - (date.getWeekday() + 1);

        // A weekday value of 2 adds 4 days, and a value of 6 adds none.
        date.addDays(weekday);

        if (arguments.length >= 2)
        {
            // A second argument of -1 moves back 7 days, and 2 moves forward 14.
            date.addDays(7 * ValueConverter.toInt(arguments[1], 0));
        }

        return new DateValue(date.getYear(), date.getMonth(), date.getDay());
    }
}
