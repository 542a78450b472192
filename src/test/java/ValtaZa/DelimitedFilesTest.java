package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelimitedFilesTest {
    /**
     * The section name matches the data file name; ColNameHeader, the Delimited separator,
     * MaxScanRows and the Col entries are what readOptions and rows expect to see applied.
     */
    static final String ORDERS_INI = "[orders.csv]\nColNameHeader=True\nFormat=Delimited(;)\nMaxScanRows=50\n"
        + "Col1=Id Integer\nCol2=Name Char Width 30\nCol3=Amount Currency\n";

    /** a script context whose connection is the Context given, inside a script named t */
    static EvalContext session(Context connection) {
        EvalContext context = new EvalContext();
        context.storeObject("connection", connection);
        context.scriptStack.push("t");
        return context;
    }

    static Row row(String... namesAndValues) {
        Row row = new Row();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.setValue(namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Pushes the input row first so bracketed [names] in the script resolve against it; returns
     * all output the script wrote.
     */
    static String call(EvalContext context, String script, Row input) throws HttpException {
        context.pushRow(input);
        ScriptEngineTest.compile(script).execute(context);
        return context.output.toString();
    }

    /**
     * Runs the operation directly and returns its result items instead of rendered text.
     */
    static ProfileSettings[] items(EvalContext context, String op, Row input) throws HttpException {
        return new RssOperations(context).execute(op, new ScriptItem(input));
    }

    @Test
    void columnDefinition() throws HttpException {
        // Col1 maps to Ordinal 0, quotes allow a space in the name, and Width on an Integer
        // becomes NumericPrecision.
        ProfileSettings id = DelimitedTextFile.parseColumnSchema(new Context(), "Col1", "\"Order Id\" Integer Width 10");
        assertEquals("0", id.getValue("Ordinal"));
        assertEquals("Order Id", id.getValue("ColumnName"));
        assertEquals("Integer", id.getValue("DataTypeName"));
        assertEquals("10", id.getValue("NumericPrecision"));
        assertEquals("decimal", DelimitedTextFile.parseColumnSchema(new Context(), "Col2", "Amount Currency").getValue("DataTypeName"));
        // On a Char column Width becomes ColumnSize instead.
        assertEquals("50", DelimitedTextFile.parseColumnSchema(new Context(), "Col3", "Name Char Width 50").getValue("ColumnSize"));
        // Column numbers are 1-based, so Col0 is rejected.
        assertTrue(assertThrows(HttpException.class, () -> DelimitedTextFile.parseColumnSchema(new Context(), "Col0", "X Char"))
            .getMessage().startsWith("Column index should start from 1"));
    }

    @Test
    void readOptions(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("schema.ini"), ORDERS_INI);
        Context connection = new Context();
        ConnectionConfig config = new RssOperations(session(connection));
        ProfileSettings params = new ProfileSettings();
        params.setValue("URI", dir.resolve("orders.csv").toString());
        FileSourceConfig orders = FileSourceConfig.create(config, params, params.getValue("URI"), connection.getSettings());
        // The separator inside Delimited(...) becomes fileFormat.
        assertEquals(";", orders.fileFormat);
        assertTrue(orders.hasHeader);
        assertEquals(50, orders.rowScanDepth);
        assertEquals(3, orders.schemaIni.getColumns().size());

        ProfileSettings plain = new ProfileSettings();
        // A subdirectory with no schema.ini, so only the HDR and FMT parameters apply.
        plain.setValue("URI", dir.resolve("other/people.csv").toString());
        plain.setValue("HDR", "true");
        // FMT given as a 0x hex code is turned into the character itself: 0x7C gives "|".
        plain.setValue("FMT", "0x7C");
        FileSourceConfig people = FileSourceConfig.create(config, plain, plain.getValue("URI"), connection.getSettings());
        assertEquals("|", people.fileFormat);
        assertTrue(people.hasHeader);
        // With no MaxScanRows the scan depth defaults to 1000 and limit to -1.
        assertEquals(1000, people.rowScanDepth);
        assertEquals(-1, people.limit);

        // An unknown format name and an empty Delimited() are both rejected.
        Files.writeString(dir.resolve("schema.ini"), "[bad.csv]\nFormat=Foo\n[empty.csv]\nFormat=Delimited()\n");
        for (String name : new String[] {"bad.csv", "empty.csv"}) {
            params.setValue("URI", dir.resolve(name).toString());
            assertTrue(assertThrows(HttpException.class, () -> FileSourceConfig.create(config, params, params.getValue("URI"), new ResultCache()))
                .getMessage().startsWith("Invalid format specified in"));
        }
    }

    @Test
    void rows(@TempDir Path dir) throws Exception {
        Path people = dir.resolve("people.csv");
        // The quoted third field keeps its comma, and Bob's empty Age stays an empty string.
        Files.writeString(people, "Name,Age,City\nAnn,31,\"Oslo, NO\"\nBob,,Rome\n");
        List<String> log = new ArrayList<>();
        Context connection = new Context();
        connection.setLog((level, category, message) -> log.add(message));
        assertEquals("Ann/31/Oslo, NO;Bob//Rome;", call(session(connection),
            "<rsb:call op=\"delimitedRows\">[Name]/[Age]/[City];</rsb:call>", row("URI", people.toString(), "HDR", "true")));

        // Without HDR the header line is data: three rows, keys named Col0 upward.
        ProfileSettings[] noHeader = items(session(connection), "delimitedRows", row("URI", people.toString()));
        assertEquals(3, noHeader.length);
        assertEquals(List.of("Col0", "Col1", "Col2"), noHeader[0].getKeys());
        // PushEmptyValuesAsNull turns that empty Age into null.
        assertNull(items(session(connection), "delimitedRows", row("URI", people.toString(), "HDR", "true", "PushEmptyValuesAsNull", "true"))[1].getValue("Age"));

        // Bob's row has two fields of three.
        Files.writeString(people, "Name,Age,City\nAnn,31,Oslo\nBob,40\nCid,22,Rome\n");
        ProfileSettings[] complete = items(session(connection), "delimitedRows", row("URI", people.toString(), "HDR", "true", "IgnoreIncompleteRows", "true"));
        assertEquals(2, complete.length);
        assertTrue(log.contains("Skipped Incomplete Row on Line 3."));

        Files.writeString(dir.resolve("schema.ini"), ORDERS_INI + "[fixed.txt]\nFormat=FixedLength\nCol1=Id Integer Width 3\nCol2=Name Char Width 3\n"
            + "[stock.txt]\nFormat=FixedLength\nCharacterSet=ISO-8859-1\nCol1=Code Char Width 4\nCol2=Qty Char Width 3\nCol3=Descr Char Width 6\n");
        // ColNameHeader=True skips the first line, yet names come from the Col entries, not from
        // "x;y;z".
        Files.writeString(dir.resolve("orders.csv"), "x;y;z\n1;Pen;2.50\n2;Ink;3.00\n");
        ProfileSettings[] orders = items(session(new Context()), "delimitedRows", row("URI", dir.resolve("orders.csv").toString()));
        assertEquals(2, orders.length);
        assertEquals(List.of("Id", "Name", "Amount"), orders[1].getKeys());
        assertEquals("3.00", orders[1].getValue("Amount"));
        // FixedLength splits by width alone: 3 + 3 characters.
        Files.writeString(dir.resolve("fixed.txt"), "001Ann\n");
        ProfileSettings fixed = items(session(new Context()), "delimitedRows", row("URI", dir.resolve("fixed.txt").toString()))[0];
        assertEquals("001", fixed.getValue("Id"));
        assertEquals("Ann", fixed.getValue("Name"));
        // Written as ISO-8859-1; the CharacterSet entry is what decodes "ü" correctly. The URI
        // here is a file: URI rather than a plain path.
        Files.write(dir.resolve("stock.txt"), "AB12007Widget\nCD34012Nut\nEF56001Zürich\n".getBytes(StandardCharsets.ISO_8859_1));
        ProfileSettings[] stock = items(session(new Context()), "delimitedRows", row("URI", dir.resolve("stock.txt").toUri().toString()));
        assertEquals(3, stock.length);
        assertEquals("CD34/012/Nut", stock[1].getValue("Code") + "/" + stock[1].getValue("Qty") + "/" + stock[1].getValue("Descr"));
        assertEquals("Zürich", stock[2].getValue("Descr"));

        // With no URI at all the read fails.
        assertTrue(assertThrows(HttpException.class, () -> items(session(new Context()), "delimitedRows", row("HDR", "true"))).getMessage().startsWith("Cannot read"));
        Files.writeString(dir.resolve("n1.csv"), "Name\nAnn\n");
        Files.writeString(dir.resolve("n2.csv"), "Name\nBob\n");
        Files.writeString(dir.resolve("index.csv"), "file\nn1.csv\nn2.csv\n");
        // The outer call yields one row per listed file; [file] is substituted into the inner URI,
        // so each file's rows print in order.
        assertEquals("Ann;Bob;", call(session(new Context()), "<rsb:call op=\"delimitedRows\"><rsb:set attr=\"URI\" value=\"" + dir + "/[file]\"/>"
            + "<rsb:set attr=\"HDR\" value=\"true\"/><rsb:call op=\"delimitedRows\">[Name];</rsb:call></rsb:call>", row("URI", dir.resolve("index.csv").toString(), "HDR", "true")));
    }

    @Test
    void columns(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("people.csv"), "Name,Age,City\nAnn,31,Oslo\nBob,40,Rome\n");
        Files.writeString(dir.resolve("orders.csv"), "Id;Name;Amount\n1;Pen;2.50\n");
        Files.writeString(dir.resolve("schema.ini"), ORDERS_INI);
        Context connection = new Context();
        connection.setValue("URI", dir + "/");
        String script = "<rsb:call op=\"delimitedColumns\">[ColumnName]:[DataTypeName][ColumnSize];</rsb:call>";
        // With HDR, type detection scans the values: Age becomes int, the rest string.
        assertEquals("Name:string;Age:int;City:string;", call(session(connection), script,
            row("TableName", "people", "URI", dir.resolve("people.csv").toString(), "HDR", "true")));
        // The ColumnCount scheme skips detection: generic names, all string.
        assertEquals("Col0:string;Col1:string;Col2:string;", call(session(connection), script,
            row("TableName", "people", "URI", dir.resolve("people.csv").toString(), "TypeDetectionScheme", "ColumnCount", "ColumnCount", "3")));
        // schema.ini types come through as declared; only the Char column reports a size.
        assertEquals("Id:Integer;Name:Char30;Amount:decimal;", call(session(connection), script,
            row("TableName", "orders", "URI", dir.resolve("orders.csv").toString())));
        // Each column mixes values of different kinds across rows, so every one falls back to
        // string.
        Files.writeString(dir.resolve("mixed.csv"), "A,B,C,D\ntrue,12,2024-01-05,1\n1,2024-01-05,10:30,true\n");
        assertEquals("A:string;B:string;C:string;D:string;", call(session(connection), script,
            row("TableName", "mixed", "URI", dir.resolve("mixed.csv").toString(), "HDR", "true")));
        // No URI on the row and none on the connection, so the table lookup fails.
        assertEquals("A table could not be found that matches people.", assertThrows(HttpException.class,
            () -> call(session(new Context()), script, row("TableName", "people"))).getMessage());
    }

    @Test
    void operationApi() throws Exception {
        EvalContext context = session(new Context());
        List<String> pushed = new ArrayList<>();
        // Records pushed items as title|description to check how pushFeed maps its two arguments.
        context.setPushHandler((session, item) -> pushed.add(item.getValue("rss:title") + "|" + item.getValue("rss:description")));
        context.runOperation(new SchemaOperation() {
            public String getResultName() {
                return null;
            }

            public void execute(ConnectionConfig config) throws HttpException {
                config.pushFeed("T", "D");
                // With a null input passed to runOperation the input item exists but is empty.
                assertTrue(config.getInputItem().getKeys().isEmpty());
            }
        }, null, null, null, null);
        assertEquals(List.of("T|D"), pushed);
        // push() without a push handler set fails.
        assertEquals("Callback can't be null.", assertThrows(HttpException.class, () -> new RssOperations(session(new Context())).push()).getMessage());

        assertEquals("The operation must be specified.", assertThrows(HttpException.class, () -> call(session(new Context()), "<rsb:call/>", new Row())).getMessage());
        // An unknown op raises an error with code rsb:call, which a wildcard catch handles.
        assertEquals("caught rsb:call", call(session(new Context()), "<rsb:call op=\"nosuch\"><rsb:catch code=\"*\">caught [_code]</rsb:catch></rsb:call>", new Row()));
    }

    @Test
    void remoteSchemaNeedsTheFeature() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger schemaRequests = new AtomicInteger();
        server.createContext("/d/", exchange -> {
            boolean schema = exchange.getRequestURI().getPath().endsWith("schema.ini");
            // Counts schema.ini fetches; the test expects none.
            schemaRequests.addAndGet(schema ? 1 : 0);
            byte[] body = (schema ? ORDERS_INI : "Id,Name\n1,Pen\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/d/orders.csv";
            // For an http URI no schema.ini is requested beside it, so HDR decides the header and
            // no ini columns apply.
            ProfileSettings[] rows = items(session(new Context()), "delimitedRows", row("URI", uri, "HDR", "true"));
            assertEquals(1, rows.length);
            assertEquals("Pen", rows[0].getValue("Name"));
            assertEquals(0, schemaRequests.get());
        } finally {
            server.stop(0);
        }
    }
}
