/*
 * Database dialect for Avro drivers: isAvroDriver checks a driver class name for the avro text,
 * and getFeatures keeps the base features but turns on native types.
 */
package ValtaZa;

public class AvroDialect extends DatabaseDialect {
	public AvroDialect(Config config) {
		super(config);
	}

	public static boolean isAvroDriver(String className) {
		if (!StringUtil.isEmpty(className))
			return StringUtil.contains(className, "avro", true) || StringUtil.contains(className,
					"cdata.jdbc.avro.AvroDriver", true);
		// Null or empty class names never match.
		return false;
	}

	@Override
	public DialectFeatures getFeatures() {
		DialectFeatures dialectFeatures = super.getFeatures();

		dialectFeatures.useNativeTypes = true;
		return dialectFeatures;
	}
}
