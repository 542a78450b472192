package ValtaZa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Helper class to manage Delimited text files.
 */
public class DelimitedTextFile
{
	/** <c>true</c> if target table has header row; otherwise <c>false</c>. */
	private boolean							hasHeaderRowFlag	= false;

	/**
	 * data format for the target table. Default is Delimited, that is comma
	 * delimited.
	 */
	private String							format				= "delimited(,)";

	/** maximum scan rows to guess data type. */
	private int								maxScanRows			= -1;

	/** character set of the target table. */
	private String							charset				= "UTF-8";

	/** delimiter of the target table */
	private String							delimiter			= ",";

	/** True, if the delimited text file is an Fixed Length Text File. */
	private boolean							fixedLength			= false;

	/** cache to store schema. */
	private final ResultCache				cache;

	/** filename of the target table. */
	private String							fileName;

	/** file name taken from the schema file name argument. */
	private String							dirPath;

	/** path for the schema file. */
	private String							schemaDir			= "";

	/** schema file for the text table. */
	private IniFile	schema;

	/** schema file section name. */
	private String							sectionName;

	/** collection of ProfileSettings to describe the columns. */
	private final ArrayList<ProfileSettings>	columns;

	/** extensions for delimited text files. */
	private final String					extensions;

	/** flag to indicate whether column name header exists. */
	private boolean							hasColNameHeader	= false;

	/** flag to indicate whether an explicit format is set. */
	private boolean							hasFormat			= false;

	/** flag to indicate whether an explicit character set is set. */
	private boolean							hasCharacterSet		= false;

	/** flag to indicate whether the file is being streamed. */
	private boolean							streamed			= false;

	/** context of this handling file. */
	private final Context						context;

	/** flag to indicate whether the file is aggregated. */
	private final boolean					aggregated;

	/** temporary file to read schema file. */
	private File							tempFile			= null;

