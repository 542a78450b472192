package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptProvidersTest {
    @TempDir
    Path dir;
    Context ctx = new Context();

    @BeforeEach
    void writeScripts() throws Exception {
        // Pointing Location at the temp directory makes the pipeline see only the scripts written
        // here.
        ctx.setValue("Location", dir.toString());
        // GET plus POST makes Users a TABLE that is insertable but neither updateable nor
        // deletable. Its input Status becomes a pseudo-column.
        Files.writeString(dir.resolve("Users.rsd"), "<rsb:info title=\"Users\" desc=\"Active users\" methods=\"GET,POST\">\n"
            + "  <attr name=\"Id\" xs:type=\"int\" key=\"true\" readonly=\"true\"/>\n"
            + "  <attr name=\"Name\" xs:type=\"string\" columnsize=\"100\"/>\n"
            + "  <input name=\"Status\"/>\n</rsb:info>\n"
            + "<rsb:script method=\"GET\">\n"
            + "  <rsb:set attr=\"Id\" value=\"1\"/><rsb:set attr=\"Name\" value=\"Ann\"/><rsb:push/>\n"
            + "  <rsb:set attr=\"Id\" value=\"2\"/><rsb:set attr=\"Name\" value=\"Bob\"/><rsb:push/>\n"
            + "</rsb:script>\n<rsb:script method=\"POST\"><rsb:set attr=\"Id\" value=\"3\"/><rsb:push/></rsb:script>\n");
        // other:isInsertable makes the raw reader report Orders as insertable, yet the pipeline
        // still lists it as a VIEW and refuses INSERT.
        Files.writeString(dir.resolve("Orders.rsd"), "<rsb:info title=\"Orders\" methods=\"GET\" other:isInsertable=\"true\"><attr name=\"Id\" xs:type=\"int\"/></rsb:info>\n");
        // The trailing "#" on Cc marks an array parameter. It is reported as "Cc" with IsArray
        // true.
        Files.writeString(dir.resolve("SendMail.rsb"), "<rsb:info title=\"SendMail\" desc=\"Sends a mail\">\n"
            + "  <input name=\"To\" required=\"true\"/><input name=\"Cc#\"/><output name=\"Status\"/>\n</rsb:info>\n"
            + "<rsb:set attr=\"Status\" value=\"sent to [_input.To]\"/><rsb:push/>\n");
    }

    ChainedProvider pipeline() throws Exception {
        // The pipeline is a ScriptedMetadataProvider over a SysTableConnection. A provider passed
        // in becomes a middle layer.
        return MetadataReader.buildPipeline(ctx, EngineType.DEFAULT, null);
    }

    List<String> rows(String sql) throws Exception {
        return rows(pipeline().execute(new QueryStatement(ctx, ParsedQuery.parse(sql)), new QueryParameters(), 0));
    }

    /**
     * Consumes the result set and formats each column as its name, "=", and its string value.
     */
    static List<String> rows(ResultSetSource rs) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < rs.getColumns().length; i++) {
                row.add(rs.getColumns()[i].getName() + "=" + rs.getStringAt(i));
            }
            rows.add(String.join(",", row));
        }
        return rows;
    }

    String error(String sql) {
        return assertThrows(HttpException.class, () -> rows(sql)).getMessage();
    }

    @Test
    void buildsThePipeline() throws Exception {
        ChainedProvider chain = pipeline();
        assertTrue(chain instanceof ScriptedMetadataProvider);
        assertTrue(chain.getDelegate() instanceof SysTableConnection);
        assertNull(chain.getDelegate().getDelegate());
        ChainedProvider wrapped = MetadataReader.buildPipeline(ctx, EngineType.DEFAULT, new ScriptedMetadataProvider(ctx, null));
        assertTrue(wrapped instanceof ScriptedMetadataProvider && wrapped.getDelegate() instanceof ScriptedMetadataProvider);
        assertTrue(wrapped.getDelegate().getDelegate() instanceof SysTableConnection);
    }

    @Test
    void listsTables() throws Exception {
        List<String> all = new ArrayList<>();
        for (TableInfo t : pipeline().getTables(null, null, null, null)) {
            all.add(t.getName() + ":" + t.getType());
        }
        // Sorted because listing order is not fixed. Approvals, AuditTrails and RejectReasons are
        // listed alongside the script tables.
        assertEquals(List.of("Approvals:VIEW", "AuditTrails:VIEW", "Orders:VIEW", "RejectReasons:VIEW", "Users:TABLE"), all.stream().sorted().toList());
        TableInfo users = pipeline().getTables(null, null, "Users", null)[0];
        assertEquals("true", users.getProperty("IsInsertable"));
        assertEquals("false", users.getProperty("IsUpdateable"));
        assertEquals("false", users.getProperty("IsDeletable"));
        assertEquals(dir.resolve("Users.rsd").toString(), users.getProperty("Location"));
        List<String> views = new ArrayList<>();
        for (TableInfo t : pipeline().getTables(null, null, null, new String[] {"VIEW"})) {
            views.add(t.getName());
        }
        assertEquals(List.of("AuditTrails", "Approvals", "Orders", "RejectReasons").stream().sorted().toList(), views.stream().sorted().toList());

        List<String> read = new ArrayList<>();
        for (TableInfo t : MetadataReader.getTables(null, ctx)) {
            read.add(t.getName() + ":" + t.getProperty("IsInsertable") + ":" + t.getProperty("rsb:filename"));
        }
        assertEquals(List.of("Orders:true:Orders.rsd", "Users:true:Users.rsd"), read);
        // The raw reader types every script as VIEW, Users included.
        assertEquals("VIEW", MetadataReader.getTables(null, ctx).get(0).getType());

        Files.writeString(dir.resolve("Bad.rsd"), "<rsb:info title=\"Bad\" methods=\"POST\"/>");
        // One invalid file makes the whole listing throw, not just its own entry.
        assertEquals("Invalid method POST found in the script.", assertThrows(HttpException.class, () -> pipeline().getTables(null, null, null, null)).getMessage());
    }

    @Test
    void listsColumns() throws Exception {
        ColumnMeta[] columns = pipeline().getColumns(null, null, "Users", null);
        assertEquals(3, columns.length);
        assertEquals("Id", columns[0].getName());
        assertEquals(java.sql.Types.INTEGER, columns[0].getType());
        // A key column is reported as not nullable.
        assertTrue(columns[0].isPrimaryKey() && columns[0].isReadOnly() && !columns[0].isNullable());
        assertEquals(java.sql.Types.VARCHAR, columns[1].getType());
        assertEquals(100, columns[1].getLength());
        assertEquals("Status", columns[2].getName());
        assertEquals("true", columns[2].getValue("IsPseudoColumn"));

        ctx.setValue("ignoretypes", "int");
        // ignoretypes=int makes the int column report as VARCHAR.
        assertEquals(java.sql.Types.VARCHAR, pipeline().getColumns(null, null, "Users", null)[0].getType());

        List<String> written = new ArrayList<>();
        EvalContext rows = new EvalContext();
        rows.storeObject("connection", ctx);
        rows.setPushHandler((session, row) -> {
            StringBuilder text = new StringBuilder();
            for (String name : List.of("IsKey", "ColumnName", "DataTypeName", "IsPseudoColumn", "ColumnSize")) {
                if (row.getValue(name) != null) {
                    text.append(name).append('=').append(row.getValue(name)).append(';');
                }
            }
            written.add(text.toString());
        });
        // One row is pushed per column with the raw script type names. ColumnSize appears only
        // where it was declared.
        MetadataReader.writeColumns(MetadataReader.getColumns("Users", "Users.rsd", ctx), new RssOperations(rows));
        assertEquals(List.of("IsKey=true;ColumnName=Id;DataTypeName=int;IsPseudoColumn=false;",
            "IsKey=false;ColumnName=Name;DataTypeName=string;IsPseudoColumn=false;ColumnSize=100;",
            "IsKey=false;ColumnName=Status;DataTypeName=string;IsPseudoColumn=true;"), written);
    }

    @Test
    void listsProceduresAndParameters() throws Exception {
        ProcedureInfo[] procedures = pipeline().getProcedures(null, null, null);
        assertEquals(1, procedures.length);
        assertEquals("SendMail", procedures[0].getName());
        ProcedureParameter[] params = pipeline().getProcedureParameters(null, null, "SendMail");
        assertEquals(3, params.length);
        assertEquals("To", params[0].getName());
        assertEquals(1, params[0].getType());
        assertTrue(params[0].isRequired());
        assertEquals("Cc", params[1].getName());
        assertEquals("true", params[1].getProperty("IsArray"));
        assertEquals("Status", params[2].getName());
        assertEquals("RESULT_COLUMN", params[2].direction);
        assertEquals("true", params[2].getProperty("IsResultOutput"));

        Files.writeString(dir.resolve("Ping.rsb"), "<rsb:push/>");
        // Ping.rsb has no info block, so it adds no parameters and the total stays 3.
        assertEquals(3, pipeline().getProcedureParameters(null, null, null).length);
        Files.writeString(dir.resolve("Pong.rsb"), "<rsb:info title=\"Pong\"></rsb:info><rsb:push/>");
        ctx.setValue("UseInputCatAndScheInProcedures", "true");
        // With this setting, passing a catalog and a schema still finds SendMail. The name filter
        // keeps Pong out.
        assertEquals(1, pipeline().getProcedures("C", "S", "SendMail").length);
    }

    @Test
    void queriesATableScript() throws Exception {
        assertEquals(List.of("Id=1,Name=Ann", "Id=2,Name=Bob"), rows("SELECT * FROM Users"));
        ResultSetSource typed = pipeline().execute(new QueryStatement(ctx, ParsedQuery.parse("SELECT * FROM Users")), new QueryParameters(), 0);
        assertTrue(typed.next());
        // Id is typed int, so the string "1" set by the script comes back as the integer 1.
        assertEquals(1, typed.getObject(0));
        assertEquals("<Nope> is not a valid table.", error("SELECT * FROM Nope"));
    }

    @Test
    void runsAProcedure() throws Exception {
        // The named argument reaches the script as _input.To.
        assertEquals(List.of("Status=sent to a@b.c"), rows("EXEC SendMail To='a@b.c'"));
        assertEquals("The parameter [To] is required to have a value in order to execute [SendMail].", error("EXEC SendMail Cc='x'"));
        assertEquals("The parameter 'X' does not exist.", error("EXEC SendMail To='a@b.c', X='1'"));
        // A positional argument binds to the first input, To.
        assertEquals(List.of("Status=sent to d@e.f"), rows("EXEC SendMail 'd@e.f'"));
        assertEquals("Cannot mix named and positional EXEC parameters", error("EXEC SendMail To='a@b.c', 'x'"));
    }

    @Test
    void checksTableCapabilities() throws Exception {
        // Orders is a view, so it is refused before its methods are checked.
        assertEquals("Views cannot be updated.", error("INSERT INTO Orders (Id) VALUES (1)"));
        // Users lacks MERGE, so UPDATE is refused by name.
        assertEquals("Unable to perform 'UPDATE' operation on 'Users' table.", error("UPDATE Users SET Name = 'x'"));
    }

    void writePets() throws Exception {
        Files.writeString(dir.resolve("Pets.rsd"), "<rsb:info title=\"Pets\" methods=\"GET,POST,MERGE,DELETE\">\n"
            + "  <attr name=\"PetId\" xs:type=\"int\" key=\"true\"/><attr name=\"Species\"/><attr name=\"Weight\" xs:type=\"double\"/>\n</rsb:info>\n"
            + "<rsb:script method=\"GET\">\n"
            + "  <rsb:set attr=\"PetId\" value=\"11\"/><rsb:set attr=\"Species\" value=\"cat\"/><rsb:set attr=\"Weight\" value=\"4.5\"/><rsb:push/>\n"
            + "  <rsb:set attr=\"PetId\" value=\"12\"/><rsb:set attr=\"Species\" value=\"dog\"/><rsb:set attr=\"Weight\" value=\"9\"/><rsb:push/>\n"
            + "  <rsb:set attr=\"PetId\" value=\"13\"/><rsb:set attr=\"Species\" value=\"hen\"/><rsb:set attr=\"Weight\" value=\"2\"/><rsb:push/>\n"
            + "</rsb:script>\n<rsb:script method=\"POST,MERGE,DELETE\">"
            + "<rsb:set attr=\"PetId\" value=\"[_input.PetId]\"/><rsb:set attr=\"Species\" value=\"[_input.Species]\"/>"
            + "<rsb:set attr=\"Weight\" value=\"[_input.Weight]\"/><rsb:push/></rsb:script>\n");
    }

    String seen(String sql) throws Exception {
        rows(sql);
        // The first recorded item holds the input the change script received. A value not supplied
        // shows as an empty string.
        ProfileSettings item = ctx.getSchemaRecorder().getItems().get(0);
        return item.getValue("PetId") + "/" + item.getValue("Species") + "/" + item.getValue("Weight");
    }

    @Test
    void changesReachTheScript() throws Exception {
        writePets();
        // INSERT passes no PetId. UPDATE passes the WHERE key plus the set columns only. DELETE
        // passes only the key.
        assertEquals("/hay/30", seen("INSERT INTO Pets (Species, Weight) VALUES ('hay', 30)"));
        assertEquals("11/cow/", seen("UPDATE Pets SET Species='cow' WHERE PetId=11"));
        assertEquals("12//", seen("DELETE FROM Pets WHERE PetId=12"));
    }

    @Test
    void selectListAndLimit() throws Exception {
        writePets();
        ResultSetSource rs = pipeline().execute(new QueryStatement(ctx, ParsedQuery.parse("SELECT Species, PetId AS Id FROM Pets")), new QueryParameters(), 0);
        // Labels follow the aliases, while rows() prints column names, so PetId still appears as
        // PetId.
        assertEquals(List.of("Species", "Id"), java.util.Arrays.stream(rs.getColumns()).map(ColumnMeta::getLabel).toList());
        assertEquals(List.of("Species=cat,PetId=11", "Species=dog,PetId=12", "Species=hen,PetId=13"), rows(rs));
        // LIMIT keeps the first two rows. The double type turns "9" into 9.0.
        assertEquals(List.of("PetId=11,Species=cat,Weight=4.5", "PetId=12,Species=dog,Weight=9.0"), rows("SELECT * FROM Pets LIMIT 2"));
        // An unknown statement fails while parsing, and the offending token is named in the
        // message.
        assertEquals("Unexpected token encountered: [FROBNICATE].", error("FROBNICATE Pets"));
    }
}
