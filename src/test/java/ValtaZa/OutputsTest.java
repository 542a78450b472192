package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputsTest {
    @Test
    void htmlTable() throws Exception {
        EvalContext context = new EvalContext();
        // initialize sets Content-Type on the _httpheaders row placed here.
        context.items.put("_httpheaders", new Row());
        HtmlResponseWriter writer = new HtmlResponseWriter();
        writer.initialize(context);
        assertEquals("text/html", context.getRecord("_httpheaders").getValue("Content-Type"));
        writer.writeRecord(context, DelimitedFilesTest.row("Name", "Ann", "Age", "31"));
        writer.writeRecord(context, DelimitedFilesTest.row("Name", "B&b", "Age", ""));
        String html = context.output.toString();
        assertTrue(html.startsWith("<html>\n<head>") && html.contains("<style>"));
        // The header row comes from the first record's names. Values are HTML-escaped, and an
        // empty value gives an empty cell.
        assertTrue(html.endsWith("<table><tr><th>Name</th><th>Age</th></tr>\n<tr><td>Ann</td><td>31</td></tr>\n<tr><td>B&amp;b</td><td></td></tr>\n"));

        EvalContext styled = new EvalContext();
        // A profile style sheet replaces the inline style block with a link.
        styled.items.put("_profile", DelimitedFilesTest.row("htmlcsssheet", "/s.css"));
        new HtmlResponseWriter().writeRecord(styled, DelimitedFilesTest.row("a", "1"));
        assertTrue(styled.output.toString().contains("<link href=\"/s.css\""));
        assertFalse(styled.output.toString().contains("<style>"));

        EvalContext noRss = new EvalContext();
        // With ex_non_rss, fields with the rss: prefix are left out of the table.
        noRss.options = "pretty, ex_non_rss";
        HtmlResponseWriter noRssWriter = new HtmlResponseWriter();
        noRssWriter.initialize(noRss);
        noRssWriter.writeRecord(noRss, DelimitedFilesTest.row("rss:title", "T", "a", "1"));
        assertTrue(noRss.output.toString().endsWith("<table><tr><th>a</th></tr>\n<tr><td>1</td></tr>\n"));

        EvalContext failing = new EvalContext();
        // An output that fails on every write must surface as ConfigException.
        failing.output = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("closed");
            }
        };
        assertThrows(ConfigException.class, () -> new HtmlResponseWriter().writeRecord(failing, DelimitedFilesTest.row("a", "1")));
    }

    @Test
    void feedFile(@TempDir Path dir) throws Exception {
        // There are 43 prefix characters, then 2001 x's, then "Caf". That puts the two UTF-8 bytes
        // of é at offsets 2047 and 2048, across a 2048-byte mark, and the first title must still
        // end in é.
        StringBuilder rss = new StringBuilder("<rss><channel><title>c</title><item><title>");
        rss.append("x".repeat(2047 - rss.length() - 3)).append("Café</title></item>");
        rss.append("<item><title>Two</title><link>l</link></item><item><title>Three</title></item></channel></rss>");
        byte[] bytes = rss.toString().getBytes(StandardCharsets.UTF_8);
        assertEquals((byte) 0xC3, bytes[2047]);
        Path feed = dir.resolve("feed.xml");
        Files.write(feed, bytes);

        EvalContext context = new EvalContext();
        List<String> titles = new ArrayList<>();
        context.setPushHandler((session, item) -> titles.add(item.getValue("rss:title")));
        new FileFeedSource("file://" + feed).read(context, false);
        assertEquals(3, titles.size());
        assertTrue(titles.get(0).endsWith("Café"));
        assertEquals(List.of("Two", "Three"), titles.subList(1, 3));
        // A leading byte order mark must be skipped, not read as content.
        Files.write(feed, ("\uFEFF<rss><channel><item><title>Bom</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
        new FileFeedSource(feed.toString()).read(context, false);
        assertEquals("Bom", titles.get(3));

        // A missing file must fail with a message starting "The feed file".
        assertTrue(assertThrows(ConfigException.class, () -> new FileFeedSource(dir + "/none.xml").read(context, false))
            .getMessage().startsWith("The feed file"));
        // Cutting the file to 2100 bytes leaves the XML unclosed, which must fail.
        Files.write(feed, java.util.Arrays.copyOf(bytes, 2100));
        assertThrows(ConfigException.class, () -> new FileFeedSource(feed.toString()).read(context, false));
    }

    @Test
    void jsonRows() throws Exception {
        ConnectionConfig config = new ConnectionConfigBuilder().build();
        config.getPrimaryItem().setValue("XPath", "/json/items");
        List<String> rows = new ArrayList<>();
        XmlContentHandler handler = new XmlContentHandler(config);
        handler.startElement(config);
        // Nested keys become dotted names such as tags.k. A row without that key has no such name,
        // and it reads null.
        handler.addChild((RowListener) c -> rows.add(c.getRow().getKeys() + "=" + c.getRow().getValue("id") + "," + c.getRow().getValue("tags.k")));
        handler.endElement();
        String json = "{\"items\":[{\"id\":1,\"tags\":{\"k\":\"x\"}},{\"id\":2}]}";
        // The split at 13 characters falls inside a key, so parsing must carry partial tokens
        // across chunks.
        handler.characters(json.toCharArray(), 0, 13);
        handler.characters(json.toCharArray(), 13, json.length() - 13);
        handler.endDocument();
        assertEquals(List.of("[id, tags.k]=1,x", "[id]=2,null"), rows);

        XmlContentHandler broken = new XmlContentHandler(config);
        broken.startElement(config);
        // Malformed JSON fails as soon as the bad chunk arrives. Unfinished JSON fails only at
        // endDocument, with "Invalid JSON".
        assertThrows(HttpException.class, () -> broken.characters("{\"items\":[}".toCharArray(), 0, 11));
        XmlContentHandler cut = new XmlContentHandler(config);
        cut.startElement(config);
        cut.characters("{\"items\":[{\"id\":1".toCharArray(), 0, 16);
        assertTrue(assertThrows(HttpException.class, cut::endDocument).getMessage().startsWith("Invalid JSON"));

        // Two paths joined by ';' with PushRepeatPath give one row per inner line. Each row
        // carries the outer object's fields, even note, which follows the array.
        config.getPrimaryItem().setValue("XPath", "/json/orders;/json/orders/lines");
        config.getPrimaryItem().setValue("PushRepeatPath", "true");
        rows.clear();
        XmlContentHandler nested = new XmlContentHandler(config);
        nested.startElement(config);
        nested.addChild((RowListener) c -> rows.add(c.getRow().getValue("sku") + "," + c.getRow().getValue("note")));
        nested.endElement();
        char[] orders = "{\"orders\":[{\"id\":1,\"lines\":[{\"sku\":\"\uD83D\uDE00\"},{\"sku\":\"b\"}],\"note\":\"late\"}]}".toCharArray();
        // The split at 37 characters falls between the two halves of the surrogate pair, which
        // must be rejoined.
        nested.characters(orders, 0, 37);
        nested.characters(orders, 37, orders.length - 37);
        nested.endDocument();
        assertEquals(List.of("\uD83D\uDE00,late", "b,late"), rows);
    }

    @Test
    void callbacks() {
        List<String> received = new ArrayList<>();
        CallbackStream stream = new CallbackStream(null, null);
        stream.setListener(data -> received.add(new String(data, StandardCharsets.UTF_8)));
        // Writes after close are dropped without error, so only "ab" arrives.
        stream.write("ab".getBytes(), 0, 2);
        stream.close();
        stream.write("cd".getBytes(), 0, 2);
        assertEquals(List.of("ab"), received);

        List<String> events = new ArrayList<>();
        CallbackWrapper wrapper = new CallbackWrapper(new ProgressListener() {
            public void onStatus(int code, String message) {
                events.add(code + message);
            }

            public void onProgress(long bytesRead, int totalPercentage) {
                events.add(bytesRead + "/" + totalPercentage);
            }
        });
        wrapper.onStatus(1, "x");
        wrapper.onProgress(10, 50);
        assertEquals(List.of("1x", "10/50"), events);
        // A failure in process surfaces as WrappedException.
        assertThrows(WrappedException.class, () -> wrapper.process(null));
    }

    @Test
    void loggedInput() throws IOException {
        List<String> lines = new ArrayList<>();
        EvalContext context = new EvalContext();
        context.logger = (name, status, message) -> lines.add(status + ":" + message);
        // Data read through the stream is logged with its tag as the status.
        InputStream in = new LoggingInputStream(new ByteArrayInputStream("hello".getBytes()), new ErrorLogger(context), "IN");
        assertEquals("hello", new String(in.readAllBytes()));
        assertEquals(List.of("IN:hello"), lines);
    }

    @Test
    void blobToStream() throws Exception {
        BlobToStreamConverter converter = new BlobToStreamConverter();
        assertEquals("abc", new String(((InputStream) converter.convert(new SerialBlob("abc".getBytes()), null)).readAllBytes()));
        // Values that are not blobs pass through unchanged.
        assertEquals("s", converter.convert("s", null));
        SerialBlob freed = new SerialBlob("abc".getBytes());
        freed.free();
        assertEquals("Blob2BinaryStreamCast", assertThrows(HttpException.class, () -> converter.convert(freed, null)).getCode());
    }

    @Test
    void collections() {
        Hashtable<String, String> table = new Hashtable<>();
        table.put("a", "1");
        // The enumerator sees only keys present when it was created, so the later "b" is missed.
        Enumerator keys = CollectionUtil.iteratorOverKeys(table);
        table.put("b", "2");
        assertEquals("a", keys.nextElement());
        assertFalse(keys.hasMoreElements());

        // advance must be called before the first current, and it returns false once the iterator
        // is drained.
        IteratorCursor cursor = new IteratorCursor(List.of("a", "b").iterator());
        assertTrue(cursor.advance());
        assertEquals("a", cursor.current());
        assertTrue(cursor.advance());
        assertEquals("b", cursor.current());
        assertFalse(cursor.advance());
    }

    @Test
    void ediElement() {
        RepeatingElement plain = new RepeatingElement();
        plain.setValueAt(0, "A");
        plain.setValueAt(1, "B");
        StringBuilder text = new StringBuilder();
        // With no schema, values are just joined with the delimiter.
        plain.appendTo(new Delimiters(':'), false, text);
        assertEquals("A:B", text.toString());

        GroupNode group = new GroupNode("C001", "Composite", false, 1,
            List.of(new SimpleNode("E1", "First", false, 1), new SimpleNode("E2", "Second", false, 1)));
        RepeatingElement element = new RepeatingElement();
        element.setSchema(group);
        element.setValueAt(0, "v");
        element.addRepeat();
        List<Integer> codes = new ArrayList<>();
        // A two-part composite holding one value, plus an empty repeat, must report both code 32
        // and code 13.
        element.validate(new ValidationContext("N1", 2, 1, 1), 1, (code, message, segment, position, version, level, at, n, line, column) -> codes.add(code));
        assertTrue(codes.contains(32) && codes.contains(13));
        assertEquals(1022, assertThrows(ConnectionException.class, () -> element.setRepeatIndex(5)).getCode());
        element.setRepeatIndex(0);
        element.removeRepeat();
        element.removeRepeat();
        // clone is deep: changing the copy's component leaves the original's value.
        RepeatingElement copy = (RepeatingElement) element.clone();
        copy.getComponent(0).setCurrentValue("x");
        assertEquals("v", element.getComponent(0).getCurrentValue());
    }

    @Test
    void attachment() {
        Attachment edi = new Attachment("dir/x.edi", "application/edi-x12; charset=\"utf-8\"");
        // The directory is dropped from the file name, and the charset is read from a quoted
        // parameter. Surrounding quotes on a set name are stripped. A type that will not parse
        // yields a null charset.
        assertEquals("x.edi", edi.getFileName());
        assertEquals("utf-8", edi.getCharset());
        edi.setFileName("\"order.edi\"");
        assertEquals("order.edi", edi.getFileName());
        assertNull(new Attachment("y.edi", "not a type;;").getCharset());
    }

    @Test
    void stackCells() {
        // The stack pointer sits at offset 6 in 60 bytes of memory. duplicate copies the short,
        // the short value and the base, and an increment followed by a decrement returns to the
        // same cell.
        Memory memory = new Memory(60);
        StackPointer pointer = new StackPointer(memory, 6);
        pointer.setShort((short) 3);
        pointer.setShortValue((short) 8);
        pointer.setBase(new Pointer(memory, 30));
        StackPointer copy = pointer.duplicate();
        assertEquals(3, copy.getShort());
        assertEquals(8, copy.getShortValue());
        assertEquals(30, copy.getBase().offset);
        pointer.increment().decrement();
        assertEquals(3, pointer.getShort());
        assertEquals(30, pointer.getBase().offset);
        // Value 7 is written one cell up. decrement then skip(1) lands on that cell again.
        pointer.increment().setShort((short) 7);
        pointer.decrement().skip(1);
        assertEquals(7, pointer.getShort());
    }
}