	/**
	 * Initializes new instance of {@link DelimitedTextFile}
	 * 
	 * @param fileName File name in source connection string
	 * @param connStr How this connection is initialized
	 * @param schemaFileName File name to match schema sections against.
	 * @param overridenFileName File name to use instead of the one in fileName.
	 * @param cache Result cache
	 * @param context Current execution context.
	 * @param aggregated <c>true</c> if this is aggregated dataset.
	 * @param baseExtension Specified a list of supported delimited text extension
	 * seperated by comma(,).
	 */
	public DelimitedTextFile(String fileName, String connStr,
			String schemaFileName, String overridenFileName, ResultCache cache,
			Context context, boolean aggregated, String baseExtension)
	{
		this.context = context;
		this.aggregated = aggregated;

		// When no extension list is given, only CSV, TXT and TAB files match a section.
		extensions = ConfigUtil.ifEmpty(baseExtension, "CSV,TXT,TAB");

		if ( overridenFileName == null )
		{
			try
			{
				this.fileName = ConfigUtil.getFileName(fileName);
			}
			catch( RuntimeException fileNameParseException )
			{
				// This fallback keeps the text after the last '/', or after the last '\' only when
				// there is no '/'. With no separator, lastIndexOf returns -1 and the whole name is
				// kept, so "a/b.csv" gives "b.csv".
				int pos = fileName.contains("/") ? fileName.lastIndexOf("/")
						: fileName.lastIndexOf("\\");
				this.fileName = fileName.substring(pos + 1);
			}
		}
		else
			this.fileName = overridenFileName;

		if ( schemaFileName != null )
		{
			try
			{
				// dirPath ends up holding only the last name segment of schemaFileName, and it is
				// later matched against section names.
				dirPath = ConfigUtil.getFileName(schemaFileName);
			}
			catch( RuntimeException dirPathParseException )
			{
				int pos = schemaFileName.contains("/")
						? schemaFileName.lastIndexOf("/")
						: schemaFileName.lastIndexOf("\\");
				dirPath = schemaFileName.substring(pos + 1);
			}
		}

		columns = new ArrayList<ProfileSettings>();

		this.cache = cache;

		// find Schema file.
		SourceType sourceType = SourceResolver.resolve(
				ConfigUtil.ifEmpty(connStr, fileName), null);
		// Streamed sources get the fixed name "streamedtable", which is the name section matching
		// then sees.
		if ( sourceType == SourceType.STREAM
				|| sourceType == SourceType.TABLE_STREAM )
			this.fileName = "streamedtable";
		// Every source type other than LOCAL counts as streamed, and streamed sources build paths
		// with '/'.
		streamed = sourceType != SourceType.LOCAL;

		// find Schema file directory.
		if ( !ConfigUtil.isNullOrEmpty(connStr))
		{
			// A connection string with an extension is taken to be the schema file itself.
			if ( !ConfigUtil.isNullOrEmpty(ConfigUtil.getExtension(connStr)))
			{
				this.schemaDir = connStr;
			}
			else
			{
				// connStr is a folder: look for schema.ini in it.
				if ( streamed )
				{
					if ( !connStr.endsWith("/"))
						connStr = connStr + "/";
					this.schemaDir = connStr + "schema.ini";
				}
				else
					this.schemaDir = StorageUris.joinPaths(connStr,
							"schema.ini", File.separator);
			}
		}
		else
		{
			if ( streamed )
			{
				// use the folder of the file below the root.
				if ( fileName.endsWith("/"))
					this.schemaDir = fileName + "schema.ini";
				else
				{
					// The schema file is taken from the folder of the file below its root. If the
					// root is longer than the file name, no folder is used and schema.ini sits
					// directly under the root.
					String root = StorageUris.getRootUrl(fileName);
					String folderName = root.length() <= fileName.length()
							? fileName.substring(root.length()) : "";
					folderName = ConfigUtil.isNullOrEmpty(folderName) ? ""
							: StorageUris.parentPath(folderName);
					folderName = ConfigUtil.ifEmpty(folderName, "");
					folderName = ConfigUtil.replace(folderName, File.separator,
							"/");
					folderName = root + folderName;
					if ( !folderName.endsWith("/"))
						folderName = folderName + "/";
					this.schemaDir = folderName + "schema.ini";
				}
			}
			else
				// always use folder to provide the schema.ini
				this.schemaDir = StorageUris.joinPaths(
						PacketUtil.isDirectory(fileName) ? fileName
								: StorageUris.parentPath(fileName),
						"schema.ini", File.separator);
		}
	}

