package ValtaZa;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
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
	
	public static DateValue parse(String text) throws ConfigException
	{
		return parse(text, null);
	}
	
	/**
	 * Parses with the given pattern (UNIX: seconds since 1970; a zone is moved to local time),
	 * or as yyyy-MM-dd with an optional time (space or T)
	 */
	public static DateValue parse(String text, String pattern) throws ConfigException
	{
		String s = text.trim();
		try
		{
			if ("UNIX".equals(pattern))
			{
				return new DateValue(LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(s)), ZoneId.systemDefault()));
			}
			if (pattern != null)
			{
				DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH);
				TemporalAccessor parsed = f.parse(s);
				if (parsed.isSupported(ChronoField.OFFSET_SECONDS))
				{
					return new DateValue(OffsetDateTime.from(parsed).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
				}
				if (parsed.isSupported(ChronoField.HOUR_OF_DAY))
				{
					return new DateValue(LocalDateTime.from(parsed));
				}
				return new DateValue(LocalDate.from(parsed).atStartOfDay());
			}
			if (s.length() <= 10)
			{
				DateValue date = new DateValue(LocalDate.parse(s).atStartOfDay());
				date.mode = 1;
				return date;
			}
			return new DateValue(LocalDateTime.parse(s.replace(' ', 'T')));
		}
		catch (RuntimeException e)
		{
			throw ErrorFactory.error("Invalid date: {0}", s);
		}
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
	 * Seconds since 1970-01-01 UTC
	 */
	public long getTime()
	{
		return value.atZone(ZoneId.systemDefault()).toEpochSecond();
	}
	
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
