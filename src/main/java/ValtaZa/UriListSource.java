/*
 * Configures a file-based data source and expands its resource URIs into a list of concrete file
 * URIs. initialize must run first: it reads the connection, query, parameters and settings from
 * the configuration, fills paging, charset and delimiter defaults, and may replace the URI setting
 * with one stored in table metadata. resolveUris then takes roots from the query criteria or the
 * URI setting, lists each location, and returns distinct file URIs with archives left out.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class UriListSource {

	public UriListSource() {
	}

	/**
	 * Candidate roots come from all _ResourceURI values in the query criteria, then from a single
	 * _ResourceURI lookup, and finally from the URI setting.
	 */
	protected String[] resolveUris() throws HttpException {
		String paramValues[] = null;
		ArrayList paramList = new ArrayList();
		ArrayList tmpList = new ArrayList();
		if ((query != null) && (query.getSource() != null) && (query.getSource().getCriteria() != null)) {
			ConfigParser.collectValues(query.getSource().getCriteria(), paramList, "_ResourceURI");
			if (paramList.isEmpty()) {
				String param = ConfigParser.findValue((Element) query.getSource().getCriteria(), "_ResourceURI");
				if (!ConfigUtil.isEmpty(param))
					paramList.add(param);
			}
		}
		if (paramList.isEmpty())
			paramList.add(settings.getValue("URI"));
		for (Iterator it = paramList.iterator(); it.hasNext();) {
			String rootUri = (String) it.next();
			// The URI setting is overwritten with each root before StorageLocation reads the
			// settings, so it holds the last root when the method returns.
			settings.setValue("URI", rootUri);
			String basePath = StorageUris.getRootUrl(rootUri);
			String fileName = "";
			StorageLocation infoObj = new StorageLocation(context, settings);
			fileAccess = infoObj.open();
			List fileList = new ArrayList();
			try {
				fileList = fileAccess.list(new FileEntry(infoObj.getPath(), infoObj
						.getFilter()));
			} catch (Exception ex) {
				if (connection.getLog() != null)
					connection.getLog().log(3, LogCategory.GENERAL, ex);
			} finally {
				fileAccess.close();
			}
			// A root that yields no entries is returned as is rather than dropped.
			if (fileList.isEmpty()) {
				tmpList.add(rootUri);
				continue;
			}
			for (Iterator it2 = fileList.iterator(); it2.hasNext();) {
				FileEntry item = (FileEntry) it2.next();
				fileName = item.getName();
				// Non-file entries and names ending in .tar.gz, .tar or .zip are skipped; each
				// remaining entry becomes basePath followed by its path.
				boolean is_zip = fileName.endsWith(".tar.gz")
						|| fileName.endsWith(".tar") || fileName.endsWith(".zip");
				if (item.isFile() && !is_zip)
					tmpList.add(basePath + item.getPath());
			}

		}

		String tmpValues[] = (String[]) tmpList.toArray(new String[0]);
		// Duplicates across roots are removed here.
		paramValues = ConfigUtil.distinct(tmpValues);
		return paramValues;
	}

	/**
	 * Secondary-item options are applied to the primary settings and then connection options are
	 * merged, so the PageSize, Charset and FMT reads below see both. Unset values default to 5000
	 * rows per page, utf-8 and a comma delimiter.
	 */
	protected void initialize(ConnectionConfig context1, boolean bEncodeUri)
			throws HttpException {
		context = context1;
		connection = (Context) context1.getObject("connection");
		query = (SqlQuery) context1.getObject("query");
		parameters = (QueryParameters) context1.getObject("parameters");
		settings = context1.getPrimaryItem();
		ConfigUtil.applyOptions(context1.getSecondaryItem(), settings, false);
		OptionCopier.mergeOptions(context1, connection, settings);
		pageSize = ConfigUtil.parseInt(settings.getValue("PageSize"), pageSize);
		charset = ConfigUtil.ifEmpty(settings.getValue("Charset"), "utf-8");
		delimiter = ConfigUtil.ifEmpty(settings.getValue("FMT"), ",");
		String tableName = settings.getValue("TableName");
		if (ConfigUtil.isEmpty(tableName) && (query != null)
				&& (query.getSource() != null))
			tableName = query.getSource()
					.getTableName();
		// Table metadata is used only when a table name is known, GetUriFromTableInfo (defaulting
		// to bEncodeUri) is true, no ITERATOR object is in scope, and the statement is not a
		// CREATE.
		boolean getUriFromTableInfo = ConfigUtil.toBoolean(settings
				.getValue("GetUriFromTableInfo"), bEncodeUri);
		boolean pullFromIterator = ConfigParser.getScope(context1).getObject("ITERATOR") != null;
		if (!ConfigUtil.isEmpty(tableName) && getUriFromTableInfo
				&& !pullFromIterator
				&& ((query == null) || (query.getType() != StatementType.CREATE))) {
			TableInfo td = lookupTable(context1, connection,
					query, tableName);
			// The table's other:uri property, when set, replaces the URI setting; all table
			// properties are also stored under StorageExtraInfo.
			storageUri = td != null ? td.getProperty("other:uri") : null;
			if (!ConfigUtil.isEmpty(storageUri))
				settings.setValue("URI", storageUri);
			if (td != null) {
				Hashtable extraInfo = new Hashtable();
				for (String key : td.getPropertyNames()) {
					extraInfo.put(key, td.getProperty(key));
				}

				context1.setObject("StorageExtraInfo", extraInfo);
			}
		}
		uri = settings.getValue("URI");
	}

	/**
	 * Looks up table metadata using SchemaName and CatalogName from the configuration, falling
	 * back to the connection's schema and catalog. When the lookup fails only because the table is
	 * missing, it may clear the metadata cache once and retry. Any other error propagates.
	 */
	private static TableInfo lookupTable(ConnectionConfig context1,
			Context connection, SqlQuery query, String tableName)
			throws HttpException {
		TableInfo td = null;
		String schemaName = ConfigUtil.ifEmpty(context1
				.getProperty("SchemaName"), connection.getSchema());
		String catalogName = ConfigUtil.ifEmpty(context1
				.getProperty("CatalogName"), connection.getCatalog());
		try {
			td = ConfigParser.getTableInfo(connection, catalogName,
					schemaName, tableName, true,
					true);
		} catch (HttpException ex) {
			// Only the exact table-not-found message is recovered; any other HttpException
			// propagates unchanged.
			if (!isTableNotFound(ex, tableName))
				throw ex;
			RequestTransport logger = connection.getLog();
			try {
				boolean allowResetCacheOption = ConfigUtil.toBoolean((String) ConfigParser
						.getValue(ConfigParser.getScope(context1),
								"ShouldWeResetTheCache"), true);
				if (allowResetCacheOption) {
					MetaCache metaCache = connection.getMetaCache();
					if (metaCache != null) {
						metaCache.clear();
						logger
								.log(
										5,
										LogCategory.METADATA
												.forConnection(
														connection
																.getId())
												.forQuery(
														ConfigUtil
																.ifEmpty(
																		(String) context1
																				.getObject("queryid"),
																		"0")),
										"Reset meta cache for no matching table. Query: "
												+ (query != null ? query
														.getText() : "<NULL>"));
					}
					// The flag is set to No before retrying, so a later miss in the same scope
					// does not clear the cache again.
					ConfigParser.setValue(ConfigParser.getScope(context1),
							"ShouldWeResetTheCache", "No");
					// The retry passes a null catalog.
					td = ConfigParser.getTableInfo(connection,
							null, schemaName, tableName, true,
							true);
				}
			} catch (HttpException resetCacheEx) {
				// A second not-found is tolerated only for statements that may create the table,
				// INSERT or a CreateSchema option; in that case null is returned.
				if (!isTableNotFound(resetCacheEx, tableName)
						|| !allowsAutoCreate(query))
					throw resetCacheEx;
			} catch (Exception unexEx) {
				logger.log(1, LogCategory.GENERAL,
						unexEx);
			}
		}
		return td;
	}

	/**
	 * Compares the whole error message text with the formatted not-found message for this table
	 * name.
	 */
	private static boolean isTableNotFound(HttpException ex, String tableName) {
		return ConfigUtil.textEquals(ConfigUtil.getMessage(ex), ErrorFactory.format("A table could not be found that matches {0}.", new Object[] {tableName}), true);
	}

	/**
	 * INSERT statements always qualify; other statements qualify when their options match
	 * CreateSchema, and an error while reading the options counts as no.
	 */
	private static boolean allowsAutoCreate(SqlQuery query) {
		if (query == null)
			return false;
		if (query.getType() == StatementType.INSERT)
			return true;
		if (query.hasOptions())
			try {
				return ConfigUtil.matchesPattern("CreateSchema", ConfigParser.getOptions(query));
			} catch (HttpException ignore) {
				return false;
			}
		return false;
	}

	protected String charset;
	protected String delimiter;
	protected ConnectionConfig context;
	protected ProfileSettings settings;
	protected Context connection;
	protected String uri;
	protected String storageUri;
	protected SqlQuery query;
	protected QueryParameters parameters;
	protected StorageClient fileAccess;
	/**
	 * Default that initialize uses when PageSize gives no value.
	 */
	protected int pageSize = 5000;
}
