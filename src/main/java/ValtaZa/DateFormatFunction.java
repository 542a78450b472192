package ValtaZa;

/**
 * Function to format datetime expressions.
 */
public class DateFormatFunction extends FunctionBase
{
	/**
	 * Initializes DateFormatFunction class.
	 */
	public DateFormatFunction()
	{
		super("DATE_FORMAT", 12, 2, 2);
	}

	@Override
	public Object evaluate(ExecutionContext evalContext, Object[] args) throws Exception
	{
		checkArguments(args);

		// A null date gives null, and the format argument is not read at all.
		if ( isNull(args[0]) )
			return null;

		String format = ValueConverter.asString(args[1], (String) null);
		// A null or empty format also gives null rather than an empty string.
		if ( ConfigUtil.isNullOrEmpty(format) )
			return null;

		Object parsedDate = args[0];
		DateValue date = null;
		// A string that fails to parse is swallowed, so it yields null just like an argument that
		// is neither String nor DateValue.
		if ( parsedDate instanceof String )
		{
			try
			{
				date = DateValue.parse((String) parsedDate);
			}
			catch( Exception dateParseException )
			{
			}
		}
		else if ( parsedDate instanceof DateValue )
			date = (DateValue) parsedDate;

		if ( date == null )
			return null;

		StringBuilder result = new StringBuilder();
		boolean formatSpecifier = false;
		for( int i = 0; i < format.length(); i++ )
		{
			char currentChar = format.charAt(i);

			// A '%' only opens a specifier when none is open, so "%%" reaches the '%' case and
			// prints one literal percent. A lone trailing '%' is dropped: "50%" gives "50".
			if ( currentChar == '%' && !formatSpecifier )
			{
				formatSpecifier = true;
			}
			else if ( !formatSpecifier )
			{
				result.append(currentChar);
			}
			else
			{
				switch( currentChar )
				{
					// Each unsupported specifier throws and aborts the whole call, even if the
					// rest of the format is valid.
					case 'D':
						// Day of the month with English suffix (0th, 1st, 2nd,
						// 3rd, ...)
						throw ErrorFactory.create(
								"Function",
								ErrorFactory.format(
										"The format '{0}' in DATE_FORMAT function is not yet supported.",
										new Object[] { "%D" }), new Object[0]);
					case 'Y':
						// Year, numeric, four digits
						result.append(date.format("yyyy"));
						break;
					case 'y':
						// Year, numeric (two digits)
						result.append(date.format("yy"));
						break;
					case 'a':
						// Abbreviated weekday name (Sun..Sat)
						result.append(date.format("ddd"));
						break;
					case 'd':
						// Day of the month, numeric (00..31)
						result.append(date.format("dd"));
						break;
					case 'e':
						// Day of the month, numeric (0..31)
						result.append(date.getDay());
						break;
					case 'm':
						// Month, numeric (00..12)
						result.append(date.format("MM"));
						break;
					case 'c':
						// Month, numeric (0..12)
						result.append(date.getMonth());
						break;
					case 'b':
						// Abbreviated month name (Jan..Dec)
						result.append(date.format("MMM"));
						break;
					case 'j':
						// Day of year (001..366)
						result.append(String.format("%03d", date.getDayOfYear()));
						break;
					case 'H':
						// Hour (00..23)
						result.append(date.format("HH"));
						break;
					case 'k':
						// Hour (0..23)
						result.append(date.getHour());
						break;
					case 'h':
						// Hour (01..12)
						result.append(date.format("hh"));
						break;
					case 'I':
						// Hour (01..12)
						result.append(date.format("hh"));
						break;
					case 'l':
						// Hour (1..12)
						result.append(date.format("h"));
						break;
					case 'i':
						// Minutes, numeric (00..59)
						result.append(date.format("mm"));
						break;
					case 'r':
						// Time, 12-hour (hh:mm:ss followed by AM or PM)
						result.append(date.format("hh:mm:ss a"));
						break;
					case 'T':
						// Time, 24-hour (hh:mm:ss)
						result.append(date.format("HH:mm:ss"));
						break;
					case 'S':
						// Seconds (00..59)
						result.append(date.format("ss"));
						break;
					case 's':
						// Seconds (00..59)
						result.append(date.format("ss"));
						break;
					case 'p':
						// AM or PM
						if ( date.getHour() >= 12 )
							result.append("PM");
						else
							result.append("AM");
						break;
					case 'w':
						// Day of the week (0=Sunday..6=Saturday)
						result.append(date.getWeekday());
						break;
					case 'W':
						// Weekday name (Sunday..Saturday)
						result.append(date.format("dddd"));
						break;
					case 'U':
						// Week (00..53), where Sunday is the first day of the week;
						result.append(String.format("%02d", date.getWeekOfYear() - 1));
						break;
					case 'u':
						// Week (00..53), where Monday is the first day of the week
						throw ErrorFactory.create(
								"Function",
								ErrorFactory.format(
										"The format '{0}' in DATE_FORMAT function is not yet supported.",
										new Object[] { "%u" }), new Object[0]);
					case 'V':
						// Week (01..53), where Sunday is the first day of the week;
						result.append(String.format("%02d", date.getWeekOfYear()));
						break;
					case 'v':
						// Week (01..53), where Monday is the first day of the week; used with %x
						throw ErrorFactory.create(
								"Function",
								ErrorFactory.format(
										"The format '{0}' in DATE_FORMAT function is not yet supported.",
										new Object[] { "%v" }), new Object[0]);
					case 'x':
						// Year for the week, where Monday is the first day of the week, numeric, four digits; used with %v
						throw ErrorFactory.create(
								"Function",
								ErrorFactory.format(
										"The format '{0}' in DATE_FORMAT function is not yet supported.",
										new Object[] { "%x" }), new Object[0]);
					case 'X':
						// Year for the week where Sunday is the first day of the week, numeric, four digits; used with %V
						result.append(String.format("%04d", date.getYear()));
						break;
					case 'f':
						// Microseconds (000000..999999)
						result.append(String.format("%06d", date.getNanoseconds() / 1000));
						break;
					case 'M':
						// Month name (January..December)
						throw ErrorFactory.create(
								"Function",
								ErrorFactory.format(
										"The format '{0}' in DATE_FORMAT function is not yet supported.",
										new Object[] { "%M" }), new Object[0]);
					case '%':
						// A literal "%" character
						result.append("%");
						break;
					// An unknown specifier prints its letter without the '%', so "%Q" gives "Q".
					default:
						result.append(currentChar);
				}
				// Closing the specifier here makes the next character literal again.
				formatSpecifier = false;
			}
		}

		return result.toString();
	}

}
