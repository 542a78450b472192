package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SchemaModelTest {
    @Test
    void sqlFromScript() throws Exception {
        H2DataAccess data = new H2DataAccess("queryhandler");
        try (Statement statement = data.getConnection().createStatement()) {
            statement.execute("CREATE TABLE t(id INT PRIMARY KEY, name VARCHAR(20))");
            statement.execute("INSERT INTO t VALUES (1, 'a'), (2, 'b')");
            // Quoted names containing spaces are set up for the bracket-quoted query further down.
            statement.execute("CREATE TABLE \"order lines\"(\"line no\" INT, qty INT)");
            statement.execute("INSERT INTO \"order lines\" VALUES (1, 5), (2, 7)");
        }
        EvalContext session = new EvalContext();
        List<String> pushed = new ArrayList<>();
        // The handler tells schema rows from data rows by "@isschema". Schema rows report ordinal,
        // type name and key flag. Data rows report id and name.
        session.setPushHandler((s, item) -> pushed.add(item.getValue("@isschema") != null
            ? "schema " + item.getValue("Ordinal") + " " + item.getValue("DataTypeName") + " " + item.getValue("IsKey")
            : item.getValue("id") + " " + item.getValue("name")));
        session.storeObject("dataaccess", data);
        QueryParameters parameters = new QueryParameters();
        parameters.put("id", 1);
        session.storeObject("parameters", parameters);
        session.pushRow(DelimitedFilesTest.row("query", "SELECT id, name FROM t WHERE id = @id"));
        new QueryHandler().execute(new RssOperations(session));
        // One schema row per selected column is pushed before the data. Only id 1 follows because
        // @id is bound to 1.
        assertEquals(List.of("schema 0 INTEGER true", "schema 1 VARCHAR false", "1 a"), pushed);
        EvalContext run = new EvalContext();
        run.storeObject("dataaccess", data);
        run.pushRow(new Row());
        ScriptParser script = new ScriptParser(null, "q");
        // The name column of the result row is substituted into the call body.
        script.parse("q", "", "<rsb:set attr=\"query\" value=\"SELECT name FROM t WHERE id = 2\"/><rsb:call op=\"query\">[name];</rsb:call>", null, null);
        script.execute(run);
        assertEquals(";b;", run.output.toString());
        EvalContext quoted = new EvalContext();
        quoted.storeObject("dataaccess", data);
        List<String> lines = new ArrayList<>();
        // H2 folds unquoted identifiers to upper case, so qty comes back as QTY. The quoted "line
        // no" keeps its exact case.
        quoted.setPushHandler((s, item) -> lines.add(item.getValue("line no") + "x" + item.getValue("QTY")));
        quoted.pushRow(DelimitedFilesTest.row("query", "SELECT [line no], qty FROM [order lines]"));
        new QueryHandler().execute(new RssOperations(quoted));
        // The first two pushed items are schema rows, so the data rows start at index 2.
        assertEquals(List.of("1x5", "2x7"), lines.subList(2, lines.size()));

        EvalContext bad = new EvalContext();
        // The SQL syntax error surfaces as an HttpException whose message includes the offending
        // text.
        bad.pushRow(DelimitedFilesTest.row("query", "SELEC id"));
        assertTrue(assertThrows(HttpException.class, () -> new QueryHandler().execute(new RssOperations(bad))).getMessage().contains("SELEC"));

        EvalContext none = new EvalContext();
        // A row without a query attribute must push nothing. The shared list therefore has to stay
        // at its earlier 3 items.
        none.setPushHandler((s, item) -> pushed.add("unexpected"));
        none.pushRow(new Row());
        new QueryHandler().execute(new RssOperations(none));
        assertEquals(3, pushed.size());
    }

    @Test
    void tableReference() throws Exception {
        List<String> processed = new ArrayList<>();
        ResultInfo result = new ResultInfo();
        EvalContext context = new EvalContext();
        context.sources.put("dbo.customers", new TableSource() {
            public ResultInfo getResult() {
                return result;
            }

            public void process(EvalContext c) {
                processed.add("customers");
            }
        });
        DelegatingTable table = new DelegatingTable("dbo.customers", "/api/scripts");
        // Resolving sets the base path as given and the path as the base path plus "/" plus the
        // table name.
        table.resolve(context);
        assertEquals("/api/scripts", result.getBasePath());
        assertEquals("/api/scripts/dbo.customers", result.getPath());
        table.process(context);
        assertEquals(List.of("customers"), processed);
        // A name ending in a dot, with an empty table part, is rejected at construction.
        assertThrows(ConfigException.class, () -> new DelegatingTable("dbo.", "/api"));
    }

    public static class Recorder {
        final List<String> calls = new ArrayList<>();

        public void exceptionInfo(String exception) {
            calls.add("exception " + exception);
        }

        public void nextRecordFromTop(String table, int row, String column, String type, Map<String, String> values) {
            calls.add(table + " " + row + " " + column + " " + type + " " + values);
        }
    }

    @Test
    void visitor() throws Exception {
        Recorder target = new Recorder();
        // The visitor forwards calls to same-named methods on the target.
        ResultVisitor visitor = new ResultVisitor(target);
        visitor.exceptionInfo("boom");
        visitor.nextRecordFromTop("Orders", 2, "Id", "int", Map.of("Id", "7"));
        assertEquals(List.of("exception boom", "Orders 2 Id int {Id=7}"), target.calls);
        // A target without exceptionInfo fails when the visitor is built, not when the method is
        // called.
        assertEquals("Visitor method 'exceptionInfo' not defined.", assertThrows(Exception.class, () -> new ResultVisitor(new Object())).getMessage());
    }

    @Test
    void segmentMerge() throws Exception {
        ProcessedSegment[] processed = {new ProcessedSegment("/a")};
        List<Object> rightConfig = List.of(new ProcessedSegment[] {new ProcessedSegment("/b")});
        Element[] leftElements = {new ColumnRef("x")};
        List<Object> rightFilter = List.of(new Element[] {new ColumnRef("y")});
        Rules rules = new Rules(new MappingRule());
        MergeNode node = new MergeNode(rules, null, new Options(), new Settings(), false, false);
        MappedSegment left = new MappedSegment("/l", List.of((Object) processed), List.of((Object) leftElements));
        MappedSegment right = new MappedSegment("/r", rightConfig, rightFilter);

        // With no filter option the merge returns null. It keeps the left segment's processed
        // segments and the right segment's configuration.
        assertNull(node.mergeRows(left, right, false, true));
        assertSame(processed, node.getProcessedSegments());
        assertSame(rightConfig, node.getMappings());

        Filter filter = new Filter();
        rules.setOption("filter", filter);
        // An inactive filter behaves like no filter.
        assertNull(node.mergeRows(left, right, false, true));
        assertSame(processed, node.getProcessedSegments());

        filter.setActive(true);
        // An active filter pairs the left and right filter elements by reference.
        Result merged = node.mergeRows(left, right, false, true);
        assertSame(leftElements, merged.left);
        assertSame(rightFilter, merged.right);
        // An empty right filter list yields null and clears both stored fields.
        assertNull(node.mergeRows(left, new MappedSegment("/r", rightConfig, List.of()), false, true));
        assertNull(node.getProcessedSegments());
        assertNull(node.getMappings());
    }

    @Test
    void schemaNameMapping() throws Exception {
        Context connection = new Context();
        LastResultFilter filter = new LastResultFilter(connection);
        assertFalse(connection.getObjectCache().contains("LastResultInfo"));
        // The sys_ name maps only to a view present in the meta cache. The object cache gains the
        // entry only during filterSchema.
        connection.getMetaCache().put("LastResultInfo", new TableInfo(null, null, "LastResultInfo", "VIEW"));
        Schema system = Schema.of(null, null, "sys_lastresultinfo");
        // "sys_lastresultinfo" resolves to the cached "LastResultInfo" despite the case
        // difference, and is marked as an alias.
        Schema mapped = filter.filterSchema(system);
        assertEquals("LastResultInfo", mapped.getName());
        assertTrue(mapped.hasAlias());
        assertTrue(connection.getObjectCache().contains("LastResultInfo"));
        Schema other = Schema.named("Sales");
        // A schema without the system form is returned as the same instance.
        assertSame(other, filter.filterSchema(other));

        // An object ref under a mapped schema is rebuilt with the mapped owner. A schema ref keeps
        // its type.
        DbObject rebuilt = filter.filterObject(new ObjectRef(system, "Rows", "Rows", null, true));
        assertEquals("LastResultInfo", rebuilt.getOwner().getName());
        assertEquals("Rows", rebuilt.getName());
        assertTrue(filter.filterObject(new SchemaRef(system)) instanceof SchemaRef);
    }

    @Test
    void model() {
        Schema fg = Schema.of("CData", null, "FG");
        // The qualified name joins catalog, schema and name with dots. When the name is null, the
        // second string takes its place.
        assertEquals("CData.FG.Users", new ObjectRef(fg, "Users", "All users", null, false).getQualifiedName());
        assertEquals("CData.FG.All users", new ObjectRef(fg, null, "All users", null, false).getQualifiedName());
        assertEquals("Users", new BoundValue(new ObjectRef(fg, "Users", null, null, false), null, false, false).getName());
        // Over a field path, the bound value's name is the path parts joined with a dot.
        assertEquals("a.b", new BoundValue(new FieldRef(new FieldPath("a", "b")), null, false, false).getName());

        EvalResult[] values = {new EvalResult(ValueType.STRING, "x")};
        ColumnArrayHolder holder = new ColumnArrayHolder(fg, values);
        // The clone copies each column value but shares the table reference.
        ColumnArrayHolder copy = (ColumnArrayHolder) holder.clone();
        assertNotSame(values[0], copy.getColumns()[0]);
        assertEquals("x", copy.getColumns()[0].getValue());
        assertSame(fg, copy.getTable());
    }
}