	/**
	 * Parses column definition from schema file.
	 * 
	 * @param context Current execution context.
	 * @param colName column name
	 * @param colExp definition of this column
	 * @return An object to describe the parsed column.
	 * @throws HttpException
	 */
	public static ProfileSettings parseColumnSchema(Context context,
			String colName, String colExp) throws HttpException
	{
		// Keys must start with "col" in any case. "Col3" becomes ordinal 2, since ordinals are
		// zero-based.
		if ( ! (colName.toLowerCase().startsWith("col")))
		{
			throw ErrorFactory.wrap(new RequestBuilder("Cannot parse attribute."));
		}

		int colOrdinal = -1;
		try
		{
			colOrdinal = Integer.parseInt(colName.substring(3));
			colOrdinal--;
		}
		catch( Exception ex )
		{
		}
		// Both a non-numeric suffix and "Col0" leave -1 here, and both are rejected.
		if ( colOrdinal == -1 )
		{
			throw ErrorFactory.wrap(new RequestBuilder(
					"Column index should start from 1 and be a valid integer."));
		}

		// "ColName, ColDatatype, MoreOptions(ColWidth/ColFormat/ColTypeFormat/ColBytes/ColAlign)|";
		StringBuilder colNamePart = new StringBuilder();
		StringBuilder typePart = new StringBuilder();
		boolean inMoreOption = false;
		StringBuilder optionKey = new StringBuilder();
		StringBuilder optionValue = new StringBuilder();
		Hashtable<String, Object> options = new Hashtable<String, Object>();
		int stage = 0; // 0 - col name, 1 - type name, 2 - options
		boolean escaped = false, inString = false, backslashed = false;

		// Option pairs are stored only on a space, so a trailing space makes sure the last pair is
		// kept.
		if ( !colExp.endsWith(" "))
			colExp += " ";
		for( char currentChar : colExp.toCharArray() )
		{
			switch( currentChar )
			{
				case ' ':
					// From stage 2 on, each space toggles between key and value. "Amount Decimal
					// Width 10" stores width=10, with the key in lower case. Every space also
					// advances the stage, so a doubled space shifts the type into the options.
					if ( stage >= 2 )
					{
						inMoreOption = !inMoreOption;
						if ( optionKey.length() != 0 && optionValue.length() != 0 )
						{
							options.put(optionKey.toString().toLowerCase(),
									optionValue.toString());
							optionKey.setLength(0);
							optionValue.setLength(0);
						}
					}

					// inside a quoted name, or right after its closing quote
					if ( escaped && (stage == 0 || inString) )
					{
						inString = false;
						if ( stage == 0 )
							appendChar(colNamePart, typePart, optionKey, optionValue,
									stage, inString, currentChar, inMoreOption);
						break;
					}

					stage++;
					break;
				case '"':
					// Only a quote that is the very first character of the name opens quoting.
					if ( !backslashed && stage == 0 && colNamePart.length() == 0 )
					{
						escaped = true;
						break;
					}

					// closing quote of the column name
					if ( escaped && stage == 0 && !backslashed )
					{
						// With inString set, any character other than a space right after the
						// closing quote makes appendChar throw.
						inString = true;
						stage++;
						break;
					}

					appendChar(colNamePart, typePart, optionKey, optionValue,
							stage, inString, currentChar, inMoreOption);
					backslashed = false;
					break;
				case '\\':
					// A backslash is never stored; it only makes a following quote literal. A
					// backslash followed by any other character is simply dropped.
					if ( !backslashed )
						backslashed = true;
					break;
				default:
					backslashed = false;

					appendChar(colNamePart, typePart, optionKey, optionValue, stage,
							inString, currentChar, inMoreOption);
			}
		}

		// A column with no type defaults to Char.
		if ( typePart.length() == 0 )
			typePart.append("Char");

		// convert Currency to decimal.
		if ( ConfigUtil.equalsIgnoreCase(typePart.toString(), "Currency"))
			typePart = new StringBuilder("decimal");

		ProfileSettings column = PropertyBags.create();
		column.setValue("Ordinal", colOrdinal + "");
		column.setValue("ColumnName", colNamePart.toString());
		column.setValue("IsKey", "false");
		column.setValue("DataTypeName", typePart.toString());
		column.setValue("Description", "generated column.");

		int dataType = SqlTypes.fromName(typePart.toString());

		// Width is applied only when the option is present. A non-integer or negative width
		// throws, while 0 is accepted.
		if ( options.containsKey("width"))
		{
			String width = options.get("width").toString();

			int widthNumber;
			try
			{
				widthNumber = Integer.parseInt(width);
			}
			catch( Exception ex )
			{
				throw ErrorFactory.wrap(new RequestBuilder(
						"Invalid numeric value specified for variable: [width]."));
			}
			if ( widthNumber < 0 )
			{
				throw ErrorFactory
						.wrap(new RequestBuilder(
								"Invalid numeric value specified for variable: [width]. Value must be 0 or higher."));
			}

			TypeFactory typeFactory = new ContextTypeFactory(
					context);

			DataType finalType;
			try
			{
				// The type is built with -1 for every size argument only to read its default
				// scale.
				finalType = typeFactory.createType(dataType, -1, -1, -1);
			}
			catch( Exception typeException )
			{
				throw ErrorFactory.wrap(typeException);
			}

			// set width
			if ( dataType == 4 || dataType == 5
					|| dataType == -6
					|| dataType == -5
					|| dataType == 6
					|| dataType == 8 )
				column.setValue("NumericPrecision", width);
			else if ( dataType == 3 )
			{
				column.setValue("NumericPrecision", width);
				column.setValue("NumericScale", finalType.scale + "");
			}
			else
			{
				column.setValue("ColumnSize", width);
				if ( dataType == 92 || dataType == 93 )
					column.setValue("NumericScale", finalType.scale + "");
			}

		}

		return column;
	}

