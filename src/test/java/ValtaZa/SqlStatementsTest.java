package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SqlStatementsTest {
    /**
     * Builds a column from table, name and type, then reads the remaining arguments as name/value
     * pairs. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    static ColumnMeta column(String table, String name, String type, String... attributes) {
        ColumnMeta column = new ColumnMeta();
        column.setValue("TableName", table);
        column.setValue("ColumnName", name);
        column.setValue("DataTypeName", type);
        // Steps by two because attributes[i] is the property name and attributes[i + 1] is its
        // value.
        for (int i = 0; i < attributes.length; i += 2) {
            column.setValue(attributes[i], attributes[i + 1]);
        }
        return column;
    }

    /** the caller's data: Orders (Id key, Name), view v_orders, procedure GetOrders */
    static class Sales implements QueryExecutor {
        /**
         * When set, getProcedureParameters throws. The procedures test uses this to check that
         * SHOW CREATE PROCEDURE logs the message and still returns a definition with no
         * parameters.
         */
        boolean failParameters;

        public TableInfo[] getTables(String catalog, String schema, String table) {
            return new TableInfo[] {new TableInfo(null, "Sales", "Orders", "TABLE")};
        }

        public TableInfo[] getViews(String catalog, String schema, String view) {
            return new TableInfo[] {new TableInfo(null, "Sales", "v_orders", "VIEW")};
        }

        public ColumnMeta[] getColumns(String catalog, String schema, String table) {
            return new ColumnMeta[] {column("Orders", "Id", "INTEGER", "IsKey", "true", "IsAutoIncrement", "true", "IsNullable", "false"),
                column("Orders", "Name", "VARCHAR", "ColumnSize", "50")};
        }

        public ProcedureInfo[] getProcedures(String catalog, String schema) {
            return new ProcedureInfo[] {new ProcedureInfo("GetOrders", "", "")};
        }

        public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
            if (failParameters) {
                throw new Exception("no parameters");
            }
            return new ProcedureParameter[] {new ProcedureParameter("CustomerId", "INT", "IN")};
        }

        /**
         * The statements in these tests are answered from metadata, so any path that reaches
         * execution fails here.
         */
        public ResultSetSource execute(SqlStatement statement, Object parameters, int flags) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Runs one statement with "Sales" as the current database and sales as the metadata source.
     * The executor may be null when the statement needs only metadata.
     */
    static QueryResult show(String sql, QueryExecutor executor, Sales sales) throws Exception {
        InformationSchemaProvider provider = new InformationSchemaProvider(new ServerContext(), executor, 0);
        provider.metadataSource = sales;
        provider.currentDatabase = "Sales";
        provider.setStatement(SqlStatement.parse(sql));
        return provider.execute();
    }

    static SchemaContext salesSchema(Sales sales) {
        SchemaContext database = new SchemaContext();
        database.schemas.add(new SchemaEntry("Sales", sales));
        return database;
    }

    @Test
    void show() throws Exception {
        Sales sales = new Sales();
        QueryResult tables = show("SHOW FULL TABLES", null, sales);
        assertEquals("Tables_in_Sales", tables.getColumns()[0].getName());
        // TABLE is reported as BASE TABLE and views keep VIEW. The first column is named after the
        // current database.
        assertEquals("Orders/BASE TABLE,v_orders/VIEW", rows(tables, "TableName", "TABLE_TYPE"));
        // Declared sizes are not carried over: INTEGER shows int(11), and VARCHAR with ColumnSize
        // 50 still shows varchar(255). Empty KEY and EXTRA values give the trailing "//".
        assertEquals("Id/int(11)/NO/PRI/auto_increment,Name/varchar(255)/YES//", rows(show("SHOW COLUMNS FROM Orders", null, sales), "FIELD", "TYPE", "NULL", "KEY", "EXTRA"));
        assertTrue(show("SHOW CREATE TABLE Orders", null, sales).getRows().get(0).getValue("Create Table").endsWith("PRIMARY KEY(`Id`))  DEFAULT CHARSET=utf8"));
        // One key column gives one PRIMARY index row with sequence 1.
        assertEquals("PRIMARY/1", rows(show("SHOW INDEX FROM Orders", null, sales), "KEY_NAME", "SEQ_IN_INDEX"));
        // An unsupported SHOW variant surfaces as a syntax error carrying this code string.
        HttpException grants = assertThrows(HttpException.class, () -> show("SHOW GRANTS", null, sales));
        assertEquals("Syntax error.", grants.getMessage());
        assertEquals("393220", grants.getCode());
    }

    /**
     * Joins the chosen columns of a row with "/" and joins rows with ",". Null or empty values
     * become "" so positions stay aligned.
     */
    static String rows(QueryResult result, String... columns) {
        List<String> rows = new ArrayList<>();
        for (ProfileSettings row : result.getRows()) {
            List<String> values = new ArrayList<>();
            for (String column : columns) {
                values.add(ConfigUtil.ifEmpty(row.getValue(column), ""));
            }
            rows.add(String.join("/", values));
        }
        return String.join(",", rows);
    }

    @Test
    void procedures() throws Exception {
        Sales sales = new Sales();
        SchemaContext database = salesSchema(sales);
        assertEquals("Sales/GetOrders/PROCEDURE", rows(show("SHOW PROCEDURE STATUS", database, sales), "ROUTINE_SCHEMA", "ROUTINE_NAME", "ROUTINE_TYPE"));
        // The trailing comma shows that the non-matching pattern yields no rows: "GetOrders" + ","
        // + "".
        assertEquals("GetOrders,", rows(show("SHOW PROCEDURE STATUS LIKE 'Get%'", database, sales), "ROUTINE_NAME") + ","
            + rows(show("SHOW PROCEDURE STATUS LIKE 'Ship%'", database, sales), "ROUTINE_NAME"));
        ProfileSettings create = show("SHOW CREATE PROCEDURE GetOrders", database, sales).getRows().get(0);
        assertEquals("CREATE PROCEDURE GetOrders (IN CustomerId INT)", create.getValue("Create Procedure"));
        assertEquals("STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION", create.getValue("sql_mode"));

        sales.failParameters = true;
        List<String> log = new ArrayList<>();
        // Parameter lookup failures go to the database's transport instead of being thrown.
        database.transport = (level, category, message) -> log.add(message);
        assertEquals("CREATE PROCEDURE GetOrders ()", show("SHOW CREATE PROCEDURE GetOrders", database, sales).getRows().get(0).getValue("Create Procedure"));
        assertEquals(List.of("no parameters"), log);
        // Executing an INFORMATION_SCHEMA query on the schema context fails, and only the bare
        // table name appears in the message.
        assertEquals("Invalid object name 'TABLES'.", assertThrows(HttpException.class,
            () -> database.execute(SqlStatement.parse("SELECT * FROM INFORMATION_SCHEMA.TABLES"), null, 0)).getMessage());
    }

    @Test
    void privileges() throws Exception {
        InformationSchemaProvider2 schema = new InformationSchemaProvider2();
        // For bob, Select_priv is granted and Insert_priv is not, and no privileges are listed.
        assertTrue(schema.hasPrivilege("bob", Privilege.Select_priv));
        assertFalse(schema.hasPrivilege("bob", Privilege.Insert_priv));
        assertEquals(0, schema.getPrivileges().length);
    }

    @Test
    void indexes() throws Exception {
        // Overrides only the columns; tables, views and procedures still come from Sales.
        QueryExecutor people = new Sales() {
            @Override
            public ColumnMeta[] getColumns(String catalog, String schema, String table) {
                return new ColumnMeta[] {column("People", "Id", "INTEGER", "IsKey", "true"), column("People", "Email", "VARCHAR", "IndexWith", "idx_email"),
                    column("People", "Name", "VARCHAR")};
            }
        };
        // The cast works because the anonymous class extends Sales.
        ResultSetSource result = new IndexMetadataResult(salesSchema((Sales) people), SchemaContext.columns("COLUMN_NAME", "INDEX_NAME", "SEQ_IN_INDEX")).buildResult();
        List<String> rows = new ArrayList<>();
        while (result.next()) {
            rows.add(result.getObject(0) + "/" + result.getObject(1) + "/" + result.getObject(2));
        }
        // Name has neither IsKey nor IndexWith, so it gives no row. Email's index name is the
        // column name and the IndexWith value joined by "_".
        assertEquals(List.of("Id/PRIMARY/1", "Email/Email_idx_email/1"), rows);
    }

    @Test
    void statementParsing() throws Exception {
        // A bare COMMIT leaves the value null, one following word is kept as is, and a second word
        // is rejected.
        assertNull(((CommitStatement) SqlStatement.parse("COMMIT").getCommand()).getRowOffset());
        assertEquals("TRANSACTION", ((CommitStatement) SqlStatement.parse("COMMIT TRANSACTION").getCommand()).getRowOffset());
        assertEquals("Unexpected token encountered: [B].", assertThrows(HttpException.class, () -> SqlStatement.parse("COMMIT A B")).getMessage());
        // The QUERY keyword is optional, and both forms keep the id as text.
        assertEquals("42", ((QueryCommand) SqlStatement.parse("KILL QUERY 42").getCommand()).getQuery());
        assertEquals("42", ((QueryCommand) SqlStatement.parse("KILL 42").getCommand()).getQuery());
        SqlTokenizer print = new SqlTokenizer("PRINT   hello world  ");
        // Consumes PRINT so TextArgument reads only the rest, trimmed at both ends.
        print.next();
        assertEquals("hello world", new TextArgument(print, null).getText());
        assertEquals("t", ((DropConstraintCommand) SqlStatement.parse("ALTER TABLE t DROP CONSTRAINT c").getCommand()).getTable().getName());
    }

    @Test
    void sqlText() throws Exception {
        String upsert = "UPSERT INTO t (a, b) VALUES (1, 'x')";
        // Writing the parsed command, or a clone of it, must reproduce the input exactly.
        assertEquals(upsert, new ExpressionEvaluator(null).write(SqlStatement.parse(upsert).getCommand()));
        assertEquals(upsert, new ExpressionEvaluator(null).write((ViewBase) SqlStatement.parse(upsert).getCommand().clone()));
        // A qualified name, quoted text with a hyphen and a negative literal must all survive the
        // round trip.
        String signed = "UPSERT INTO inv.Stock (sku, qty) VALUES ('B-2', -3)";
        assertEquals(signed, new ExpressionEvaluator(null).write(SqlStatement.parse(signed).getCommand()));
        // An unclosed column list is reported as end of statement, not as an unexpected token.
        assertEquals("Unexpected end of the statement.", assertThrows(HttpException.class, () -> SqlStatement.parse("UPSERT INTO Stock (sku, qty")).getMessage());
    }

    @Test
    void dataTypes() throws Exception {
        Vector<Vector<Object>> rows = new Vector<>();
        // Ten values per row, matching the ten columns the result reports.
        rows.add(new Vector<>(List.of("VARCHAR", Types.VARCHAR, 255, "varchar({0})", "max length", "System.String", false, false, 0, 0)));
        ResultSetSource result = DataTypeTable.createMetadataResult(DataTypeTable.typeInfos, rows, null);
        assertEquals(10, result.getColumns().length);
        assertTrue(result.next());
        assertEquals("VARCHAR", result.getObject(0));
        assertEquals("System.String", result.getObject(5));
        assertFalse(result.next());
    }

    @Test
    void trialMasking() throws Exception {
        ColumnMeta[] columns = {column("T", "Id", "VARCHAR", "IsKey", "true"), column("T", "Name", "VARCHAR", "ColumnSize", "10"),
            column("T", "Code", "VARCHAR", "ColumnSize", "4")};
        MetadataResultSet source = new MetadataResultSet(columns, null);
        for (int i = 1; i <= 3; i++) {
            source.addRow(new Object[] {"id" + i, "name" + i, "c" + i});
        }
        // With 3, rows 1 and 2 pass through unchanged. Row 3 keeps its key column, and the text
        // columns are masked and cut to ColumnSize: 10 gives "N/A-Trial " and 4 gives "N/A-".
        TrialRowSet trial = new TrialRowSet(source, 3);
        for (int i = 1; i <= 2; i++) {
            assertTrue(trial.next());
            assertEquals("name" + i, trial.getObject(1));
        }
        assertTrue(trial.next());
        assertEquals("id3", trial.getObject(0));
        assertEquals("N/A-Trial ", trial.getObject(1));
        assertEquals("N/A-", trial.getObject(2));
    }

    @Test
    void avroDriver() {
        // Matches on the driver class name; null gives false rather than throwing.
        assertTrue(AvroDialect.isAvroDriver("cdata.jdbc.avro.AvroDriver"));
        assertFalse(AvroDialect.isAvroDriver("org.h2.Driver"));
        assertFalse(AvroDialect.isAvroDriver(null));
        assertTrue(new AvroDialect(new Context()).getFeatures().useNativeTypes);
    }

    @Test
    void columnValues() throws Exception {
        MetadataResultSet source = new MetadataResultSet(new ColumnMeta[] {column("T", "A", "VARCHAR"), column("T", "B", "VARCHAR")}, null);
        source.addRow(new Object[] {"x", "red,green,blue"});
        source.next();
        // Iterates the comma-separated parts of column 1 of the current row.
        ValueIterator values = new ValueIterator(source, 1, null);
        List<String> seen = new ArrayList<>();
        while (values.hasNext()) {
            seen.add(values.getValue(null));
        }
        // release(false) rewinds, so the same three values come out again.
        values.release(false);
        while (values.hasNext()) {
            seen.add(values.getValue(null));
        }
        assertEquals(List.of("red", "green", "blue", "red", "green", "blue"), seen);

        MetadataResultSet empty = new MetadataResultSet(new ColumnMeta[] {column("T", "A", "VARCHAR")}, null);
        empty.addRow(new Object[] {null});
        empty.next();
        // A null cell yields exactly one null value, not an empty sequence.
        ValueIterator none = new ValueIterator(empty, 0, null);
        assertTrue(none.hasNext());
        assertNull(none.getValue(null));
        assertFalse(none.hasNext());
    }
}
