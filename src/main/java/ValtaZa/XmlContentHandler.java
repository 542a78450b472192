/*
 * Passes XML parsing events to a table stream that the first startElement creates. Text and
 * character data go to that stream, so they must arrive after startElement. endElement supplies
 * the collected output paths and name map, and endDocument resets the stream's state.
 */
package ValtaZa;

/**
 * Content Handling for pushing out tabular representation of a 
 * node-tree hierarchy. The tabular is a result of a on-the-fly
 * parsing.
 */

public class XmlContentHandler
  extends ContentHandlerBase {
  public JsonTableStream outputHandler;
  
  public XmlContentHandler() throws HttpException {}
  
  public XmlContentHandler(ConnectionConfig param)
    throws HttpException
  {
    super(param);
  }
  
  @Override
  public void handleText(String param)
  {
    outputHandler.appendText(param);
  }
  
  @Override
  public void startElement(ConnectionConfig param)
    throws HttpException
  {
    readConfig(param);
    if (outputHandler == null) {
      // A plain JsonTableStream is built when no paths are configured and a MultiPathTableStream
      // otherwise; later startElement calls reuse it.
      outputHandler = (this.paths.size() == 0 ? new JsonTableStream(param) : new MultiPathTableStream(
          param));
    }
    this.outputPaths.addAll(this.extraPaths);
    if (this.paths.size() > 0) {
      outputHandler.addPaths(this.paths);
    }
    outputHandler.setRepeatPaths(ConfigUtil.toBoolean(param.getProperty("PushRepeatPath"), false));
  }
  
  @Override
  public void addChild(Object param)
  {
    // Only RowListener children are attached, and any other child is ignored.
    if ((param != null) && ((param instanceof RowListener))) {
      outputHandler.setRowListener((RowListener)param);
    }
  }
  
  @Override
  public void endElement()
    throws HttpException
  {
    // These output paths include the extra paths that startElement added.
    outputHandler.addPaths(this.outputPaths);
    outputHandler.setNameMap(this.nameMap);
  }
  
  @Override
  public void characters(char[] param, int paramInt1, int paramInt2)
    throws Exception
  {
    outputHandler.parseChars(param, paramInt1, paramInt2);
  }
  
  @Override
  public void endDocument()
    throws HttpException
  {
    if (outputHandler != null) {
      outputHandler.resetState();
    }
  }
}
