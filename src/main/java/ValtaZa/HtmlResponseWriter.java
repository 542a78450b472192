/*
 * Streams query rows as an HTML table. The first writeRecord call writes the page head and opening
 * table tag, then fixes the column list while building the header row from that first record.
 * Every call appends one data row and flushes the buffered text to the context output, so each row
 * goes out as soon as it is written. Columns are filtered once, in the header row, and data rows
 * reuse that list.
 */
package ValtaZa;

import java.util.Vector;

public class HtmlResponseWriter extends ResponseFormatter
{
  private boolean tableStarted = false;
  private boolean excludeRss = false;
  private boolean headWritten = false;
  /**
   * Full column names chosen while the header row is built; null until the first record arrives,
   * and data rows read cells in this order.
   */
  private Vector columns = null;
  private Vector headerNames = null;
  private StringBuffer sb = new StringBuffer();

  private String writeHeaderRow(Row record) throws ConfigException {
    StringBuilder builder = new StringBuilder();

    builder.append("<tr>");
    // When enabled, the configured column list replaces the first record's own names.
    if (this.useColumnList) {
      this.headerNames = getColumnList();
    }
    else {
      this.headerNames = record.getNames();
    }
    for (int i = 0; i < this.headerNames.size(); i++) {
      String name = (String)this.headerNames.elementAt(i);
      QualifiedName column = PathResolver.parseQualifiedName(name);

      // Names that PathResolver cannot parse are left out of both the header and the data rows.
      if (column == null) {
        continue;
      }
      // Skips rss-prefixed columns when the ex_non_rss option is set, and, when a column filter
      // exists, any column whose local name it lacks unless the filter holds *.
      if (((column.prefix != null) && (column.prefix.equals("rss")) && (this.excludeRss)) || ((this.columnFilter.size() > 0) && (!this.columnFilter.containsKey(column.localName)) && (!this.columnFilter.containsKey("*")))) {
        continue;
      }
      // The full name is stored, since data rows look values up by it.
      this.columns.add(name);
      appendHeaderCell(builder, column);
    }

    builder.append("</tr>\n");

    return builder.toString();
  }

  private void appendHeaderCell(StringBuilder builder, QualifiedName column) {
    String title = column.localName;

    // Unless raw names are requested, a non-empty display name replaces the local name.
    if (!this.rawColumnNames)
      title = StringUtil.ifEmpty(getDisplayName(column.localName), title);
    builder.append("<th>").append(StringUtil.htmlEncode(title)).append("</th>");
  }

  private String writeDataRow(Row record)
    throws ConfigException
  {
    StringBuilder builder = new StringBuilder();

    builder.append("<tr>");

    for (int i = 0; (this.columns != null) && (i < this.columns.size()); i++) {
      String value = getCellValue(record, (String)this.columns.elementAt(i));

      builder.append("<td>").append(StringUtil.htmlEncode(value)).append("</td>");
    }

    builder.append("</tr>\n");

    return builder.toString();
  }

  private String getCellValue(Row record, String name) throws ConfigException {
    String format = getFormat(name);

    String value = joinValues(record.getValues(name));

    // Formatting is applied only when both the format and the joined value are non-empty.
    if ((!PathResolver.isEmpty(format)) && (!PathResolver.isEmpty(value))) {
      value = applyFormat(value, format);
    }
    return value;
  }

  private void writeHtmlHead(EvalContext context)
  {
    Object unused = null;
    this.sb.append("<html>\n");
    this.sb.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");

    boolean useDefaultStyle = true;
    // An htmlcsssheet value on the _profile record swaps the inline default style for a stylesheet
    // link; an error while reading that value keeps the default style.
    if (context != null) {
      Row profile = context.getRecord("_profile");

      if (profile != null) {
        try {
          String styleSheet = PathResolver.decode(profile.getValue("htmlcsssheet"));

          if (styleSheet != null) {
            useDefaultStyle = false;

            this.sb.append("<link href=\"" + StringUtil.htmlEncode(styleSheet) + "\" rel=\"stylesheet\" type=\"text/css\"></link>");
          }
        } catch (Exception e) {
        }
      }
    }
    if (useDefaultStyle) {
      this.sb.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
    }
    this.sb.append("</head>\n");
    this.sb.append("<body>\n");
  }

  @Override
  public void writeRecord(EvalContext context, Row record)
    throws ConfigException
  {
    // The head and the table start are written once per writer, guarded by these flags.
    if (!this.headWritten) {
      writeHtmlHead(context);
      this.headWritten = true;
    }

    if (!this.tableStarted) {
      this.sb.append("<table>");
      this.tableStarted = true;
    }

    // A null column list marks the first record, which also yields the header row.
    if (this.columns == null) {
      this.columns = new Vector<>();
      this.sb.append(writeHeaderRow(record));
    }

    this.sb.append(writeDataRow(record));

    flushOutput(context);
  }

  protected void flushOutput(EvalContext context) throws ConfigException
  {
    try
    {
      byte[] bytes = BytesDecoder.getBytes(this.sb.toString());

      // With no output stream the buffer is still reset, so that text is dropped.
      if (context.output != null) {
        context.output.write(bytes);
        context.output.flush();
      }

      this.sb = new StringBuffer();
    } catch (Exception e) {
      throw new ConfigException("rsb:html_repsonse", "Unable to write HTML to the response.The write failed because of the following error." + ConfigUtil.getMessage(e));
    }
  }

  private String joinValues(Vector values)
  {
    String result = "";

    if (values != null)
    {
      // A single value is decoded as is; several are each escaped for commas with / and joined by
      // commas.
      if (values.size() == 1)
      {
        result = PathResolver.decode((String)values.elementAt(0));
      } else {
        for (int i = 0; i < values.size(); i++) {
          if (i != 0) {
            result = result + ',';
          }
          result = result + PathResolver.escape((String)values.elementAt(i), new char[] { ',' }, '/');
        }
      }
    }

    return result;
  }

  @Override
  public void initialize(EvalContext context)
    throws ConfigException
  {
    super.initialize(context);

    // Sets the response content type only when the context carries an _httpheaders record.
    if (context.getRecord("_httpheaders") != null) {
      context.getRecord("_httpheaders").setValue("Content-Type", "text/html");
    }

    if (PathResolver.hasFlag("ex_non_rss", context.options))
      this.excludeRss = true;
  }
}
