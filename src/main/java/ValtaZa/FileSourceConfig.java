package ValtaZa;

public class FileSourceConfig
{
    public TextEncoding encoding;
    public String fileFormat;
    public String rowDelimiter;
    public boolean hasHeader;
    public boolean includeEmptyHeaders;
    public String uri;
    public String logFile;
    public int verbosity;
    public int rowScanDepth;
    public int skipTop;
    public boolean skipHeaderComments;
    public int limit;
    public boolean pushRowsNext;
    public DelimitedTextFile schemaIni;
    public boolean userOwnNumbers;
    public String secondaryPath;
    public boolean columnsFromRsd;
    public String method;
    public boolean schemaFlag;
    public String data;
    public boolean includeSubDirectories;
    public String includeFiles;
    public boolean includeResourceColumns;
    public String metadataDiscoveryUri;
    public boolean aggregateFiles;
    public char quoteCharacter;
    public char quoteEscapeCharacter;
    public boolean pushEmptyValuesAsNull;
    public boolean pushNullTextAsNull;
    public String nullValues;
    public boolean ignoreBlankRows;
    public int directoryRetrievalDepth;
    public boolean excludeFileExtensions;
    public String pathSeparator;
    public RowOptions.IncompleteRowPolicy ignoreIncompleteRows;
    public int maxCellLength;
    public boolean trimQuotedValues;
    public RowOptions.TrimPolicy trimSpaces;
    public String batchNamingConvention;
    public boolean createBatchFolder;
    public boolean useSimpleColumnNames;

    /**
     * Constructor
     */
    private
    FileSourceConfig()
    {
    }

    public static FileSourceConfig
    create(ConnectionConfig config,
           RequestParameters parameters,
           String resource,
           SchemaCache cache)
        throws HttpException
    {
        return createWithTable(config, parameters, resource, parameters.getParameter("TableName"), cache);
    }

