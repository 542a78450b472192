/*
 * Implements TODAY as a range from midnight at the start of today to midnight at the start of the
 * next day. Each bound is read from the clock when it is requested.
 */
package ValtaZa;

class TodayFunction
    extends DateRangeFunction
{
    public TodayFunction(FunctionContext context)
    {
        super(context);
    }

    @Override
    public String
    getName()
    {
        return "TODAY";
    }

    @Override
    public EvalResult
    getStart()
    {
        DateValue today = new DateValue();
        DateValue start = new DateValue(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0);

        return new EvalResult(ValueType.DATETIME, context.getDateFactory().toValue(start));
    }

    @Override
    public EvalResult
    getEnd()
    {
        DateValue tomorrow = new DateValue();

        // The day is added before the date is cut back to midnight, so the end falls at the start
        // of the day after the current one.
        tomorrow.addDays(1);

        DateValue end = new DateValue(tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDay(), 0, 0, 0);

        return new EvalResult(ValueType.DATETIME, context.getDateFactory().toValue(end));
    }
}
