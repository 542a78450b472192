/*
 * Implements LAST_N_MONTHS as a range from midnight on the first of the month count months back to
 * midnight on the first of the current month. Each bound is rebuilt from the clock whenever it is
 * requested.
 */
package ValtaZa;

class LastNMonthsFunction
    extends DateRangeFunction
{
    public LastNMonthsFunction(FunctionContext context)
    {
        super(context);
    }

    @Override
    public String
    getName()
    {
        return "LAST_N_MONTHS";
    }

    @Override
    public EvalResult
    getStart()
    {
        DateValue today = new DateValue();
        // With count 3 in May, the start is 1 February, so the range covers February through
        // April.
        today.addMonths(-1 * count);
        DateValue date = new DateValue(today.getYear(), today.getMonth(), 1, 0, 0, 0);

        return new EvalResult(ValueType.DATETIME, context.getDateFactory().toValue(date));
    }

    @Override
    public EvalResult
    getEnd()
    {
        DateValue today = new DateValue();
        DateValue date = new DateValue(today.getYear(), today.getMonth(), 1, 0, 0, 0);

        return new EvalResult(ValueType.DATETIME, context.getDateFactory().toValue(date));
    }
}
