/*
 * Builds the chain of metadata providers and turns script descriptions into table and column
 * metadata. Columns come from RsbEngine.describeObject on a single file, keeping only entries
 * whose info:type is data or input. Tables come from RsbEngine.listObjects: every .rsd file whose
 * name matches the given pattern is described by loadTable. The write methods copy a TableInfo or
 * ColumnInfo into a ConnectionConfig as named inputs and push one row each. These methods expect
 * the writer's "connection" object to be a Context that supplies the default catalog and schema.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MetadataReader
{
	/**
	 * Equals 6, the length of "other:", and is used by applyTableProperty to compare the rest of a
	 * setting name.
	 */
	private static final int PREFIX_LENGTH = ("other:").length();
	/**
	 * Standard table flags. An other: setting naming one of these, in any case, is stored under
	 * the flag's own spelling.
	 */
	private static final String[] TABLE_FLAG_NAMES = new String[]{"IsHidden", "IsStandardTable", "IsInsertable", "IsUpdateable", "IsDeletable"};

	public static ChainedProvider buildPipeline(Context config, EngineType engineType, ChainedProvider configOverride) throws Exception
	{
		return buildPipeline(config, engineType, IndexManager.DEFAULT, configOverride);
	}

	/**
	 * Wraps providers from the inside out: the scripted provider over a system-table connection,
	 * then indexing, then OAuth (whenever UseOAuth has any non-empty value), then the override,
	 * then tracing. Each wrapper sees calls before the providers inside it. configOverride
	 * supplies only its class: a new instance is built reflectively with a (Context,
	 * ChainedProvider) constructor, and if that constructor is missing, getConstructor throws
	 * NoSuchMethodException.
	 */
	public static ChainedProvider buildPipeline(Context config, EngineType engineType, IndexManager indexManager, ChainedProvider configOverride) throws Exception
	{
		boolean useOauth2 = !StringUtil.isNullOrEmpty(config.getValue(ConnectionConfig.UseOAuth));
		boolean useIndexing = engineType == EngineType.INDEXED;

		SysTableConnection sysConn = new SysTableConnection(config, null);
		ChainedProvider baseProvider = new ScriptedMetadataProvider(config, sysConn);

		if (useIndexing)
		{
			baseProvider = new IndexingProvider(config, baseProvider, indexManager);
		}

		if (useOauth2)
		{
			baseProvider = new OAuthProvider(config, baseProvider);
		}

		ChainedProvider resultProvider = baseProvider;

		if (configOverride != null)
		{
			Class<?> clazz = configOverride.getClass();
			resultProvider = (ChainedProvider) clazz.getConstructor(new Class[] {Context.class, ChainedProvider.class}).newInstance(new Object[] {config, resultProvider});
		}

		if (TracingProvider.enabled)
		{
			resultProvider = new TracingProvider(config, resultProvider);
		}

		return resultProvider;
	}

	public static ArrayList<ColumnInfo> getColumns(String tableName, String desFile, Context ctx) throws ConfigException
	{
		ArrayList<ColumnInfo> cols = new ArrayList<ColumnInfo>();

		addColumns(tableName, desFile, cols, ctx);

		return cols;
	}

	public static void addColumns(String tableName, String desFile, ArrayList<ColumnInfo> cols, Context ctx) throws ConfigException
	{
		addColumns(tableName, desFile, cols, ctx, false);
	}

	/**
	 * Returns unbuilt builders with an explicit catalog and schema, so callers can change them
	 * before building. getColumns uses the connection's defaults and returns built columns.
	 */
	public static ArrayList<ColumnInfo.Builder> getColumnBuilders(String catalogName, String schemaName, String tableName, String desFile, Context ctx) throws ConfigException
	{
		ArrayList<ColumnInfo.Builder> cols = new ArrayList<ColumnInfo.Builder>();

		addColumns(catalogName, schemaName, tableName, desFile, cols, ctx, true);

		return cols;
	}

	public static void writeTables(List<TableInfo> tables, ConnectionConfig writer) throws HttpException
	{
		for (TableInfo t : tables)
		{
			writeTable(t, writer);
		}
	}

	/**
	 * Catalog and schema fall back to the connection's when empty, and the table type defaults to
	 * TABLE. Properties are written after these fixed fields, using each property key as the input
	 * name.
	 */
	public static void writeTable(TableInfo table, ConnectionConfig writer) throws HttpException
	{
		Context ctx = (Context) writer.getObject("connection");

		writer.setInputValue("BaseCatalogName",StringUtil.ifEmpty(table.getCatalog(), ctx.getCatalog()));
		writer.setInputValue("BaseSchemaName",StringUtil.ifEmpty(table.getSchema(), ctx.getSchema()));
		writer.setInputValue("TableName",table.getName());
		writer.setInputValue("Description", table.getDescription());
		writer.setInputValue("TableType", StringUtil.ifEmpty(table.getType(), "TABLE"));

		for (Enumeration en = table.getProperties().keys() ; en.hasMoreElements() ;) 
		{
			String key = (String) en.nextElement();
			writer.setInputValue(key, table.getProperties().get(key));
		}

		writer.push();
	}

	public static void writeColumns(List<ColumnInfo> cols, ConnectionConfig writer) throws HttpException
	{
		for (ColumnInfo c : cols)
		{
			writeColumn(c, writer);
		}
	}

	public static void writeColumn(ColumnInfo col, ConnectionConfig writer) throws HttpException
	{
		writeColumn(col, writer, col.getTableName());
	}

	/**
	 * tableNameOverride is written as TableName in place of the column's own table name.
	 * writeColumn(col, writer) passes col.getTableName().
	 */
	public static void writeColumn(ColumnInfo col, ConnectionConfig writer, String tableNameOverride) throws HttpException
	{
		Context ctx = (Context) writer.getObject("connection");

		writer.setInputValue("TableName", tableNameOverride);
		writer.setInputValue("BaseCatalogName",StringUtil.isNullOrEmpty(col.getCatalog()) ? ctx.getCatalog() : col.getCatalog());
		writer.setInputValue("BaseSchemaName",StringUtil.isNullOrEmpty(col.getSchema()) ? ctx.getSchema() : col.getSchema());

		writer.setInputValue("IsKey", StringUtil.toBooleanString(col.isKey()));
		writer.setInputValue("IsReadOnly", StringUtil.toBooleanString(col.isReadOnly()));

		// When requiredOverride is true, "true" is written. Otherwise isRequired decides, so
		// required=false with override=true still yields true.
		if (col.isRequiredOverride())
		{
			writer.setInputValue("IsRequired", StringUtil.toBooleanString(col.isRequiredOverride()));
		}
		else {
			writer.setInputValue("IsRequired", StringUtil.toBooleanString(col.isRequired()));
		}

		// A null nullable value writes nothing, so an unspecified nullability stays absent instead
		// of becoming false.
		Boolean b = col.getNullable();
		if (b != null)
		{
			writer.setInputValue("IsNullable", StringUtil.toBooleanString(b));
		}

		writer.setInputValue("IsDBGenerated", StringUtil.toBooleanString(col.isDbGenerated()));
		writer.setInputValue("IsHidden", StringUtil.toBooleanString(col.isHidden()));
		writer.setInputValue("ColumnName",col.getColumnName());
		writer.setInputValue("DataTypeName",col.getDataTypeName());

		writer.setInputValue("IsPseudoColumn", StringUtil.toBooleanString(col.isPseudoColumn()));

		writer.setInputValue("other:internalname",col.getInternalName());

		writer.setInputValue("other:filterable",StringUtil.toBooleanString(col.isFilterable()));
		writer.setInputValue("other:filtername",col.getFilterName());

		writer.setInputValue("other:aggregate",col.getAggregate());

		writer.setInputValue("Description", col.getDescription());
		writer.setInputValue("Values",col.getValues());
		writer.setInputValue("default",col.getDefault());
		writer.setInputValue("References",col.getReferences());
		writer.setInputValue("NumericPrecision",col.getPrecision());
		writer.setInputValue("NumericScale",col.getScale());

		// -1 means no size was given (the parse default in addColumns), so ColumnSize is omitted.
		if (col.getColumnSize() > -1) writer.setInputValue("ColumnSize",(col.getColumnSize() + ""));

		writer.setInputValue("IsStandardColumn", StringUtil.toBooleanString(col.isStandardColumn()));

		// write out all of the other:* properties with the same name
		for (Enumeration en = col.getProperties().keys() ; en.hasMoreElements() ;) 
		{
			String key = (String) en.nextElement();
			writer.setInputValue(key, col.getProperties().get(key));
		}

		writer.push();

	}

	private static void addColumns(String tableName, String desFile, List cols, Context ctx, boolean builders) throws ConfigException
	{
		addColumns(null, null, tableName, desFile, cols, ctx, builders);
	}

	/**
	 * An empty desFile adds nothing and raises no error. Any failure while describing or building
	 * is rethrown through ErrorFactory.wrap. The builders flag chooses whether the raw list
	 * receives ColumnInfo.Builder or built ColumnInfo objects.
	 */
	private static void addColumns(String catalogName, String schemaName, String tableName, String desFile, List cols, Context ctx, boolean builders) throws ConfigException
	{
		if (!StringUtil.isNullOrEmpty(desFile))
		{
			try
			{
				RsbEngine eng = new RsbEngine(ctx, null);

				ScriptFile desFileName = eng.resolveFile(desFile);

				List<ProfileSettings> result =  eng.describeObject(desFileName);

				for (ProfileSettings settings : result)
				{
					String colType = settings.getValue("info:type");

					// Entries of other types, or with no info:type, are skipped. An input entry
					// also becomes a pseudo column.
					if ( (colType != null)  &&
							(
									colType.equalsIgnoreCase("data") ||
									colType.equalsIgnoreCase("input")
									)
							)
					{
						// Defaults used when a setting is missing: data type string, column size
						// -1, standard column true, and empty strings for the text fields.
						ColumnInfo.Builder col = new ColumnInfo.Builder()
						.columnName(settings.getValue("info:name"))
						.tableName(tableName)
						.schema(StringUtil.ifEmpty(schemaName, ctx.getSchema()))
						.catalog(StringUtil.ifEmpty(catalogName, ctx.getCatalog()))
						.key(StringUtil.toBoolean(settings.getValue("info:iskey"), false))
						.dataType(StringUtil.ifEmpty(settings.getValue("info:datatype"),"string"))
						.description(StringUtil.ifEmpty(settings.getValue("info:description"),""))
						.filterable(Boolean.valueOf(StringUtil.toBoolean(settings.getValue("info:filterable"), false)))
						.internalName(StringUtil.ifEmpty(settings.getValue("other:internalname"),""))
						.filterName(StringUtil.ifEmpty(settings.getValue("other:filtername"),""))
						.aggregate(StringUtil.ifEmpty(settings.getValue("other:aggregate"),""))
						.hidden(StringUtil.toBoolean(settings.getValue("other:ishidden"),false))
						.columnSize(StringUtil.parseInt(settings.getValue("info:columnsize"), -1))
						.readOnly(StringUtil.toBoolean(settings.getValue("info:isreadonly"),false))
						.required(StringUtil.toBoolean(settings.getValue("info:required"),false))
						.requiredOverride(StringUtil.toBoolean(settings.getValue("other:isrequired"),false))
						.references(StringUtil.ifEmpty(settings.getValue("info:references"),""))
						.values(StringUtil.ifEmpty(settings.getValue("info:values"), ""))
						.defaultValue(StringUtil.ifEmpty(settings.getValue("info:default"),""))
						.pseudoColumn(StringUtil.isEqual(settings.getValue("info:type"),"input"))
						.precision(StringUtil.ifEmpty(settings.getValue("info:precision"),""))
						.scale(StringUtil.ifEmpty(settings.getValue("info:scale"),""))
						.dbGenerated(StringUtil.toBoolean(settings.getValue("info:isdbgenerated"),false))
						.standardColumn(StringUtil.toBoolean(settings.getValue("info:isstandardcolumn"),true));

						// Nullable is a tricky one. If it wasn't specified we want to default null
						if (!StringUtil.isNullOrEmpty(settings.getValue("info:isnullable")))
						{
							col.nullable(StringUtil.toBoolean(settings.getValue("info:isnullable"), false));
						}

						// Indexed info:value entries are joined with commas, and the trailing
						// comma is removed. For example, a and b give "a,b". This replaces
						// info:values only when there is at least one entry.
						StringBuilder values = new StringBuilder();
						int valCount = settings.getValueCount("info:value");
						for (int i=0;i<valCount;i++)
						{
							values.append(settings.getIndexedValue("info:value", i)).append(",");
						}

						if (values.length() > 0)
						{
							col.values(values.substring(0, values.length() - 1));
						}


						// Each other:* setting is also copied as a property under its full name,
						// which writeColumn later writes out unchanged.
						String[] names = settings.getNames("other:*");
						for(String n : names)
						{
							col.property(n, settings.getValue(n));
						}

						if (builders)
						{
							cols.add(col);
						}
						else
						{
							cols.add(col.build());
						}
					}
				}
			}
			catch(Exception e)
			{
				throw ErrorFactory.wrap(e);
			}
		}
	}

	public static ArrayList<TableInfo> getTables(String dvmFile, Context ctx)
	{
		return getTables(null, null, dvmFile, ctx);
	}

	public static ArrayList<TableInfo> getTables(String catalogName, String schemaName, String dvmFile, Context ctx)
	{
		return getTables(catalogName, schemaName, dvmFile, ctx, false);
	}

	/**
	 * A null catalog or schema is replaced by the connection's. justInternal keeps only tables
	 * whose other:isinternal is true.
	 */
	public static ArrayList<TableInfo> getTables(String catalogName, String schemaName, String dvmFile, Context ctx, boolean justInternal)
	{
		ArrayList<TableInfo> tables = new ArrayList<TableInfo>();

		addTables(catalogName, schemaName, dvmFile, ctx, tables, false, justInternal);

		return tables;
	}

	private static void addTables(String catalogName, String schemaName, String dvmFile, Context ctx, List tables, boolean justRsbFileNames, boolean justInternal)
	{

		if (StringUtil.isNullOrEmpty(catalogName))
		{
			catalogName = ctx.getCatalog();
		}
		if (StringUtil.isNullOrEmpty(schemaName))
		{
			schemaName = ctx.getSchema();
		}

		// first list all tables in this package (dvm)
		RsbEngine eng = new RsbEngine(ctx, null);
		try
		{
			List<ProfileSettings> result =  eng.listObjects();

			boolean noDvm = StringUtil.isNullOrEmpty(dvmFile);

			for (ProfileSettings settings : result)
			{
				String rsbFile = settings.getValue("rsb:filename");

				// With an empty dvmFile every .rsd file is taken; otherwise the file name must
				// also match dvmFile as a pattern.
				if ((noDvm || StringUtil.matchesPattern(rsbFile, dvmFile)) && StringUtil.endsWith(rsbFile, ".rsd", true))
				{
					Object dvt = null;

					// When true, the list receives unbuilt TableInfo.Builder objects instead of
					// TableInfo. getTables always passes false.
					if (justRsbFileNames)
					{
						dvt = loadTable(catalogName, schemaName, rsbFile, ctx, false, justInternal);
					}
					else
					{
						dvt = loadTable(catalogName, schemaName, rsbFile, ctx, true, justInternal);
					}

					// loadTable returns null for files it cannot use, and these are left out.
					if (dvt != null)
					{
						tables.add(dvt);
					}
				}
			}
		}
		catch(Exception ce)
		{

		}
	}

	/**
	 * Returns null for an empty name, for a file with no description entries, for a non-internal
	 * file when justInternal is set, or on any exception. Only the first description entry is
	 * used.
	 */
	private static Object loadTable(String catalogName, String schemaName, String rsbFileName, Context ctx, boolean build, boolean justInternal)
	{
		if (StringUtil.isNullOrEmpty(rsbFileName))
		{
			return null;
		}

		try
		{
			// setup the engine for the rsb file
			RsbEngine eng = new RsbEngine(ctx, null);
			List<ProfileSettings> result = eng.describeObject(eng.resolveFile(rsbFileName));

			if (result.size() == 0)
			{
				return null;
			}

			ProfileSettings dvt = result.get(0);

			if (justInternal)
			{
				if (!StringUtil.toBoolean(dvt.getValue("other:isinternal"), false))
				{
					return null;
				}
			}

			TableInfo.Builder dvtout = new TableInfo.Builder();
			// Methods default to get. Only exactly "get" gives VIEW; for example, "get,post" gives
			// TABLE with IsInsertable true.
			String methods = StringUtil.ifEmpty(dvt.getValue("info:methods"),"get");

			dvtout.catalog(StringUtil.isNullOrEmpty(catalogName) ? ctx.getCatalog() : catalogName)
			.schema(StringUtil.isNullOrEmpty(schemaName) ? ctx.getSchema() : schemaName)
			.name(dvt.getValue("info:title"))
			.description(dvt.getValue("info:description"))
			.tableType(StringUtil.isEqual(methods, "get") ? "VIEW" : "TABLE")
			.property("rsb:filename", rsbFileName);

			dvtout.property("info:methods", methods);

			// we lump in any other:* properties names that are specific to this rsb file
			for (String s : dvt.getNames("other:*"))
			{
				applyTableProperty(dvtout, s, dvt.getValue(s));
			}

			String[] m = StringUtil.split(methods, true, ",", true);

			mergeTableProperty(dvtout, "IsInsertable", StringUtil.inArray(m, "post", true) ? "true" : "false");
			mergeTableProperty(dvtout, "IsUpdateable", StringUtil.inArray(m, "merge", true) ? "true" : "false");
			mergeTableProperty(dvtout, "IsDeletable", StringUtil.inArray(m, "delete", true) ? "true" : "false");
			mergeTableProperty(dvtout, "IsStandardTable", "true");

			// When build is false, the builder itself is returned for the caller to finish.
			if (!build)
			{
				return dvtout;
			}

			TableInfo schemaTable = dvtout.build();

			return schemaTable;
		}
		catch(Exception ce)
		{
			return null;
		}

	}

	// an other:<flag> setting matching a standard table flag is stored under the flag's own name
	private static void applyTableProperty(TableInfo.Builder builder, String settingName, String value)
	{
		// For example, other:ishidden gives 14 - 6 = 8, the length of IsHidden. The remainder
		// matches ignoring case, so the value is stored as IsHidden. Any name that matches no flag
		// is stored unchanged.
		int settingLengthNoPrefix =  settingName.length() -  PREFIX_LENGTH;
		for (int i=0;i<TABLE_FLAG_NAMES.length;i++)
		{
			String val = TABLE_FLAG_NAMES[i];
			if (val.length() == settingLengthNoPrefix)
			{
				if (settingName.regionMatches(true, PREFIX_LENGTH, val, 0, settingLengthNoPrefix))
				{
					builder.property(val, value);
					return;
				}
			}
		}

		builder.property(settingName, value);
	}

	private static void mergeTableProperty(TableInfo.Builder builder, String flagName, String value)
	{
		// Sets value only when the builder has no non-empty value for the flag yet. An earlier
		// value always wins.
		String newValue = StringUtil.ifEmpty(builder.getProperty(flagName), value);
		builder.property(flagName, newValue);
	}
}
