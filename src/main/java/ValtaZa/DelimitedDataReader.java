/*
 * Reads delimited or fixed-width text through a parser and pushes each completed line as a row of
 * cells to the context's input item. execute runs setup, which builds options, the writer and the
 * configured column names, then parseData, which drives the parser, and finally pushEmptyRow. The
 * parser calls addField for each value and endRow at each line end. The first kept line goes
 * through readHeader, which builds the ColumnMap from schema.ini columns, header values or
 * configured names and appends virtual columns. The shared rows Vector is replaced after each
 * line, and errors raised inside callbacks are stored in error and rethrown by execute.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DelimitedDataReader implements TextReader, SourceInfo, FieldListener, Cleanable {

    protected ConnectionConfig context;

    protected Context connection;

    protected RequestTransport logger;

    protected DataWriter writer;

    protected boolean finished;

    protected Exception error;

    protected FileSourceConfig options;

    protected ResponseHeaderHandler extraInfoHandler;

    /**
     * Characters already written to the verbose log; logBuffer stops logging once this reaches
     * 2097152.
     */
    private int bufferedChars = 0;

    /**
     * Cell position for the next data field in rows; reset to 0 by endRow.
     */
    private int colIndex = 0;

    private int rowCount = 0;

    private int lineNumber = 0;
    
    /**
     * While the header is being read, values are appended in order; after that it is presized to
     * the ColumnMap size and fields are written by index.
     */
    private Vector rows;

    private ColumnMap columnMap;

    private boolean readingHeader;

    private String[] colNames = null;

    private int rowsNextIndex = -1;

    private boolean[] decimalColumns;

    private int rowNumberIndex = -1;

    /**
     * Set when a header line must be dropped because the names come from configuration; endRow
     * then discards one line.
     */
    private boolean headerPending = false;

    private int resourceUriIndex = -1;

    private int[] responseHeaderIndexes;

    private String[] responseHeaderNames;

    // used to detect empty rows
    private boolean rowHasData;

    private RowParser parser;

    /**
     * -1 disables the field-count check in rowMatches.
     */
    private int expectedColumnCount = -1;

    private int fieldCount = 0;

    @Override
    public void initialize(ConnectionConfig context) throws ConfigException {
        this.context = context;
        // The connection must already be stored in the config under "connection"; its log becomes
        // the logger.
        this.connection = (Context) this.context.getObject("connection");
        this.logger = this.connection.getLog();
        try {
            ConnectionSetup setup = new ConnectionSetup(this.connection, this);
            setup.run();
        } catch (Exception exp) {
            // Any setup failure is rethrown as the wrapped exception from ErrorFactory.
            throw ErrorFactory.wrap(exp);
        }
    }

    @Override
    public void execute() throws Exception {
        // setup must run first because it creates options and writer, which parseData and the
        // callbacks rely on.
        setup();
        parseData();
        this.pushEmptyRow();
        // Errors captured inside parser callbacks are thrown only after parsing and the optional
        // empty-row push.
        if (error != null) {
            throw error;
        }
    }

    @Override
    public List<ProfileSettings> getColumns() throws Exception {
        return null;
    }

    protected void parseData() throws Exception {
        ProfileSettings profile = context.getPrimaryItem();
        ParseContext parseContext = new ParseContext(context, profile);
        parseContext.attachWriter(writer);
        
        extraInfoHandler = new ResponseHeaderHandler(parseContext);
        parser = parseContext.createParser(extraInfoHandler);

        Hashtable extra = (Hashtable) context.getObject("StorageExtraInfo");
        ParseSetup setup = new ParseSetup(parseContext.getMeta(), parseContext.getOptions(), extra);
        setup.encoding = options.encoding.charset;

        try {
            parser.start(setup);
        } finally {
            // The parser is finished even when start throws, but the writer is closed only when
            // start returns normally.
            parser.finish();
        }
        finish();
    }

    protected void finish() {
        if (writer != null) {
            try {
                // A close failure is ignored, so finished is still set to true.
                writer.close();
            } catch (Exception ignore) {
            }
        }
        finished = true;
    }

    @Override
    public void addField(String value) {
        // keep track of the number of fields in this row
        // so we can skip this row if it should be if the value of
        // fieldCount is unequal to the expectedColumnCount
        fieldCount++;
        // Marks the line as non-blank for the ignoreBlankRows check in endRow, even when the value
        // is empty.
        rowHasData = true;
        // set the field to null if we are supposed to 
        boolean isNull = (options.pushEmptyValuesAsNull && value.length() == 0)
                || (options.pushNullTextAsNull && StringUtil.equalsIgnoreCase(value, "null"))
                || (!StringUtil.isEmpty(options.nullValues) && StringUtil.inArray(StringUtil.split(options.nullValues, false, ','), value, false));
        // A value counts as null if it is empty and pushEmptyValuesAsNull is set, if it is "null"
        // in any case and pushNullTextAsNull is set, or if it matches an entry of the
        // comma-separated nullValues list.
        if (readingHeader) {
            // add to fields collection as header value
            if (!options.hasHeader && isNull) {
                value = null;
            }
            rows.add(value);
        } else {
            if (isNull) {
                value = null;
            }
            // add to fields collection as data value at specified index
            if (colIndex < rows.size()) {
                rows.setElementAt(stripNonNumeric(value), colIndex);
                colIndex++;
            }
        }
    }

    @Override
    public void endRow() {
        // check to see if the fieldCount matches the expectedColumnCount
        // if not, skip this row
        boolean matchOK = this.rowMatches();
        fieldCount = 0;
        lineNumber++;
        // Blank lines still advance lineNumber, so they count toward skipTop even though they
        // return here.
        if (options.ignoreBlankRows && !rowHasData) {
            return;
        } else {
            rowHasData = false; // reset for next row
        }
        colIndex = 0;
        // Stops the parser once rowCount reaches limit plus skipTop; a limit of -1 never stops.
        if (options.limit != -1 && rowCount >= options.limit + options.skipTop) {
            // we are done reading rows, mark finished!
            finished = true;
            parser.stop();
            return;
        }
        if (options.skipTop != 0 && lineNumber <= options.skipTop) {
            this.rows.clear();
            return;
        }
        // else, prepare for the next row
        try {
            // readHeader returns true when the line was used up as a header.
            if (readHeader()) { // true if we are not going to do any additional work with the row
                return;
            }
        } catch (HttpException exp) {
            // The exception is kept for execute to rethrow, and the line is not pushed.
            this.error = exp;
            return;
        }
        // don't reset rows if we are still waiting on the header
        if (headerPending || (options.limit != -1 && rowCount >= options.limit)) {
            // The dropped header's values stay in rows and are overwritten cell by cell by the
            // next line.
            headerPending = false;
            return;
        }
        // ok, we're ok to push the row out!
        try {
            if (matchOK) {
                rowCount++;
                pushRow();
            } else {
                // Rejected lines are logged at level 2 and do not increase rowCount.
                logger.log(2, LogCategory.DEFAULT, "Skipped Incomplete Row on Line " + lineNumber + ".");
            }
        } catch (Exception exp) {
            this.error = exp;
        }
        // A new presized vector means the next line does not write into the object just passed to
        // setRowData.
        rows = new Vector(columnMap.getSize());
        rows.setSize(columnMap.getSize());
    }
    
    /**
     * For example, with expectedColumnCount 3 and fieldCount 4, TRUE gives false, EXTRA gives
     * false (4 is not ≤ 3) and MISSING gives true.
     */
    private boolean rowMatches() {
        // Return True if MatchColumnCount = false 
        if(expectedColumnCount == -1 || options.ignoreIncompleteRows == RowOptions.IncompleteRowPolicy.FALSE) { 
            return true; 
        } else {
            if(options.ignoreIncompleteRows == RowOptions.IncompleteRowPolicy.TRUE) {
                return fieldCount == expectedColumnCount;
            }
            // Match for equal or fewer than the expected column count
            else if(options.ignoreIncompleteRows == RowOptions.IncompleteRowPolicy.EXTRA) {
                return fieldCount <= expectedColumnCount;
            }
            // Match for equal or more than the expected column count
            else if(options.ignoreIncompleteRows == RowOptions.IncompleteRowPolicy.MISSING) {
                return fieldCount >= expectedColumnCount;
            }
            // Should not reach this point, return false if garbage selection
            return false; 
        }
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public void writeChars(char[] cbuf, int off, int len) throws Exception {
        // The writer parses the characters, then the same characters are logged if verbosity
        // allows it.
        writer.write(cbuf, off, len);
        logBuffer(cbuf, off, len);
    }

    /**
     * ************** private methods follow ********************
     */
    private void setup() throws HttpException {
        // create the file datawriter
        String uri = context.getProperty("URI");
        // Options are built from the URI property, the primary item and the connection settings.
        options = FileSourceConfig.create(this.context, this.context.getPrimaryItem(),
                uri, this.connection.getSettings());
        // With a schema, each width is taken from columnsize, falls back to NumericPrecision, and
        // becomes 0 when neither parses.
        if (options.schemaFlag) {
            ArrayList columns = options.schemaIni.getColumns();
            int[] widths = new int[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                widths[i] = StringUtil.parseInt(StringUtil.ifEmpty(((ProfileSettings)columns.get(i)).getValue("columnsize"), ((ProfileSettings)columns.get(i)).getValue("NumericPrecision")), 0);
            }
            writer = new FixedWidthWriter(this, widths, options.trimSpaces);
        } else {
            writer = new DelimitedWriter(this, options.fileFormat, options.trimQuotedValues,
                    options.trimSpaces, options.rowDelimiter);
            ((DelimitedWriter) writer).setQuoteCharacter(options.quoteCharacter);
            ((DelimitedWriter) writer).setQuoteEscapeCharacter(options.quoteEscapeCharacter);
            ((DelimitedWriter) writer).setSkipHeaderComments(options.skipHeaderComments);
            ((DelimitedWriter) writer).setMaxCellLength(options.maxCellLength);
        }
        // Resets per-run state so the first line is treated as the header candidate.
        bufferedChars = 0;
        columnMap = new ColumnMap();
        rows = new Vector();
        readingHeader = true;
        // track rows to detect empty rows
        rowHasData = false;

        // clean up column data from RSD
        int count = context.getPropertyCount("colname");
        // colNames and decimalColumns are parallel arrays filled from the indexed colname and
        // datatype properties; decimal columns later have their values stripped by
        // stripNonNumeric.
        colNames = new String[count];
        decimalColumns = new boolean[count];
        for (int i = 0; i < count; i++) {
            colNames[i] = context.getIndexedProperty("colname", i);
            String dataType = context.getIndexedProperty("datatype", i);
            if (!StringUtil.isEmpty(dataType) && StringUtil.equalsIgnoreCase(dataType, "decimal")) {
                decimalColumns[i] = true;
            }
        }

        // set expectedColumnCount if the column count type detection scheme is present
        String colCountDetectMethod = this.connection.getValue("TypeDetectionScheme");
        // Only the ColumnCount scheme (any case) sets an expected count, defaulting to 10;
        // readHeader may replace it.
        if(StringUtil.equalsIgnoreCase(colCountDetectMethod, "ColumnCount")) {
            // we are going to use the user-specified column count to detect the number of expected columns
            expectedColumnCount = this.connection.getInt("ColumnCount", 10);
        }

    }

    /**
     * Pushes one row of empty strings only when no row was pushed, at least one column is mapped,
     * and pushempty is true.
     */
    private void pushEmptyRow() throws HttpException {
        // push an empty row if pushempty is set and no rows were pushed
        if (rowCount == 0 && columnMap.getSize() > 0) { // at least one column should exist
            boolean pushEmptyRow = StringUtil.toBoolean(context.getProperty("pushempty"), false);
            if (pushEmptyRow) { // indicates the first empty row to be pushed
                ProfileSettings settings = context.getInputItem();
                settings.setFlushPending(true);
                Vector emptyRows = new Vector(columnMap.getSize());
                emptyRows.setSize(columnMap.getSize());
                for(int i = 0; i < columnMap.getSize(); i++) { 
                    emptyRows.setElementAt("", i);
                }
                context.getInputItem().setColumnMap(columnMap.getIndexes());
                context.getInputItem().setRowData(emptyRows);
                context.push();                
            }
        }
    }

    /**
     * Schema columns map in order to indexes 0..n-1, and currency columns are flagged so their
     * values are stripped; decimalColumns is grown with copyOf so every schema index is in range.
     */
    private boolean bindColumnTypes() throws ConfigException {
        ArrayList columns = options.schemaIni.getColumns();
        int idx = 0;
        decimalColumns = Arrays.copyOf(decimalColumns, Math.max(decimalColumns.length, columns.size()));
        for (ProfileSettings col : (ProfileSettings[]) columns.toArray(new ProfileSettings[0])) {
            if (StringUtil.equalsIgnoreCase(col.getValue("DataTypeName"), "currency")) {
                decimalColumns[idx] = true;
            }
            columnMap.put(col.getValue("ColumnName"), idx++);
        }
        // With a header, rows is recreated empty, which discards the header values just read.
        if (this.options.hasHeader) {
            this.initRows(true);
            return true;  
        }
        return true;
    }

    /**
     * rows@next is added only once, at the next free index after all other columns.
     */
    private void initRows(boolean createRows) {
        if (options.pushRowsNext && !columnMap.getIndexes().containsKey("rows@next")) {
            rowsNextIndex = columnMap.getSize();
            columnMap.put("rows@next", rowsNextIndex);
        }
        if (createRows) {
            rows = new Vector(columnMap.getSize());
            rows.setSize(columnMap.getSize());
        }
    }

    /**
     * For example, names "id", "ID", "" with allowEmpty give "id", "ID1", "Col2", because
     * duplicates are compared in lower case and a number is appended until the name is unique;
     * without allowEmpty, empty names stay empty and are not made unique.
     */
    private void uniqueColumnNames(Vector names, boolean allowEmpty) {
        HashMap dups = new HashMap();
        for (int i = 0; i < names.size(); i++) {
            String newName = "";
            if (allowEmpty) {
                newName = "Col" + i;
            }
            if (!StringUtil.isEmpty((String) names.get(i))) {
                newName = (String) names.get(i);
            }
            String originalName = newName;
            int c = 0;
            while (!StringUtil.isEmpty(newName) && dups.containsKey(StringUtil.toLowerCase(newName))) {
                newName = originalName + (++c);
            }
            dups.put(StringUtil.toLowerCase(newName), "");
            names.set(i, newName);
        }
    }

    /**
     * Column sources are tried in order: schema.ini columns, header values, then configured names;
     * a true result means the line must not be pushed as data.
     */
    private boolean readHeader() throws HttpException {
        if (!readingHeader) {
            return false;
       }
        readingHeader = false;

        int schemaCount = (options.schemaIni == null ? 
                -1 : this.options.schemaIni.getColumns().size());

        if (schemaCount > 0) {
            // schema.ini columns take precedence and set the expected column count
            expectedColumnCount = schemaCount;
            if (bindColumnTypes()) {
                initRows(false);
                // The first line is consumed when the file has a header or the schema supplies
                // default columns; otherwise it is pushed as data.
                return (options.hasHeader || options.schemaIni.hasDefaultColumns());
            } else {
                initRows(true);
                return true;
            }
        }
        if (options.hasHeader && !options.columnsFromRsd) {
            // apply header values
            expectedColumnCount = rows.size();
            // force unique names
            uniqueColumnNames(rows, options.includeEmptyHeaders);
            for (int i = 0; i < rows.size(); i++) {
                String name = (options.useSimpleColumnNames ? 
                        StringUtil.simplifyName((String) rows.get(i)) : (String) rows.get(i));
                columnMap.put(name, i);
            }
            addSpecialColumns(); // add virtual/special columns
            initRows(true);
            return true;
        }

        if (options.hasHeader) {
             // The header line is not used for names here, so endRow discards it once.
             headerPending = true;
             // drop the header if we're pulling the rsd
        }
        ColumnCatalog catalog = new ColumnCatalog();
        if (options.columnsFromRsd) {// discover based on query
            // Column metadata is found by running the current query's text through the connection.
            catalog = ((Context) this.context.getObject("connection")).findColumns(null, null, 
                    ((QueryInfo) this.context.getObject("query")).getRequest().getText());
        }
        ArrayList colNames = StringUtil.toList(this.colNames);
        ArrayList headerNames = new ArrayList();
        // The default names Col0, Col1 and so on follow the number of fields in the first line.
        for (int i = 0; i < rows.size(); i++) {
            headerNames.add("Col" + i); // default names
        }
        if (colNames.size() == 0) {
            colNames = headerNames; // use default names
        }
        if (expectedColumnCount == -1) {
            expectedColumnCount = colNames.size();
        }
        
        for (int i = 0; i < colNames.size(); i++) {
            String colName = (String) colNames.get(i);
            int colIndex = i; // default
            if (options.columnsFromRsd) {
                // pull from rsd
                ColumnMeta col = catalog.find(colName);
                String headerName = (col != null ? col.getValue("other:internalname") : "");
                if (!StringUtil.isEmpty(headerName)) {
                    // we've found the original column name
                    colIndex = (options.hasHeader ? 
                            rows.indexOf(headerName) : headerNames.indexOf(headerName));
                }
            }
            columnMap.put(colName, colIndex);
            if (options.userOwnNumbers && StringUtil.equalsIgnoreCase("RowNumber", colName)) {
                // flag the column to overwrite
                rowNumberIndex = colIndex;
                // RowNumber and _ResourceURI are filled by the reader, not read from the file; for
                // example, four names including RowNumber give an expected count of 3.
                expectedColumnCount--;
            }
            if (options.includeResourceColumns && StringUtil.equalsIgnoreCase("_ResourceURI", colName)) {
                // flag the column to overwrite
                resourceUriIndex = colIndex;
                expectedColumnCount--;
            }
        }
        addSpecialColumns(); // add virtual/special columns
        setupResponseHeaders();
        initRows(false); // register the rows@next column
        // Returning false lets endRow push this first line as data.
        return false; // we may still need to store the row info
    }

    /**
     * Each pushresponseheader property is lowercased and appended as a "header:<name>" column
     * whose value comes from the headers collected by extraInfoHandler.
     */
    private void setupResponseHeaders() throws HttpException {
        int headerCount = context.getPropertyCount("pushresponseheader");
        if (headerCount <= 0) {
            return;
        }
        Hashtable headers = extraInfoHandler.getHeaders();
        responseHeaderIndexes = new int[headerCount];
        responseHeaderNames = new String[headerCount];
        for (int i = 0; i < headerCount; i++) {
            String header = context.getIndexedProperty("pushresponseheader", i).toLowerCase();
            String name = (String) headers.get(header);
            int indx = columnMap.getSize();
            columnMap.put("header:" + header, indx); // add column
            responseHeaderIndexes[i] = indx; // indx to place response header
            responseHeaderNames[i] = name; // value to write to the column
        }
    }

    /**
     * Virtual columns are appended only when no configured name already claimed them.
     */
    private void addSpecialColumns() {
        if (options.userOwnNumbers && rowNumberIndex == -1) {
            rowNumberIndex = columnMap.getSize(); // next column index
            columnMap.put("RowNumber", rowNumberIndex);
        }
        if (options.includeResourceColumns && resourceUriIndex == -1) {
            resourceUriIndex = columnMap.getSize(); // next column index
            columnMap.put("_ResourceURI", resourceUriIndex);
        }
    }

    private void pushRow() throws HttpException {       
        ProfileSettings settings = this.context.getInputItem();
        // The input item gets the current column map and this row before the push.
        settings.resetRows(null);
        settings.setFlushPending(true);
        settings.setColumnMap(columnMap.getIndexes());
        if (options.pushRowsNext) {
            padRow();
            // rowCount was already incremented in endRow, so the first pushed row gets "1";
            // RowNumber below uses the same counter.
            rows.set(rowsNextIndex, StringUtil.toText(rowCount));
        }
        if (options.includeResourceColumns && resourceUriIndex != -1) {
            padRow();
            rows.set(resourceUriIndex, options.uri);
        }
        if (options.userOwnNumbers && rowNumberIndex != -1) {
            padRow();
            rows.set(rowNumberIndex, StringUtil.toText(rowCount));
        }
        if (responseHeaderIndexes != null) {
            padRow();
            for (int i = 0; i < responseHeaderIndexes.length; i++) {
                int indx = responseHeaderIndexes[i];
                String rsp = responseHeaderNames[i];
                rows.set(indx, rsp);
            }
        }
        settings.setRowData(rows); 
        this.context.push();
    }

    /**
     * ensures the row is populated to take on any virtual columns
     */
    private void padRow() {
        // rows may be smaller than the map when virtual columns were added after it was sized.
        if (columnMap.getSize() > rows.size()) {
            rows.setSize(columnMap.getSize());
        }
    }

    private String stripNonNumeric(String str) {
        // colIndex still refers to the current cell because addField increments it only after this
        // call; for example, "$12.50" becomes "12.50".
        if (str != null && decimalColumns.length > colIndex && decimalColumns[colIndex]) {
            str = StringUtil.replaceAll(str, "[^\\d-.,]+", "");
        }
        return str;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(3, LogCategory.DEFAULT, "\r\n" + message);
        }
    }

    private void logBuffer(char[] chars, int start, int length) {
        // The cap is checked before adding, so the last logged chunk may pass 2097152.
        if (bufferedChars < 2097152) {
            if (options.verbosity >= 3) {
                log("Current buffer data:");
                log(new String(chars, start, length));
                bufferedChars += length;
            }
        }
    }

    /**
     * size is one more than the largest index ever put, not the number of entries; for example,
     * putting 0 and then 4 gives size 5, and size never shrinks.
     */
    static class ColumnMap {

        private final HashMap indexes = new HashMap();

        private int size;

        public void put(String colName, int index) {
            if (index + 1 > size) {
                size = index + 1;
            }
            indexes.put(colName, index);
        }

        public int getSize() {
            return size;
        }

        public HashMap getIndexes() {
            return indexes;
        }
    }
}
