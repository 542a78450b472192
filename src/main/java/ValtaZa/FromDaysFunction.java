/*
 * Implements FROM_DAYS. It turns a day number into a date by counting forward from 1582-10-15,
 * which is day 578101. Null input returns null, and earlier day numbers raise an error.
 */
package ValtaZa;

public class FromDaysFunction
    extends FunctionBase
{
    private static int julianStartDay = 578101; // (1582-10-15)

    /**
     * Constructor
     */
    public FromDaysFunction()
    {
        super("FROM_DAYS", 91, 1, 1);
    }

    @Override
    public Object
    evaluate(ExecutionContext context, Object[] arguments)
        throws Exception
    {
        checkArguments(arguments);

        if (isNull(arguments[0]))
        {
            return null;
        }

        // An argument that toInt maps to 0 falls below the start day and is rejected by the check
        // below.
        int day = ValueConverter.toInt(arguments[0], 0);
        DateValue date = new DateValue(1582, 10, 15, 0, 0, 0);

        if (day >= FromDaysFunction.julianStartDay)
        {
            // Day 578101 adds nothing and gives 1582-10-15. Day 578111 adds 10 days and gives
            // 1582-10-25.
            date.addDays(day - FromDaysFunction.julianStartDay);

            date.setMode(1);

            return date;
        }
        else
        {
            throw ErrorFactory.create("Function",
                "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.",
                new Object[0]);
        }
    }
}
