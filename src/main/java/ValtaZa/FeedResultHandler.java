/*
 * write only appends to one buffer. readFeed parses that buffer the first time either getter runs,
 * and the read flag makes later calls return the same code and message, so text written after that
 * is never parsed. The parse walks StAX events, tracking the current item, the depth below it and
 * the name of the open child, and hands each finished item to the context's push handler.
 */
package ValtaZa;

import java.io.StringReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Gathers the text of an RSS or Atom feed. Once it is all written, the first call of getErrorCode or
 * getErrorMessage reads it and pushes each item (RSS) or entry (Atom), its children as rss: values;
 * ill-formed text gives the error code rsb:call.
 */
public class FeedResultHandler {
  private final EvalContext context;
  private final StringBuilder text = new StringBuilder();
  private boolean read;
  private String errorCode;
  private String errorMessage;

  public FeedResultHandler(EvalContext context) {
    this.context = context;
  }

  public void write(String chunk) {
    text.append(chunk);
  }

  public String getErrorCode() {
    readFeed();
    return errorCode;
  }

  public String getErrorMessage() {
    readFeed();
    return errorMessage;
  }

  private void readFeed() {
    if (read) {
      return;
    }
    // Set before parsing, so a feed that fails is not parsed again by the second getter.
    read = true;
    try {
      XMLInputFactory factory = XMLInputFactory.newFactory();
      // DTDs are turned off, so a DOCTYPE in the feed is not processed.
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      // A leading byte-order mark is stripped before the reader sees the text.
      XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(text.toString().replaceFirst("^\uFEFF", "")));
      Row item = null;
      StringBuilder value = new StringBuilder();
      int depth = 0;
      String child = null;
      while (reader.hasNext()) {
        int event = reader.next();
        // Outside an item, each start tag decides whether an item begins; any other element leaves
        // item null and is passed over.
        if (event == XMLStreamConstants.START_ELEMENT && item == null) {
          item = reader.getLocalName().equals("item") || reader.getLocalName().equals("entry") ? new Row() : null;
          depth = 0;
        } else if (event == XMLStreamConstants.START_ELEMENT && ++depth == 1) {
          child = reader.getLocalName();
          value.setLength(0);
        } else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && item != null) {
          value.append(reader.getText());
        } else if (event == XMLStreamConstants.END_ELEMENT && item != null && depth-- == 1) {
          item.setValue("rss:" + child, value.toString());
        } else if (event == XMLStreamConstants.END_ELEMENT && item != null && depth < 0) {
          if (context.getPushHandler() != null) {
            context.getPushHandler().push(context, item);
          }
          item = null;
        }
      }
    } catch (XMLStreamException e) {
      errorCode = "rsb:call";
      errorMessage = "The feed is not well-formed: " + ConfigUtil.getMessage(e);
    } catch (HttpException e) {
      errorCode = e.getCode();
      errorMessage = e.getMessage();
    }
  }
}
