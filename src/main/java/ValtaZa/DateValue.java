package ValtaZa;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.Locale;

/**
 * A date and time; in mode 1 it stands for a date alone
 */
public class DateValue
{
	LocalDateTime value;
	private int mode;
	
	public DateValue()
	{
		this.value = LocalDateTime.now();
	}
	
	public DateValue(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
		this.mode = 1;
	}
	
	public DateValue(int year, int month, int day, int hour, int minute, int second)
	{
		this.value = LocalDateTime.of(year, month, day, hour, minute, second);
	}
	
	private DateValue(LocalDateTime value)
	{
		this.value = value;
	}
	
	public DateValue copy()
	{
		DateValue copy = new DateValue(value);
		copy.mode = mode;
		return copy;
	}
	
	public static DateValue now()
	{
		return new DateValue();
	}
	
	public static DateValue parse(String text) throws Exception
	{
		return parse(text, null);
	}
	
	/**
	 * Parses with the given pattern, or as yyyy-MM-dd with an optional time (space or T)
	 */
	public static DateValue parse(String text, String pattern) throws Exception
	{
		String s = text.trim();
		if (pattern != null)
		{
			DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH);
			try
			{
				return new DateValue(LocalDateTime.parse(s, f));
			}
			catch (java.time.format.DateTimeParseException e)
			{
				return new DateValue(LocalDate.parse(s, f).atStartOfDay());
			}
		}
		if (s.length() <= 10)
		{
			DateValue date = new DateValue(LocalDate.parse(s).atStartOfDay());
			date.mode = 1;
			return date;
		}
		return new DateValue(LocalDateTime.parse(s.replace(' ', 'T')));
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void addDays(int days)
	{
		value = value.plusDays(days);
	}
	
	public void addMonths(int months)
	{
		value = value.plusMonths(months);
	}
	
	public int getYear() { return value.getYear(); }
	public int getMonth() { return value.getMonthValue(); }
	public int getDay() { return value.getDayOfMonth(); }
	public int getHour() { return value.getHour(); }
	public int getDayOfYear() { return value.getDayOfYear(); }
	public int getNanoseconds() { return value.getNano(); }
	
	/**
	 * 0 = Sunday ... 6 = Saturday
	 */
	public int getWeekday()
	{
		return value.getDayOfWeek().getValue() % 7;
	}
	
	/**
	 * Week of the year, weeks starting on Sunday, the week of January 1st being 1
	 */
	public int getWeekOfYear()
	{
		return value.get(WeekFields.SUNDAY_START.weekOfYear());
	}
	
	/**
	 * This date less the other, in days (0), hours (1), minutes (2), seconds (3) or milliseconds (4)
	 */
	public long difference(DateValue other, int unit)
	{
		ChronoUnit[] units = { ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS, ChronoUnit.MILLIS };
		if (unit < 0 || unit >= units.length)
			throw new IllegalArgumentException("Unknown interval unit: " + unit);
		return units[unit].between(other.value, value);
	}
	
	/**
	 * Formats with a date pattern where ddd and dddd are the short and long day names
	 */
	public String format(String pattern)
	{
		String p = pattern.replace("dddd", "EEEE").replace("ddd", "EEE");
		return value.format(DateTimeFormatter.ofPattern(p, Locale.ENGLISH));
	}
	
	@Override
	public String toString()
	{
		return format(mode == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
	}
}