	/**
	 * Appends the specified character to the part of the column definition
	 * selected by <c>stage</c>.
	 * 
	 * @param colNamePart Target for stage 0.
	 * @param typePart Target for stage 1.
	 * @param optionKey Target for later stages outside an option value.
	 * @param optionValue Target for later stages inside an option value.
	 * @param stage Current parsing stage.
	 * @param inString if inString is true, throws exception as a character
	 * follows a closed string.
	 * @param ch Character to append.
	 * @param inMoreOption <c>true</c> to append to <c>optionValue</c>;
	 * otherwise to <c>optionKey</c>.
	 * @throws HttpException
	 */
	private static void appendChar(StringBuilder colNamePart,
			StringBuilder typePart, StringBuilder optionKey,
			StringBuilder optionValue, int stage, boolean inString, char ch,
			boolean inMoreOption) throws HttpException
	{
		if ( inString )
			throw ErrorFactory
					.wrap(new RequestBuilder("Expected end of string, found: [" + ch
							+ "]."));

		if ( stage == 0 )
			colNamePart.append(ch);
		else if ( stage == 1 )
			typePart.append(ch);
		else
		{
			if ( inMoreOption )
				optionValue.append(ch);
			else
				optionKey.append(ch);
		}
	}

	/**
	 * Prepares schema file without process file and section.
	 * 
	 * @param connection Connection used to fetch a streamed schema file.
	 * @param parameters Parameters copied into the request for the schema file.
	 * @return <c>true</c> if the schema file is available; otherwise
	 * <c>false</c>.
	 * @throws HttpException
	 */
	public boolean prepareSchema(ConnectionConfig connection,
			ProfileSettings parameters) throws HttpException
	{
		// Without a schema path this returns false and caches nothing.
		if ( ConfigUtil.isNullOrEmpty(schemaDir) )
			return false;

		// Results are cached per schema path, so files in one folder share a single lookup, and a
		// failure is cached as well and not retried.
		SchemaCacheEntry cacheEntry = getCachedSchema(
				cache, schemaDir);
		if ( cacheEntry != null )
		{
			return cacheEntry.ok;
		}

		if ( streamed )
		{
			ProfileSettings sourceArg = connection.createItem();
			ConfigUtil.applyOptions(parameters, sourceArg, false);
			sourceArg.setValue("URI", schemaDir);
			SourceSequence sourceSequence = new SourceSequence(connection,
					sourceArg);

			SequenceResult result = null;
			OutputChannel stream = null;
			try
			{
				// Access is checked before anything is downloaded.
				context.checkAccess(8192, "SchemaDefinition");
				tempFile = File.createTempFile("schema", ".ini.tmp");
				stream = new StreamOutputChannel(new FileOutputStream(tempFile));
				sourceSequence.setOutput(stream);
				result = sourceSequence.execute();
				ColumnSet srcColumns = new ColumnSet(
						sourceSequence.getColumnNames(), sourceSequence.getColumnTypes());
				result.write(srcColumns);
				// The temp file is kept for readSchema, which loads and then deletes it.
				cacheSchema(cache, schemaDir, new SchemaCacheEntry(true, null, tempFile));
			}
			catch( Exception e )
			{
				// On any failure the temp file is removed and a negative result is cached.
				if ( tempFile != null )
					tempFile.delete();
				cacheSchema(cache, schemaDir, new SchemaCacheEntry(false));
				return false;
			}
			finally
			{
				// The stream is closed on success as well as on failure. Errors from close are
				// ignored.
				if ( stream != null )
				{
					try
					{
						stream.close();
					}
					catch( Exception ex )
					{
					}
				}
				if ( result != null )
					result.close();
			}

			return true;
		}

		// Locally only existence is checked here; the file is parsed later in readSchema.
		boolean ok = PacketUtil.fileExists(schemaDir);
		cacheSchema(cache, schemaDir, new SchemaCacheEntry(ok));
		return ok;
	}

