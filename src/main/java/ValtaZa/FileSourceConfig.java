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
           ProfileSettings parameters,
           String resource,
           ResultCache cache)
        throws HttpException
    {
        return createWithTable(config, parameters, resource, parameters.getValue("TableName"), cache);
    }

    public static FileSourceConfig
    createWithTable(ConnectionConfig config,
                    ProfileSettings parameters,
                    String resource,
                    String table,
                    ResultCache cache)
        throws HttpException
    {
        FileSourceConfig c = new FileSourceConfig();

        String tempCharset = parameters.getValue("Charset");
        if (ConfigUtil.isEmpty(tempCharset))
        {
            tempCharset = "utf-8";
        }

        c.encoding = new TextEncoding(tempCharset);
        c.logFile = parameters.getValue("logFile");
        c.uri = parameters.getValue("URI");
        c.includeEmptyHeaders = ConfigUtil.toBoolean(parameters.getValue("IncludeEmptyHeaders"), false);
        c.pushRowsNext = ConfigUtil.toBoolean(parameters.getValue("pushrowsnext"), false);
        c.hasHeader = ConfigUtil.toBoolean(parameters.getValue("HDR"), false);
        c.userOwnNumbers = ConfigUtil.toBoolean(parameters.getValue("userownumbers"), false);
        c.rowScanDepth = ConfigUtil.parseInt(parameters.getValue("rowScanDepth"), 1000);
        c.verbosity = ConfigUtil.parseInt(parameters.getValue("verbosity"), 3);
        c.limit = ConfigUtil.parseInt(parameters.getValue("limit"), -1);
        c.skipTop = ConfigUtil.parseInt(parameters.getValue("skipTop"), 0);
        c.skipHeaderComments = ConfigUtil.toBoolean(parameters.getValue("skipHeaderComments"), false);
        c.secondaryPath = ConfigUtil.ifEmpty(parameters.getValue("secondarypath"), null);
        c.includeSubDirectories = ConfigUtil.toBoolean(parameters.getValue("IncludeSubDirectories"), false);
        c.directoryRetrievalDepth = ConfigUtil.parseInt(parameters.getValue("DirectoryRetrievalDepth"), -1);
        c.columnsFromRsd = ConfigUtil.toBoolean(parameters.getValue("ColumnsFromRSD"), false);
        c.method = ConfigUtil.ifEmpty(parameters.getValue("Method"), "GET");
        c.data = ConfigUtil.ifEmpty(parameters.getValue("Data"), "");
        c.includeFiles = ConfigUtil.ifEmpty(parameters.getValue("IncludeFiles"), "CSV,TXT,TAB");
        c.excludeFileExtensions = ConfigUtil.toBoolean(parameters.getValue("ExcludeFileExtensions"), false);
        c.metadataDiscoveryUri = ConfigUtil.ifEmpty(parameters.getValue("MetadataDiscoveryURI"), "");
        c.aggregateFiles = ConfigUtil.toBoolean(parameters.getValue("AggregateFiles"), false);
        c.includeResourceColumns = ConfigUtil.toBoolean(parameters.getValue("IncludeResourceColumns"), false);
        c.quoteCharacter = ConfigUtil.ifEmpty(parameters.getValue("QuoteCharacter"), "\"").charAt(0);
        c.quoteEscapeCharacter = ConfigUtil.ifEmpty(parameters.getValue("QuoteEscapeCharacter"), "\u0000").charAt(0);
        c.pushEmptyValuesAsNull = ConfigUtil.toBoolean(parameters.getValue("PushEmptyValuesAsNull"), false);
        c.pushNullTextAsNull = ConfigUtil.toBoolean(parameters.getValue("PushNullTextAsNull"), false);
        c.nullValues = ConfigUtil.ifEmpty(parameters.getValue("NullValues"), "");
        c.ignoreBlankRows = ConfigUtil.toBoolean(parameters.getValue("IgnoreBlankRows"), false);
        c.pathSeparator = ConfigUtil.ifEmpty(parameters.getValue("PathSeparator"), "_");
        c.maxCellLength = ConfigUtil.parseInt(parameters.getValue("MaxCellLength"), -1);
        c.batchNamingConvention = ConfigUtil.ifEmpty(parameters.getValue("BatchNamingConvention"), "Timestamp_BatchNumber");
        c.createBatchFolder = ConfigUtil.toBoolean(parameters.getValue("CreateBatchFolder"), true);
        c.useSimpleColumnNames = ConfigUtil.toBoolean(parameters.getValue("UseSimpleColumnNames"), true);

        c.ignoreIncompleteRows = RowOptions.parseIncompleteRowPolicy(parameters.getValue("IgnoreIncompleteRows"));
        c.trimQuotedValues = ConfigUtil.toBoolean(parameters.getValue("TrimQuotedValues"), false);
        c.trimSpaces = RowOptions.parseTrimPolicy(parameters.getValue("TrimSpaces"));

        if (ConfigUtil.equalsIgnoreCase(
                ConfigUtil.ifEmpty(parameters.getValue("QuoteCharacter"), "\""),
                "NONE"))
        {
            c.quoteCharacter = (char)0;
        }

        c.fileFormat = FileSourceConfig.parseDelimiter(
            parameters.getValue("FMT"));

        c.rowDelimiter = FileSourceConfig.parseRowDelimiter(
            parameters.getValue("RowDelimiter"));

        if (!ConfigUtil.toBoolean(parameters.getValue("SkipSchemaIni"), false))
        {
            String location = parameters.getValue("schemaIniLocation");
            String path = c.uri;
            Context connection = (Context)config.getObject("connection");

            if (c.aggregateFiles)
            {
                path = StorageUris.resolveUri(connection, parameters);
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
            c.uri = parameters.getValue("baseuri");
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
                    throw ErrorFactory.wrap(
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
