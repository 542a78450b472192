/*
 * Keeps one growing StringBuilder; assign clears it before appending, and endsWith tests the built
 * text.
 */
package ValtaZa;

/**
 * Text built from format strings (String.format when arguments are given)
 */
class TextBuffer
{
	private StringBuilder text = new StringBuilder();
	
	public void assign(String format, Object... args)
	{
		text.setLength(0);
		append(format, args);
	}
	
	public void append(String format, Object... args)
	{
		// With no arguments the format is appended literally, so a lone % in it is never read as a
		// format specifier.
		text.append(args.length == 0 ? format : String.format(format, args));
	}
	
	public void appendHex(byte[] data, int offset, int length)
	{
		text.append(java.util.HexFormat.of().formatHex(data, offset, offset + length));
	}
	
	public String getText()
	{
		return text.toString();
	}
	
	public boolean endsWith(String suffix)
	{
		return getText().endsWith(suffix);
	}
}