	/**
	 * Reads schema file for this text file.
	 * 
	 * @return <c>true</c> if a section for this file was found; otherwise
	 * <c>false</c>.
	 * @throws HttpException
	 */
	public boolean readSchema() throws HttpException
	{
		// readSchema depends on prepareSchema having cached an entry. Without one, a schema left
		// from an earlier call is reused, and otherwise this throws.
		SchemaCacheEntry entry = getCachedSchema(
				cache, schemaDir);
		if ( entry != null )
		{
			if ( entry.schema == null )
			{
				// The parsed schema is stored back in the shared entry, so each file is parsed
				// only once. That matters because the streamed temp file is deleted right after
				// loading.
				if ( streamed )
				{
					try
					{
						entry.schema = IniFile.load(new FileInputStream(entry.file));
						entry.file.delete();
					}
					catch( FileNotFoundException e )
					{
						throw ErrorFactory.wrapWithMessage(
										e,
										new RequestBuilder.Builder()
												.format("Cannot load schema file, the path: [{0}] does not exists.",
														schemaDir)
												.build());
					}
				}
				else
					entry.schema = IniFile.open(schemaDir);
			}

			schema = entry.schema;
		}
		
		if ( schema==null )
		{
			throw ErrorFactory.wrap(
				new RequestBuilder.Builder()
						.format("Cannot load schema file, the path: [{0}] does not exists.",
								schemaDir)
						.build());
		}

		// The global "schema.ini" section supplies defaults, and the matched section overrides
		// them below.
		if ( schema.hasSection("schema.ini"))
		{
			hasColNameHeader = !ConfigUtil.isNullOrEmpty(schema.getValue("schema.ini",
					"ColNameHeader"));
			hasCharacterSet = !ConfigUtil.isNullOrEmpty(schema.getValue("schema.ini",
					"CharacterSet"));
			hasFormat = !ConfigUtil
					.isNullOrEmpty(schema.getValue("schema.ini", "Format"));
			hasHeaderRowFlag = ConfigUtil.toBoolean(schema.getValue(
					"schema.ini", "ColNameHeader"), hasHeaderRowFlag);
			format = ConfigUtil.ifEmpty(schema.getValue("schema.ini",
					"Format"), format);
			maxScanRows = ConfigUtil.parseInt(schema.getValue("schema.ini",
					"MaxScanRows"), maxScanRows);
			charset = ConfigUtil.ifEmpty(schema.getValue("schema.ini",
					"CharacterSet"), charset);
		}

		// find the section.

		if ( !aggregated )
		{
			for( String name : schema.getSectionNames())
			{
				if ( ConfigUtil.isNullOrEmpty(name))
					continue;

				// Only sections whose names match an extension pattern are considered, and the
				// first name match wins.
				if ( matchesExtension(name, extensions) )
				{
					try
					{
						String sectionName = ConfigUtil.normalize(name);

						// check with different cases.
						if ( matchesName(name, dirPath) || matchesName(name, fileName) || matchesName(sectionName, fileName) )
						{
							this.sectionName = name;
							break;
						}
					}
					catch( RuntimeException uriParseException )
					{
					}
				}
			}
		}
		else
			sectionName = "AggregatedFiles";

		boolean hasSection = (sectionName != null ? schema
				.hasSection(sectionName) : false);

		if ( hasSection )
		{
			// override with explicitly set options at section.
			hasColNameHeader = !ConfigUtil.isNullOrEmpty(schema.getValue(sectionName,
					"ColNameHeader"))
					|| hasColNameHeader;
			hasCharacterSet = !ConfigUtil.isNullOrEmpty(schema.getValue(sectionName,
					"CharacterSet"))
					|| hasCharacterSet;
			hasFormat = !ConfigUtil
					.isNullOrEmpty(schema.getValue(sectionName, "Format"))
					|| hasFormat;

			hasHeaderRowFlag = ConfigUtil.toBoolean(schema.getValue(
					sectionName, "ColNameHeader"), hasHeaderRowFlag);
			format = ConfigUtil.ifEmpty(schema.getValue(sectionName,
					"Format"), format);
			maxScanRows = ConfigUtil.parseInt(schema.getValue(sectionName,
					"MaxScanRows"), maxScanRows);
			charset = ConfigUtil.ifEmpty(schema.getValue(sectionName,
					"CharacterSet"), charset);

			// The charset is normalized only when a section is found; values from the global
			// section alone stay raw.
			charset = CharsetUtil.normalize(charset);

			String effectiveFormat = format.toLowerCase();

			// Fixed-length leaves the delimiter at ",". Any other format must have the form
			// "delimited(x)".
			if ( effectiveFormat.equals("csvdelimited"))
				delimiter = ",";
			else if ( effectiveFormat.equals("tabdelimited"))
				delimiter = "\t";
			else if ( effectiveFormat.equals("fixedlength"))
				fixedLength = true;
			else
			{
				if ( !effectiveFormat.startsWith("delimited"))
				{
					throw ErrorFactory.wrap(new RequestBuilder.Builder().format(
							"Invalid {0} specified in: [{1}] at section [{2}]",
							"format", schemaDir, sectionName).build());
				}

				// try to parse custom delimiter.
				if ( !format.contains("(")
						|| !format.contains(")")
						|| format.indexOf("(") > format.lastIndexOf(")"))
				{
					throw ErrorFactory.wrap(new RequestBuilder.Builder().format(
							"Invalid {0} specified in: [{1}] at section [{2}]",
							"format", schemaDir, sectionName).build());
				}

				// The delimiter is cut from the original-case format, between the first '(' and
				// the last ')'. "Delimited(;;)" gives ";;", and "Delimited())" gives ")".
				effectiveFormat = format.substring(format.indexOf("(") + 1,
						format.lastIndexOf(")"));
				if ( effectiveFormat.length() < 1 )
				{
					throw ErrorFactory.wrap(new RequestBuilder.Builder().format(
							"Invalid {0} specified in: [{1}] at section [{2}]",
							"format", schemaDir, sectionName).build());
				}

				delimiter = effectiveFormat;
			}

			// parse columns
			for( String colName : schema.getKeys(sectionName, "Col*"))
			{
				if ( ConfigUtil.equalsIgnoreCase(colName, "ColNameHeader"))
					continue;

				columns.add(parseColumnSchema(context, colName,
						schema.getValue(sectionName, colName)));
			}
		}

		return hasSection;
	}

