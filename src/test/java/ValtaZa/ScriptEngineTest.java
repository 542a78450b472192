package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {
    /**
     * Parses without executing, under the script name "t".
     */
    static ScriptParser compile(String text) throws HttpException {
        ScriptParser parser = new ScriptParser(null, "t");
        parser.parse("t", "", text, null, null);
        return parser;
    }

    static String run(String text, Row row) throws HttpException {
        EvalContext context = new EvalContext();
        // With a null row the script runs with no current row, so bracket references have nothing
        // to resolve against.
        if (row != null) {
            context.pushRow(row);
        }
        compile(text).execute(context);
        return context.output.toString();
    }

    static Row row(String name, String value) {
        Row row = new Row();
        row.setValue(name, value);
        return row;
    }

    @Test
    void compilesScripts(@TempDir Path dir) throws Exception {
        // The info block prints nothing, so the three root children are the text, the try and the
        // info, and only "Hi " is output.
        ScriptParser parser = compile("Hi <api:try><arc:catch code=\"*\"/></api:try><rsb:info>not printed</rsb:info>");
        assertTrue(parser.getRootElement() instanceof ElementBody);
        List<?> children = parser.rootNode.getChildren();
        assertEquals(3, children.size());
        assertTrue(((Node) children.get(0)).content instanceof PrintOutput);
        Node tryNode = (Node) children.get(1);
        assertTrue(tryNode.content instanceof TryElement);
        assertTrue(((Node) tryNode.getChildren().get(0)).content instanceof CatchElement);
        assertEquals("Hi ", run("Hi <api:try><arc:catch code=\"*\"/></api:try><rsb:info>not printed</rsb:info>", null));
        // The parse context is private and read by reflection, so renaming the field breaks this
        // test.
        java.lang.reflect.Field field = ScriptParser.class.getDeclaredField("context");
        field.setAccessible(true);
        ScriptContext parsed = (ScriptContext) field.get(compile("<rsb:info title=\"t\"/>x"));
        // Navigation paths are rooted at rsb:script, which wraps the top-level elements.
        parsed.navigate("/rsb:script/rsb:info");
        assertEquals("rsb:info", parsed.currentNode.getQualifiedName());

        Path file = dir.resolve("hello.rsb");
        Files.writeString(file, "<rsb:print>line [n]</rsb:print>\n");
        ScriptParser fromFile = new ScriptParser(file.toString());
        fromFile.parseFile();
        EvalContext context = new EvalContext();
        context.pushRow(row("n", "1"));
        fromFile.execute(context);
        // trim() drops the newline that follows the print tag in the file.
        assertEquals("line 1", context.output.toString().trim());

        // An unclosed tag and a missing file both raise the code "rsb:parse".
        assertEquals("rsb:parse", assertThrows(HttpException.class, () -> compile("<rsb:try>open")).getCode());
        assertEquals("rsb:parse", assertThrows(HttpException.class, () -> new ScriptParser(dir.resolve("none.rsb").toString()).parseFile()).getCode());
    }

    @Test
    void templatesAndPrinting() throws Exception {
        assertEquals("Hello World!", run("Hello [name]!", row("name", "World")));
        assertEquals("Hello World!", run("Hello [name | trim]!", row("name", " World ")));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9 [x]",
            run("[s | hmacsha1('key')] \\[x]", row("s", "The quick brown fox jumps over the lazy dog")));
        HttpException unknown = assertThrows(HttpException.class, () -> run("[s | nosuchformatter(1)]", row("s", "a")));
        assertTrue(unknown.getMessage().contains("nosuchformatter"));
    }

    @Test
    void tryCatchFinally() throws Exception {
        // The %s fills in the catch code pattern. Calling hmacsha1 without a key raises an error
        // whose code is "hmacsha1".
        String script = "<rsb:try>[x | hmacsha1()]<rsb:catch code=\"%s\">caught [_code]</rsb:catch>"
            + "<rsb:finally>;done</rsb:finally></rsb:try>";
        // [_code] holds the caught error's code, and the finally body runs after the catch body.
        assertEquals("caught hmacsha1;done", run(String.format(script, "hmac*"), row("x", "v")));

        EvalContext context = new EvalContext();
        context.pushRow(row("x", "v"));
        ScriptParser missed = compile(String.format(script, "other*"));
        // A non-matching catch pattern lets the error propagate, yet the finally body has already
        // printed.
        assertEquals("hmacsha1", assertThrows(HttpException.class, () -> missed.execute(context)).getCode());
        assertEquals(";done", context.output.toString());

        // A catch outside a try is rejected when parsing, not when running.
        HttpException misplaced = assertThrows(HttpException.class, () -> compile("<rsb:info><rsb:catch/></rsb:info>"));
        assertEquals("rsb:parse", misplaced.getCode());
        assertTrue(misplaced.getMessage().contains("rsb:catch is not allowed"));
    }

    @Test
    void selectCase() throws Exception {
        String cases = "<rsb:case value=\"*.csv\" match=\"glob\">csv</rsb:case><rsb:case value=\"^r.*\" match=\"regex\">regex</rsb:case>"
            + "<rsb:case value=\"report.txt\">exact</rsb:case>";
        // Cases are tried in order and the first match wins. "report.txt" matches the regex before
        // the exact case.
        assertEquals("regex", run("<rsb:select value=\"[f]\">" + cases + "</rsb:select>", row("f", "report.txt")));
        assertEquals("csv", run("<rsb:select value=\"[f]\">" + cases + "</rsb:select>", row("f", "data.csv")));
        // When no case matches, nothing is printed.
        assertEquals("", run("<rsb:select value=\"x.txt\">" + cases + "</rsb:select>", null));
        assertEquals("rsb:parse", assertThrows(HttpException.class,
            () -> compile("<rsb:select value=\"a\"><rsb:case value=\"a\" match=\"fuzzy\"/></rsb:select>")).getCode());
    }

    @Test
    void errorsAreLogged() throws Exception {
        List<String> lines = new ArrayList<>();
        EvalContext context = new EvalContext();
        context.logger = (name, status, message) -> lines.add(name + "|" + status + "|" + message);
        context.settings.name = "orders";
        context.errorHandler = new ErrorLogger(context);
        // The error handler logs each error once, prefixed with the settings name.
        assertThrows(HttpException.class, () -> compile("[a | nope()]").execute(context));
        assertEquals(List.of("orders|error|Unknown formatter nope."), lines);

        lines.clear();
        assertThrows(HttpException.class, () -> compile("<rsb:try>a<rsb:finally>[a | nope()]</rsb:finally></rsb:try>").execute(context));
        assertThrows(HttpException.class, () -> compile("<rsb:select value=\"x\"><rsb:case value=\"x\">[a | nope()]</rsb:case></rsb:select>").execute(context));
        // Errors raised inside a finally or a select case are also logged exactly once each, not
        // once per enclosing element.
        assertEquals(List.of("orders|error|Unknown formatter nope.", "orders|error|Unknown formatter nope."), lines);
    }
}
