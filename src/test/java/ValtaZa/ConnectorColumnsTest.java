package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectorColumnsTest {
    @TempDir
    Path dir;
    Context ctx = new Context();
    ConnectorStandIn service;
    List<Row> pushed = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        service = new ConnectorStandIn();
        ctx.setValue("Location", dir.toString());
        ctx.setValue("URL", service.url());
        Files.writeString(dir.resolve("Users.rsd"), "<rsb:info title=\"Users\" methods=\"GET,POST\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/>"
            + "<attr name=\"Name\"/></rsb:info>\n<rsb:script method=\"GET\"><rsb:set attr=\"Id\" value=\"1\"/><rsb:set attr=\"Name\" value=\"Ann\"/><rsb:push/>"
            + "<rsb:set attr=\"Id\" value=\"2\"/><rsb:set attr=\"Name\" value=\"Bob\"/><rsb:push/></rsb:script>\n"
            + "<rsb:script method=\"POST\"><rsb:set attr=\"Id\" value=\"3\"/><rsb:push/></rsb:script>\n");
        connectorTable("Invoices", "invoices", "");
    }

    @AfterEach
    void stop() {
        service.close();
    }

    void connectorTable(String table, String connector, String other) throws Exception {
        Files.writeString(dir.resolve(table + ".rsd"), "<rsb:info title=\"" + table + "\" other:connectorName=\"" + connector + "\" " + other + "/>");
        Files.writeString(dir.resolve(table + "INTERNAL.rsd"), "<rsb:info title=\"" + table + "\" other:isinternal=\"true\"><attr name=\"Id\"/></rsb:info>");
    }

    List<String> columns(String table) throws Exception {
        EvalContext session = new EvalContext();
        Row request = new Row();
        if (table != null) {
            request.setValue("tablename", table);
        }
        session.pushRow(request);
        session.setPushHandler((s, row) -> pushed.add(Row.copy(row, true)));
        session.storeObject("connection", ctx);
        RequestContext reqContext = new RequestContext();
        reqContext.config = new RssOperations(session);
        new TableDataReader().execute(ctx, null, reqContext);
        List<String> names = new ArrayList<>();
        for (Row row : pushed) {
            names.add(row.getValue("ColumnName") + ":" + row.getValue("DataTypeName") + ":" + row.getValue("IsStandardColumn"));
        }
        return names;
    }

    @Test
    void jsonColumns() throws Exception {
        service.addRecord("invoices", "Id", "1", "Amount", "12.50", "Due", "2024-01-02", "_op", "x");
        ctx.setValue("ConnectorDataFormat", "JSON");
        ctx.setValue("TypeDetectionScheme", "RowScan");
        assertEquals(List.of("Id:string:true", "Amount:decimal:false", "Due:date:false"), columns("Invoices"));
        assertEquals("Dynamic field", pushed.get(1).getValue("Description"));
        assertEquals("true", pushed.get(1).getValue("IsReadOnly"));
        pushed.clear();
        ctx.setValue("TypeDetectionScheme", "None");
        assertEquals(List.of("Id:string:true", "Amount:string:false", "Due:string:false"), columns("Invoices"));
        ctx.setValue("ConnectorDataFormat", "XML");
        assertEquals("327683", assertThrows(HttpException.class, () -> columns("Invoices")).getCode());
    }

    @Test
    void csvColumns() throws Exception {
        service.addRecord("invoices", "Id", "1", "Region", "West");
        assertEquals(List.of("Id:string:true", "Region:null:false"), columns("Invoices"));
        connectorTable("Ghost", "ghost", "");
        ApiErrorException error = assertThrows(ApiErrorException.class, () -> columns("Ghost"));
        assertEquals("400", error.getCode());
        assertFalse(error.isReportable());
    }

    @Test
    void reportColumns() throws Exception {
        connectorTable("Invoices", "invoices", "other:dataUrl=\"report\"");
        service.addReportColumn("Invoices", "Amount", "DATA_TYPE_NUMERIC", "2");
        service.addReportColumn("Other", "Title", "DATA_TYPE_TEXT", "0");
        assertEquals(List.of("Amount:DECIMAL:false"), columns("Invoices"));
        assertEquals("Invoices", pushed.get(0).getValue("TableName"));
        assertEquals("2", pushed.get(0).getValue("NumericScale"));
        assertEquals("38", pushed.get(0).getValue("NumericPrecision"));

        pushed.clear();
        ctx.setValue("Catalog", "CData");
        ctx.setValue("Schema", "Conn");
        ctx.setSetting(ConnectionConfig.QueryFullMetadata, new String[] {"Columns"});
        List<String> all = columns(null);
        assertEquals("Id:string:true", all.get(0));
        assertEquals("true", pushed.get(0).getValue("IsHidden"));
        assertEquals("CData", pushed.get(0).getValue("BaseCatalogName"));
        assertEquals("Conn", pushed.get(0).getValue("BaseSchemaName"));
        assertEquals(List.of("Amount:DECIMAL:false", "Title:STRING:false"), all.subList(1, 3));
    }

    @Test
    void cacheQuery() throws Exception {
        CreateStatementBase cache = CacheQueryStatement.defaultFactory.create(ctx, ParsedQuery.parse("SELECT Id, Name FROM Users"), "UsersCache");
        assertEquals("The feature CACHE QUERY is not available with this licence.", assertThrows(HttpException.class, cache::execute).getMessage());
        cache.initialize();
        assertEquals(List.of("Id=1,Name=Ann", "Id=2,Name=Bob"), ScriptProvidersTest.rows(cache.processResult(cache.run())));
        assertEquals(List.of("Id=1,Name=Ann", "Id=2,Name=Bob"), ScriptProvidersTest.rows(ctx.getQueryCache().find("UsersCache")));

        Files.writeString(dir.resolve("Docs.rsd"), "<rsb:info title=\"Docs\" methods=\"GET\"><attr name=\"Doc\"/><attr name=\"Extra\"/></rsb:info>"
            + "<rsb:set attr=\"Doc\" value='{\"a\":{\"b\":5}}'/><rsb:set attr=\"Extra\" value=\"x\"/><rsb:push/>");
        List<String> asked = new ArrayList<>();
        ChainedProvider pipeline = ctx.createProvider(true);
        CacheQueryStatement formula = (CacheQueryStatement) CacheQueryStatement.defaultFactory.create(ctx,
            ParsedQuery.parse("SELECT JSON_EXTRACT(Doc, '$.a.b') AS B FROM Docs"), "B");
        formula.setExecutor(new ChainedProvider() {
            public ChainedProvider getDelegate() {
                return pipeline;
            }

            public ResultSetSource execute(StatementContext statement, QueryParameters parameters, int flags) throws Exception {
                statement.getQuery().getSelect().getColumns().forEach(c -> asked.add(c.getName()));
                return pipeline.execute(statement, parameters, flags);
            }
        });
        formula.initialize();
        assertEquals(List.of("B=5"), ScriptProvidersTest.rows(formula.run()));
        assertEquals(List.of("Doc"), asked);
        CreateStatementBase missing = CacheQueryStatement.defaultFactory.create(ctx, ParsedQuery.parse("SELECT JSON_EXTRACT(Doc, '$.z[0]') AS Z FROM Docs"), "Z");
        missing.initialize();
        assertEquals(List.of("Z=null"), ScriptProvidersTest.rows(missing.run()));

        Files.writeString(dir.resolve("Nothing.rsd"), "<rsb:info title=\"Nothing\"/>");
        CreateStatementBase none = CacheQueryStatement.defaultFactory.create(ctx, ParsedQuery.parse("SELECT JSON_EXTRACT(X, '$.a') FROM Nothing"), "N");
        none.initialize();
        assertEquals("Unable to get schema.", assertThrows(HttpException.class, none::run).getMessage());
    }

    @Test
    void scopeIdentity() throws Exception {
        ResultSetSource inserted = ctx.createProvider(true).execute(new QueryStatement(ctx, ParsedQuery.parse("INSERT INTO Users (Name) VALUES ('Cy')")),
            new QueryParameters(), 0);
        assertEquals(1, ((SimpleResult) inserted).getAffectedRows());
        ScopeIdentityStatement identity = new ScopeIdentityStatement();
        identity.connection = ctx;
        identity.query = ParsedQuery.parse("SELECT SCOPE_IDENTITY()");
        identity.initialize();
        assertEquals(List.of("SCOPE_IDENTITY()=3"), ScriptProvidersTest.rows(identity.run()));
        identity.query = ParsedQuery.parse("SELECT SCOPE_IDENTITY() AS NewTag");
        assertEquals(List.of("NewTag=3"), ScriptProvidersTest.rows(identity.run()));
        ctx.setValue("SourceResolvesFunctions", "Disable");
        identity.initialize();
        assertEquals(List.of(), ScriptProvidersTest.rows(identity.run()));
    }
}