	/**
	 * Gets flag to indicate whether columns without a ColN= line are taken; none are, all come from ColN=.
	 */
	public boolean hasDefaultColumns()
	{
		// This always returns false; every column must come from a ColN entry.
		return false;
	}

	/**
	 * Gets flag to indicate whether ColNameHeader is explicitly set.
	 */
	public boolean hasHeaderRow()
	{
		// This is true when ColNameHeader is present at all; hasColumnHeader returns its value.
		return hasColNameHeader;
	}

	/**
	 * Gets flag to indicate whether there is a character set explicitly set.
	 */
	public boolean hasCharacterSet()
	{
		return hasCharacterSet;
	}

	/**
	 * Gets flag to indicate whether there is a column header.
	 */
	public boolean hasColumnHeader()
	{
		return hasHeaderRowFlag;
	}

	/**
	 * Gets the max scan row number.
	 */
	public int getMaxScanRows()
	{
		return this.maxScanRows;
	}

	/**
	 * Gets the character set.
	 */
	public String getCharset()
	{
		return this.charset;
	}

	/**
	 * Gets the delimiter of this file
	 */
	public String getDelimiter()
	{
		return this.delimiter;
	}

	/**
	 * Gets the columns of this file
	 */
	public ArrayList<ProfileSettings> getColumns()
	{
		// Returns the internal list itself, so changes made by callers affect this object.
		return this.columns;
	}
	
