package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import org.junit.jupiter.api.Test;

class FunctionsTest {
    @Test
    void numericFunctions() throws Exception {
        // The floor result prints as an integer, with no ".0".
        assertEquals("2", new FloorFunction().evaluate(new String[] {"2.7"}));
        assertEquals("-1", new SignFunction().evaluate(new String[] {"-3.5"}));
        assertEquals("0", new SignFunction().evaluate(new String[] {"0"}));
        assertEquals("0.7853981633974483", new Atan2Function().evaluate(new String[] {"1", "1"}));
        // Argument order is (y, x): both negative lands in the third quadrant, -3π/4.
        assertEquals("-2.356194490192345", new Atan2Function().evaluate(new String[] {"-1", "-1"}));

        HttpException notNumber = assertThrows(HttpException.class, () -> new FloorFunction().evaluate(new String[] {"abc"}));
        // The error code is the function name, and the message quotes the bad input.
        assertEquals("FLOOR", notNumber.getCode());
        assertTrue(notNumber.getMessage().contains("abc"));
        assertEquals("SIGN", assertThrows(HttpException.class, () -> new SignFunction().evaluate(new String[] {"x"})).getCode());
        assertEquals("ATN2", assertThrows(HttpException.class, () -> new Atan2Function().evaluate(new String[] {"1"})).getCode());
        // Too few arguments also fail with the function's code.
        assertEquals("FLOOR", assertThrows(HttpException.class, () -> new FloorFunction().evaluate(new String[0])).getCode());
    }

    @Test
    void quote() throws Exception {
        QuoteFunction quote = new QuoteFunction();
        // Default quoting uses brackets and doubles an inner "]".
        assertEquals("[a]]b]", quote.evaluate(new String[] {"a]b"}));
        assertEquals("'x'", quote.evaluate(new String[] {"x", "'"}));
        // An empty value yields null, not an empty quoted string.
        assertNull(quote.evaluate(new String[] {""}));
        assertThrows(HttpException.class, () -> quote.evaluate(new String[] {"a", "b", "c"}));
    }

    @Test
    void sqlDateFunctions() throws Exception {
        ExecutionContext ctx = new ExecutionContext();
        DateValue when = new DateValue(2024, 3, 5, 14, 7, 9);
        // %p is PM for hour 14; %j is the zero-padded day of year, 31 + 29 + 5 = 65 in a leap
        // year.
        assertEquals("2024-03-05 14:07:09 PM 065",
            new DateFormatFunction().evaluate(ctx, new Object[] {when, "%Y-%m-%d %H:%i:%s %p %j"}));
        // A date string is parsed too; %w counts Sunday as 0, so Tuesday is 2; %% is a literal
        // percent.
        assertEquals("Tue Mar 2 %", new DateFormatFunction().evaluate(ctx, new Object[] {"2024-03-05", "%a %b %w %%"}));
        assertEquals("2024 10", new DateFormatFunction().evaluate(ctx, new Object[] {when, "%X %V"}));
        assertNull(new DateFormatFunction().evaluate(ctx, new Object[] {null, "%Y"}));
        // %M is not supported here and throws.
        assertThrows(HttpException.class, () -> new DateFormatFunction().evaluate(ctx, new Object[] {when, "%M"}));

        assertEquals("2000-07-03", new FromDaysFunction().evaluate(ctx, new Object[] {730669}).toString());
        assertNull(new FromDaysFunction().evaluate(ctx, new Object[] {null}));
        // Day numbers too small to form a date are rejected.
        assertThrows(HttpException.class, () -> new FromDaysFunction().evaluate(ctx, new Object[] {100}));

        // The week ends on Saturday; the second argument moves forward that many weeks.
        assertEquals("2024-03-09", new LastDayOfWeekFunction().evaluate(ctx, new Object[] {"2024-03-06"}).toString());
        assertEquals("2024-03-16", new LastDayOfWeekFunction().evaluate(ctx, new Object[] {"2024-03-06", 1}).toString());
        assertThrows(HttpException.class, () -> new LastDayOfWeekFunction().evaluate(ctx, new Object[0]));
        DateValue midJuly = new DateValue(2026, 7, 15);
        assertEquals("2026-07-18", new LastDayOfWeekFunction().evaluate(ctx, new Object[] {midJuly}).toString());
        // The input DateValue must not be modified.
        assertEquals("2026-07-15", midJuly.toString());
    }

    @Test
    void dateRanges() {
        FunctionContext ctx = new FunctionContext();
        TodayFunction today = new TodayFunction(ctx);
        assertTrue(today.matches("today"));
        LocalDate now = LocalDate.now();
        assertEquals(ValueType.DATETIME, today.getStart().getType());
        assertEquals(java.sql.Timestamp.valueOf(now.atStartOfDay()), today.getStart().getValue());
        // TODAY covers midnight up to, not including, the next midnight.
        assertEquals(java.sql.Timestamp.valueOf(now.plusDays(1).atStartOfDay()), today.getEnd().getValue());

        LastNMonthsFunction months = new LastNMonthsFunction(ctx);
        assertFalse(months.matches("TODAY"));
        assertTrue(months.matches("LAST_N_MONTHS:3"));
        LocalDateTime firstOfMonth = now.withDayOfMonth(1).atStartOfDay();
        // Three whole months ending at the start of the current month, which is excluded.
        assertEquals(java.sql.Timestamp.valueOf(firstOfMonth.minusMonths(3)), months.getStart().getValue());
        assertEquals(java.sql.Timestamp.valueOf(firstOfMonth), months.getEnd().getValue());
        assertEquals(ValueType.DATETIME, months.getEnd().getType());
    }

    @Test
    void formatters() throws Exception {
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
            new HmacSha1Function().format("The quick brown fox jumps over the lazy dog", new String[] {"key"}));
        // An empty key is accepted.
        assertEquals("9b4a918f398d74d3e367970aba3cbe54e4d2b5d9", new HmacSha1Function().format("abc", new String[] {""}));
        // The difference runs in hours from the argument to the value: one day is 24.
        assertEquals("24", new DateIntervalFunction().format("2024-01-02 00:00:00", new String[] {"hour", "2024-01-01 00:00:00"}));
        assertEquals("dateinterval",
            assertThrows(HttpException.class, () -> new DateIntervalFunction().evaluate("x", new String[] {"fortnight", "2024-01-01"})).getCode());
        assertEquals("", new StringFunctionHandler().format("", new String[0]));
        // formatValues trims surrounding spaces.
        assertEquals("a b", new StringFunctionHandler().formatValues(new String[] {"  a b "}, new String[0]));

        HttpException many = assertThrows(HttpException.class,
            () -> new HmacSha1Function().formatValues(new String[] {"a", "b"}, new String[] {"key"}));
        // HMAC accepts one value only; the code is the lower-case function name.
        assertTrue(many.getMessage().contains("single valued"));
        assertEquals("hmacsha1", many.getCode());
    }
}
