/*
 * Converts a JDBC Blob into its binary stream. Null stays null, any other value passes through
 * unchanged, and failures become an HttpException carrying the original message.
 */
package ValtaZa;

import java.sql.Blob;

class BlobToStreamConverter implements ValueConverter {

	@Override
	public Object convert(Object value, ConversionContext context) throws Exception {
		if (value == null)
			return null;
		try {
			if (value instanceof Blob)
				return ((Blob) value).getBinaryStream();
			else
				return value;
		} catch (Exception ex) {
			throw new HttpException("Blob2BinaryStreamCast", ex.getMessage());
		}
	}
}