	/**
	 * Gets a flag indicate whether this is a Fixed Length text file
	 * @return Flag indicate whether this is a Fixed Length text file
	 */
	public boolean isFixedLength()
	{
		return fixedLength;
	}

	/**
	 * Caches a schema entry.
	 * 
	 * @param cache Cache to use.
	 * @param schemaFile Path of the schema file.
	 * @param entry Entry to cache.
	 */
	private static void cacheSchema(ResultCache cache,
			String schemaFile, SchemaCacheEntry entry)
	{
		// The prefix keeps schema entries apart from other keys in the shared cache.
		String key = "SCHEMA:"+schemaFile;
		cache.put(key, entry);
	}

	/**
	 * Gets the cached schema entry.
	 * 
	 * @param cache Cache to use.
	 * @param schemaFile Path of the schema file.
	 * @return The cached entry, or null.
	 */
	private static SchemaCacheEntry getCachedSchema(
			ResultCache cache, String schemaFile)
	{
		String key = "SCHEMA:"+schemaFile;
		return (SchemaCacheEntry) cache.get(key);
	}

	/**
	 * Checks whether the specified file matches the schema rules.
	 * 
	 * @param fileName File name to check.
	 * @param extensions Extension list.
	 * @return <c>true</c> if the specified file match the schema rule; otherwise
	 * <c>false</c>.
	 */
	private static boolean matchesExtension(String fileName,
			String extensions)
	{
		if ( extensions == null )
			return false;

		for( String extension : ConfigUtil.split(
				extensions, true, ','))
		{
			// NOEXT matches only names that contain no dot.
			if ( ConfigUtil.equalsIgnoreCase(extension, "NOEXT"))
			{
				if ( fileName.indexOf('.') == -1 )
					return true;
			}
			else if ( ConfigUtil.matchesPattern(fileName, extension) )
				return true;
			else
			{
				// try the extension as a wildcard pattern;
				if ( extension != null && extension.length() > 0 )
				{
					// "csv" and ".csv" both become "*.csv", while patterns starting with '*' are
					// used as they are.
					char firstChar = extension.charAt(0);
					if ( firstChar == '.' )
						extension = '*' + extension;
					else if ( firstChar != '*' )
						extension = "*." + extension;
				}

				if ( ConfigUtil.matchesPattern(fileName, extension) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether the two names are equal ignoring case, or the first one
	 * matches the second one as a wildcard pattern.
	 * 
	 * @param name1 Name or pattern.
	 * @param name2 Name to compare with.
	 * @return <c>true</c> if the names match; otherwise <c>false</c>.
	 */
	private static boolean matchesName(String name1, String name2)
	{
		// name1 is the pattern and name2 is the name tested against it.
		return ConfigUtil.equalsIgnoreCase(name2, name1)
				|| ConfigUtil.matchesPattern(name2, name1);
	}

	/**
	 * Class to hold parsed schema to cache.
	 */
	public static class SchemaCacheEntry implements CacheEntry
	{
		/** <c>true</c> if the schema is validated; otherwise, <c>false</c>. */
		public final boolean	ok;

		/** file for streamed schema file. */
		public final File		file;

		/** schema instance */
		public IniFile			schema;

		/**
		 * Initializes new instance of {@link SchemaCacheEntry}.
		 * 
		 * @param ok <c>true</c> if the schema is validated; otherwise,
		 * <c>false</c>.
		 */
		public SchemaCacheEntry(boolean ok)
		{
			this(ok, null, null);
		}

		/**
		 * Releases nothing; readSchema deletes the streamed temp file.
		 */
		@Override
		public void close() throws Exception
		{
		}

		/**
		 * Initializes new instance of {@link SchemaCacheEntry}.
		 * 
		 * @param ok <c>true</c> if the schema is validated; otherwise,
		 * <c>false</c>.
		 * @param schema Schema instance.
		 * @param file Cached file for streamed schema.
		 */
		public SchemaCacheEntry(boolean ok, IniFile schema, File file)
		{
			this.ok = ok;
			this.file = file;
			this.schema = schema;
		}
	}
}
