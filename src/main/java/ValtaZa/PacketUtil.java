/*
 * Static helpers for error text, for files named by a plain path or a file: URL, and for reading
 * big-endian numbers.
 */
package ValtaZa;

import java.io.File;

class PacketUtil
{
	public static String errorMessage(int code)
	{
		// Code 147 gets a fixed message; any other code gets a generic one that names it.
		return code == 147 ? "Invalid keybox data." : "Error " + code + ".";
	}
	
	public static boolean isDirectory(String path)
	{
		return path != null && toFile(path).isDirectory();
	}

	/**
	 * the file a path or a file: URL names
	 */
	public static File toFile(String path)
	{
		// A file: string must be an absolute file URI; otherwise URI.create or File(URI) throws
		// IllegalArgumentException.
		return path.startsWith("file:") ? new File(java.net.URI.create(path)) : new File(path);
	}
	
	public static void combinePath(String folder, String name, TextBuffer target)
	{
		target.assign(new File(folder, name).getPath());
	}
	
	public static boolean fileExists(String path)
	{
		return toFile(path).isFile();
	}
	
	/**
	 * big-endian number of length bytes
	 */
	public static int readNumber(byte[] data, int offset, int length)
	{
		return (int) ByteUtil.readUnsigned(data, offset, length);
	}
}