    public static FileSourceConfig
    createWithTable(ConnectionConfig config,
                    RequestParameters parameters,
                    String resource,
                    String table,
                    SchemaCache cache)
        throws HttpException
    {
        FileSourceConfig c = new FileSourceConfig();

        String tempCharset = parameters.getParameter("Charset");
        if (ConfigUtil.isEmpty(tempCharset))
        {
            tempCharset = "utf-8";
        }

        c.encoding = new TextEncoding(tempCharset);
        c.logFile = parameters.getParameter("logFile");
        c.uri = parameters.getParameter("URI");
        c.includeEmptyHeaders = ConfigUtil.getBoolean(parameters.getParameter("IncludeEmptyHeaders"), false);
        c.pushRowsNext = ConfigUtil.getBoolean(parameters.getParameter("pushrowsnext"), false);
        c.hasHeader = ConfigUtil.getBoolean(parameters.getParameter("HDR"), false);
        c.userOwnNumbers = ConfigUtil.getBoolean(parameters.getParameter("userownumbers"), false);
        c.rowScanDepth = ConfigUtil.getInt(parameters.getParameter("rowScanDepth"), 1000);
        c.verbosity = ConfigUtil.getInt(parameters.getParameter("verbosity"), 3);
        c.limit = ConfigUtil.getInt(parameters.getParameter("limit"), -1);
        c.skipTop = ConfigUtil.getInt(parameters.getParameter("skipTop"), 0);
        c.skipHeaderComments = ConfigUtil.getBoolean(parameters.getParameter("skipHeaderComments"), false);
        c.secondaryPath = ConfigUtil.getString(parameters.getParameter("secondarypath"), null);
        c.includeSubDirectories = ConfigUtil.getBoolean(parameters.getParameter("IncludeSubDirectories"), false);
        c.directoryRetrievalDepth = ConfigUtil.getInt(parameters.getParameter("DirectoryRetrievalDepth"), -1);
        c.columnsFromRsd = ConfigUtil.getBoolean(parameters.getParameter("ColumnsFromRSD"), false);
        c.method = ConfigUtil.getString(parameters.getParameter("Method"), "GET");
        c.data = ConfigUtil.getString(parameters.getParameter("Data"), "");
        c.includeFiles = ConfigUtil.getString(parameters.getParameter("IncludeFiles"), "CSV,TXT,TAB");
        c.excludeFileExtensions = ConfigUtil.getBoolean(parameters.getParameter("ExcludeFileExtensions"), false);
        c.metadataDiscoveryUri = ConfigUtil.getString(parameters.getParameter("MetadataDiscoveryURI"), "");
        c.aggregateFiles = ConfigUtil.getBoolean(parameters.getParameter("AggregateFiles"), false);
        c.includeResourceColumns = ConfigUtil.getBoolean(parameters.getParameter("IncludeResourceColumns"), false);
        c.quoteCharacter = ConfigUtil.getString(parameters.getParameter("QuoteCharacter"), "\"").charAt(0);
        c.quoteEscapeCharacter = ConfigUtil.getString(parameters.getParameter("QuoteEscapeCharacter"), "\u0000").charAt(0);
        c.pushEmptyValuesAsNull = ConfigUtil.getBoolean(parameters.getParameter("PushEmptyValuesAsNull"), false);
        c.pushNullTextAsNull = ConfigUtil.getBoolean(parameters.getParameter("PushNullTextAsNull"), false);
        c.nullValues = ConfigUtil.getString(parameters.getParameter("NullValues"), "");
        c.ignoreBlankRows = ConfigUtil.getBoolean(parameters.getParameter("IgnoreBlankRows"), false);
        c.pathSeparator = ConfigUtil.getString(parameters.getParameter("PathSeparator"), "_");
        c.maxCellLength = ConfigUtil.getInt(parameters.getParameter("MaxCellLength"), -1);
        c.batchNamingConvention = ConfigUtil.getString(parameters.getParameter("BatchNamingConvention"), "Timestamp_BatchNumber");
        c.createBatchFolder = ConfigUtil.getBoolean(parameters.getParameter("CreateBatchFolder"), true);
        c.useSimpleColumnNames = ConfigUtil.getBoolean(parameters.getParameter("UseSimpleColumnNames"), true);

        c.ignoreIncompleteRows = RowOptions.parseIncompleteRowPolicy(parameters.getParameter("IgnoreIncompleteRows"));
        c.trimQuotedValues = ConfigUtil.getBoolean(parameters.getParameter("TrimQuotedValues"), false);
        c.trimSpaces = RowOptions.parseTrimPolicy(parameters.getParameter("TrimSpaces"));

        if (ConfigUtil.equalsIgnoreCase(
                ConfigUtil.getString(parameters.getParameter("QuoteCharacter"), "\""),
                "NONE"))
        {
            c.quoteCharacter = (char)0;
        }

        c.fileFormat = FileSourceConfig.parseDelimiter(
            parameters.getParameter("FMT"));

        c.rowDelimiter = FileSourceConfig.parseRowDelimiter(
            parameters.getParameter("RowDelimiter"));

        if (!ConfigUtil.getBoolean(parameters.getParameter("SkipSchemaIni"), false))
        {
            String location = parameters.getParameter("schemaIniLocation");
            String path = c.uri;
            SoqlConnection connection = (SoqlConnection)config.getObject("connection");

            if (c.aggregateFiles)
            {
                path = StorageUris.applyOAuthProperties(connection, parameters);
            }

            DelimitedTextFile ini = new DelimitedTextFile(
                path,
                location,
                resource,
                table,
                cache,
                connection,
                c.aggregateFiles,
                c.includeFiles);

            if (ini.prepareSchema(config, parameters) && ini.readSchema())
            {
                c.fileFormat = ini.getDelimiter();
                c.schemaFlag = ini.isFixedLength();
                c.schemaIni = ini;
            }

            if (ini.getMaxScanRows() != -1)
            {
                c.rowScanDepth = ini.getMaxScanRows();
            }

            if (ini.hasHeaderRow())
            {
                c.hasHeader = ini.hasColumnHeader();
            }

            if (ini.hasCharacterSet())
            {
                c.encoding = new TextEncoding(ini.getCharset());
            }
        }

        if (ConfigUtil.isEmpty(c.uri))
        {
            c.uri = parameters.getParameter("baseuri");
        }

        return c;
    }

    public static String
    parseDelimiter(String delimiterSpec)
        throws HttpException
    {
        String delimiter = ",";

        if (!ConfigUtil.isEmpty(delimiterSpec))
        {
            String upperName = delimiterSpec.toLowerCase();

            if (ConfigUtil.equalsIgnoreCase(delimiterSpec, "CSVDelimited"))
            {
                delimiter = ",";
            }
            else if (ConfigUtil.equalsIgnoreCase(delimiterSpec, "TabDelimited"))
            {
                delimiter = "\t";
            }
            else if (ConfigUtil.equalsIgnoreCase(delimiterSpec, "FixedLength"))
            {
                delimiter = "FixedLength";
            }
            else if ((upperName.startsWith("delimiter(") || upperName.startsWith("delimited(")) && upperName.endsWith(")"))
            {
                int leftParen = delimiterSpec.indexOf("(");
                int rightParen = delimiterSpec.length() - 1;

                if ((leftParen + 1) - rightParen == 0)
                {
                    throw TransportExceptions.wrap(
                        new RequestBuilder("Please pass the delimiter between the parenthesis. For eg. Delimited(|) or delimiter(|)."));
                }

                delimiter = delimiterSpec.substring(leftParen + 1, rightParen);
            }
            else if (delimiterSpec.startsWith("0x"))
            {
                delimiter = ConfigUtil.hexToString(delimiterSpec);
            }
            else
            {
                delimiter = delimiterSpec;
            }
        }

        return delimiter;
    }

    public static String
    parseRowDelimiter(String delimiterSpec)
    {
        String delimiter = delimiterSpec;

        if (!ConfigUtil.isEmpty(delimiterSpec))
        {
            if (delimiterSpec.startsWith("0x"))
            {
                delimiter = ConfigUtil.hexToString(delimiterSpec);
            }
        }

        return delimiter;
    }
}
