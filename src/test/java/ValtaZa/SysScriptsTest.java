package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SysScriptsTest {
    /**
     * Script header marking a script internal; the placeholders are title, methods and body.
     */
    static final String INTERNAL = "<rsb:info title=\"%s\" methods=\"%s\" other:isinternal=\"true\">%s</rsb:info>\n";
    @TempDir
    Path dir;
    Context ctx = new Context();

    @BeforeEach
    void location() throws Exception {
        // Scripts and Users.rsd are read from the temporary folder.
        ctx.setValue("Location", dir.toString());
        Files.writeString(dir.resolve("Users.rsd"), "<rsb:info title=\"Users\" methods=\"GET\"><attr name=\"Id\"/></rsb:info>");
    }

    void script(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
    }

    /**
     * Built on each call, after the test has written its scripts.
     */
    ChainedProvider pipeline() throws Exception {
        return MetadataReader.buildPipeline(ctx, EngineType.DEFAULT, null);
    }

    ResultSetSource run(String sql) throws Exception {
        return pipeline().execute(new QueryStatement(ctx, ParsedQuery.parse(sql)), new QueryParameters(), 0);
    }

    String error(ThrowingRunnable call) {
        return assertThrows(HttpException.class, call::run).getMessage();
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void metadataThroughSysScripts() throws Exception {
        // Adds Orders2 through a script alongside the file-based Users.
        script("sys_tables.rsd", "<rsb:set attr=\"TableName\" value=\"Orders2\"/><rsb:set attr=\"TableType\" value=\"TABLE\"/><rsb:push/>");
        // Echoes the requested table name through _input.TableName.
        script("sys_tablecolumns.rsd", "<rsb:set attr=\"ColumnName\" value=\"Total\"/><rsb:set attr=\"DataTypeName\" value=\"decimal\"/>"
            + "<rsb:set attr=\"NumericPrecision\" value=\"10\"/><rsb:set attr=\"NumericScale\" value=\"2\"/>"
            + "<rsb:set attr=\"TableName\" value=\"[_input.TableName]\"/><rsb:push/>");
        script("sys_indexes.rsd", "<rsb:set attr=\"TableName\" value=\"Orders2\"/><rsb:set attr=\"ColumnName\" value=\"Id\"/><rsb:set attr=\"IsKey\" value=\"true\"/><rsb:push/>");
        List<String> tables = new ArrayList<>();
        for (TableInfo table : pipeline().getTables(null, null, null, null)) {
            tables.add(table.getName());
        }
        // File-based tables come before script tables, and Orders2 is last.
        assertTrue(tables.indexOf("Users") >= 0 && tables.indexOf("Users") < tables.indexOf("Orders2"));
        assertEquals("Orders2", tables.get(tables.size() - 1));
        ColumnMeta total = pipeline().getColumns(null, null, "Orders2", null)[0];
        assertEquals("Total", total.getName());
        assertEquals("Orders2", total.getTableName());
        // decimal maps to DECIMAL, with precision and scale parsed from text.
        assertEquals(java.sql.Types.DECIMAL, total.getType());
        assertEquals(10, total.getPrecision());
        assertEquals(2, total.getScale());
        IndexInfo index = pipeline().getIndexes(null, null, "Orders2")[0];
        // IsKey true gives an index that is both unique and primary.
        assertTrue(index.unique && index.primary);
        assertEquals("Orders2", index.table);
        assertEquals("Id", index.column);
        // Without sys_catalogs.rsd the call fails, naming the script.
        assertEquals("Invalid object name 'sys_catalogs.rsd'.", error(() -> pipeline().getCatalogs()));
        Path other = Files.createDirectories(dir.resolve("other"));
        Files.writeString(other.resolve("sys_catalogs.rsd"), "<rsb:set attr=\"BaseCatalogName\" value=\"C1\"/><rsb:push/>");
        Files.writeString(other.resolve("sys_schemas.rsd"), "<rsb:set attr=\"BaseCatalogName\" value=\"C1\"/><rsb:set attr=\"BaseSchemaName\" value=\"S1\"/><rsb:push/>");
        Context otherCtx = new Context();
        otherCtx.setValue("Location", other.toString());
        // The first connection has no catalog scripts, so the lookup falls through to the next
        // one.
        SysTableConnection chained = new SysTableConnection(ctx, new SysTableConnection(otherCtx, null));
        assertEquals("C1", chained.getCatalogs()[0].getName());
        assertEquals("S1", chained.getSchemas(null)[0].getSchema());

        Files.delete(dir.resolve("sys_tablecolumns.rsd"));
        // With the column script gone and GenerateSchemaFiles OnUse, the delegate returns no
        // columns instead of failing.
        ctx.setValue("GenerateSchemaFiles", "OnUse");
        assertEquals(0, pipeline().getDelegate().getColumns(null, null, "Orders2", null).length);
    }

    @Test
    void queriesAndProceduresThroughSysScripts() throws Exception {
        // The internal script serves SELECT on any unknown table; the table name arrives as
        // _input.Table.
        script("sys_data.rsd", String.format(INTERNAL, "sys_data", "GET", "<attr name=\"Id\"/><attr name=\"Table\"/>")
            + "<rsb:set attr=\"Table\" value=\"[_input.Table]\"/><rsb:set attr=\"Id\" value=\"7\"/><rsb:push/>");
        // EXEC passes the procedure name as Table and each argument as an input.
        script("sys_call.rsd", String.format(INTERNAL, "sys_call", "GET", "<output name=\"Result\"/>")
            + "<rsb:set attr=\"Result\" value=\"ran [_input.Table] [_input.A]\"/><rsb:push/>");
        ResultSetSource rows = run("SELECT * FROM Remote");
        assertTrue(rows.next());
        assertEquals("7", rows.getStringAt(0));
        assertEquals("Remote", rows.getStringAt(1));
        assertFalse(rows.next());
        ResultSetSource called = run("EXEC RemoteProc A = 'x'");
        assertTrue(called.next());
        assertEquals("ran RemoteProc x", called.getStringAt(0));
        // Tables served through sys_data cannot be inserted into.
        assertEquals("Views cannot be updated.", error(() -> run("INSERT INTO Remote (Id) VALUES (1)")));
    }

    @Test
    void transactions() throws Exception {
        ChainedProvider sys = pipeline().getDelegate();
        assertTrue(sys.getAutoCommit());
        // One script answers every verb through _input.Verb. A call to an unknown op raises
        // "Unknown operation".
        script("sys_transaction.rsd", "<rsb:select value=\"[_input.Verb]\">"
            + "<rsb:case value=\"GETAUTOCOMMIT\"><rsb:set attr=\"autocommit\" value=\"false\"/><rsb:push/></rsb:case>"
            + "<rsb:case value=\"ROLLBACK\"><rsb:call op=\"[_input.Verb]\"/></rsb:case>"
            + "<rsb:case value=\"SETISOLATIONLEVEL\"><rsb:call op=\"[_input.IsolationLevel]\"/></rsb:case></rsb:select>");
        assertFalse(sys.getAutoCommit());
        // COMMIT has no case in the script and completes without error.
        sys.commit();
        assertEquals("Unknown operation ROLLBACK.", error(sys::rollback));
        // 4096 reaches the script as READ COMMITTED, while 2 is refused as not supported.
        assertEquals("Unknown operation READ COMMITTED.", error(() -> sys.setTransactionIsolation(4096)));
        assertEquals("Feature is not supported.", error(() -> sys.setTransactionIsolation(2)));
    }

    @Test
    void tableDdl() throws Exception {
        // POST handles CREATE TABLE, with a separate case per table name.
        script("sys_tables.rsd", String.format(INTERNAL, "sys_tables", "GET,POST,MERGE,DELETE", "")
            + "<rsb:script method=\"POST\"><rsb:select value=\"[_input.table]\"><rsb:case value=\"Fail\">"
            + "<rsb:call op=\"POST [_input.table] [_input.columnname] [_input.datatype] [_input.iskey]\"/></rsb:case>"
            + "<rsb:case value=\"Coops\"><rsb:call op=\"[_input.columnname#2]\"/></rsb:case></rsb:select></rsb:script>");
        // A POST that pushes nothing reports 0 affected rows.
        assertEquals(0, ((SimpleResult) run("CREATE TABLE T2 (Id int PRIMARY KEY)")).getAffectedRows());
        // Inputs hold the table, column name, data type and key flag.
        assertEquals("Unknown operation POST Fail Id int true.", error(() -> run("CREATE TABLE Fail (Id int PRIMARY KEY)")));
        // #2 selects the second column's value.
        assertEquals("Unknown operation Label.", error(() -> run("CREATE TABLE Coops (CoopId int PRIMARY KEY, Label varchar(20))")));
        assertEquals("The table [Nope] does not exist.", error(() -> run("DROP TABLE Nope")));
        // Without POST in the methods, CREATE TABLE is unsupported.
        script("sys_tables.rsd", String.format(INTERNAL, "sys_tables", "GET", ""));
        assertEquals("The query cannot be executed: [CREATE TABLE] is not supported.", error(() -> run("CREATE TABLE T3 (Id int)")));
    }

    @Test
    void connectionTest() throws Exception {
        ChainedProvider sys = pipeline().getDelegate();
        // Without any sys_connect script the call fails with code 600.
        HttpException missing = assertThrows(HttpException.class, sys::testConnection);
        assertEquals("600", missing.getCode());
        assertEquals("This provider does not support testing connections.", missing.getMessage());
        // A class-path script under ValtaZa/scripts is used when the folder has none. It is
        // deleted in finally so later tests do not find it.
        Path builtin = Paths.get(getClass().getResource("/").toURI()).resolve("ValtaZa/scripts/sys_connect.rsd");
        Files.createDirectories(builtin.getParent());
        Files.writeString(builtin, "<rsb:set attr=\"ok\" value=\"1\"/>");
        try {
            sys.testConnection();
        } finally {
            Files.delete(builtin);
        }
        script("sys_connect.rsd", "<rsb:set attr=\"ok\" value=\"1\"/>");
        sys.testConnection();

        List<String> logged = new ArrayList<>();
        // Failures in sys_disconnect are logged, not thrown.
        ctx.setLog((level, category, message) -> logged.add(message));
        script("sys_disconnect.rsd", "<rsb:call op=\"nothing\"/>");
        sys.disconnect();
        assertEquals(List.of("Unknown operation nothing."), logged);
    }
}
