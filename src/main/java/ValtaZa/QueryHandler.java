/*
 * Runs a query for a connection configuration and feeds its output into the evaluation context.
 * execute takes either the profile's query text, parsed and bound by prepareQuery, or a prebuilt
 * query object from the configuration. It prepares and runs the query through the data access
 * delegate when there is one, then hands the cursor to fillResultSet. fillResultSet pushes one
 * schema row per column unless a rows@next token came in, then adds one RowItem per result row. It
 * reads the formatter and hasMoreRows that execute sets, so execute must run first.
 */
package ValtaZa;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the query from the profile settings or the configuration and adds
 * each result row to the evaluation context.
 */
final class QueryHandler implements ConfigHandler, CursorListener
{
  @Override
  public String getDefaultText()
  {
    return "";
  }

  @Override
  public void execute(final ConnectionConfig cc) throws HttpException
  {
    final ProfileSettings ps = cc.getPrimaryItem();
    // prepareQuery returns null for empty profile text, which selects the configuration branch
    // below.
    final ParsedQuery query = prepareQuery(cc, ps.getValue("query"));
    final String rowsToken = cc.getProperty("rows@next");
    // The formatter comes from the connection when it is a Context and is otherwise a new default
    // one; fillResultSet uses it for every non-string cell value.
    if (cc.getObject("connection") instanceof Context)
    {
      _session = ((Context) cc.getObject("connection")).getValueFormatter();
    }
    else
    {
      _session = ValueFormatter.DEFAULT.create();
    }
    
    QueryRequest hq;
    QueryParameters parameters = new QueryParameters();
    ParsedQuery boq = query;

    if (query == null)
    {
      // no query text in the profile: query, parameters and id
      // are taken from the configuration
      boq =(ParsedQuery)cc.getObject("query");
      if (boq == null)
      {
        // Nothing runs when neither the profile nor the configuration supplies a query.
        return;
      }
      parameters = (QueryParameters)cc.getObject("parameters");
      final String queryid = (String)cc.getObject("queryid");
      hq = new QueryRequest(boq, (boq.getStatement() == null ? 4 : 1), queryid );
      
      Hashtable contextprops = new Hashtable();
      hq.setContext(contextprops);

      // transfer all profile items to the new hash table
      for (final String k : ps.getKeys())
      {
        Object v;
        // A key with several values is stored as a String array of all of them, so two values "a"
        // and "b" give {"a","b"}; a single value is stored as a plain string.
        final int numvals = ps.getValueCount(k);
        if (numvals > 1)
        {
          final String[] mv = new String[numvals];

          for (int m = 0; m < numvals; m++)
          {
            mv[m] = ps.getIndexedValue(k, m);
          }
          v = mv;
        }
        else
        {
          v = ps.getValue(k);
        }
        contextprops.put(k, v);
      }
      
      //also push rows@next into the context hashtable
      if(rowsToken != null && rowsToken.length() > 0)
      {
    	  contextprops.put("rows@next",  new RowsToken(rowsToken));
          this.hasMoreRows = true;
      }
    }
    else
    {
      hq = new QueryRequest(query, (query.getStatement() == null ? 4 : 1));
    }

    final DataAccess dao = (DataAccess)cc.getObject("dataaccess");
    PreparedQuery prepared = null;
    ResultCursor results = null;
    try
    {
      // A non-null delegate does both the prepare and the execute in place of the data access
      // object.
      final DataAccess d = dao.getDelegate();
      if (d != null)
      {
        prepared = d.prepare(hq);
        results = d.execute(prepared, parameters,
            0);
      }
      else
      {
        prepared = dao.prepare(hq);
        results = dao.execute(prepared, parameters,
            0);
      }
      results.setListener(this);
      fillResultSet(cc, results);
    }
    catch (final Exception ex)
    {
      // Any failure in prepare, execute or row reading surfaces as the exception built by
      // ErrorFactory.wrap.
      throw ErrorFactory.wrap(ex);
    }
    finally
    {
      // Results close before the prepared query, and errors from either close are swallowed, so
      // they never replace the exception already leaving the try block.
      if (results != null)
      {
        try
        {
          results.close();
        }
        catch (final Exception e)
        {
        }
      }
      if (prepared != null)
      {
        try
        {
          prepared.close();
        }
        catch (final Exception e)
        {
        }
      }
    }
  }
  
  @Override
  public void handleEvent(final java.lang.Object eventObject)
  throws Exception
  {
  }

  public void fillResultSet(final ConnectionConfig cc, final ResultCursor results) throws Exception
  {
    final HashMap cols = new HashMap();
    final ColumnMeta[] md = results.getColumns();
    if (md == null)
    {
      return;
    }
    for (int i = 0; i < md.length; i++)
    {
      final ColumnMeta c = md[i];
      // Keys are the lowercased label, or the name when the label is null, and map to the column
      // index; label "ID" at index 0 gives "id" to 0.
      cols.put((c.getLabel() != null ? c.getLabel() : c.getName()).toLowerCase(), i);
    }
    
    //add rows@next to cols object 
    cols.put("rows@next", md.length);
    

    if (!hasMoreRows)
    {
      // column schema rows, skipped when continuing with a rows@next token
      for (int j = 0; j < md.length; j++)
      {
        final ColumnMeta col = md[j];
        // Each pass sets these input values for one column and push() emits them as a row flagged
        // by @isschema.
        cc.setInputValue("Ordinal", j + "");
        cc.setInputValue("@isschema", "true");
        cc.setInputValue("IsKey", col.isPrimaryKey() ? "true" : "false");
        cc.setInputValue("NumericScale", col.getScale() + "");
        cc.setInputValue("NumericPrecision", col.getPrecision() + "");
        cc.setInputValue("ColumnSize", col.getLength() + "");
        cc.setInputValue("DataTypeName",
            SqlTypeNames.getTypeName(col.getType()));
        cc.setInputValue("Description", col.getDescription());
        cc.setInputValue("IsAutoIncrement", col.isAutoIncrement() ? "true"
            : "false");
        cc.setInputValue("BaseCatalogName", col.getCatalogName());
        cc.setInputValue("BaseSchemaName", col.getSchemaName());
        cc.setInputValue("BaseTableName", col.getBaseTableName());
        cc.setInputValue("TableName", col.getTableName());
        cc.setInputValue("BaseColumnName", col.getName());
        cc.setInputValue("ColumnName", col.getLabel());
        cc.push();
      }
    }

    final EvalContext ce = ((RssOperations) cc)
    .getSession();
    boolean gotRowsToken = false; 
    Vector vals = null;
    while (results.next())
    {
      // setSize fills every slot with null so values can be set by index; the rows@next slot stays
      // null unless a token is placed.
      vals = new Vector(cols.size());
      vals.setSize(cols.size());
      for (int i = 0; i < md.length; i++)
      {

    	// String values are kept as read, and any other value goes through the formatter.
    	Object readValue = results.getValue(i, 12);

        if(!(readValue instanceof String)) { 
        	vals.set(i, _session.format(readValue));
        }else
        {
        	vals.set(i, (String) readValue);
        }
      }
      
      // Only the first row receives the token; gotRowsToken keeps it off every later row.
      if(!gotRowsToken && nextRowsToken != null)
      {
    	  //Add rows@next to vals object
    	  vals.set( ((Integer) cols.get("rows@next")).intValue(), nextRowsToken);
    	  gotRowsToken = true;
      }

      final TableRow r = new TableRow(
          false, cols, vals, null);
      ce.addItem(new RowItem(null, r));
    }
    
    //If we never added rows@next, include it now 
    if(!gotRowsToken && nextRowsToken != null && vals != null)
    {
  	  //Add rows@next to vals object
  	  vals.set( ((Integer) cols.get("rows@next")).intValue(), nextRowsToken);
    }
  }

  /**
   * Prepares a query for execution.
   *
   * @param cc
   *          The configuration
   */
  private static ParsedQuery prepareQuery(final ConnectionConfig cc,
      final String qtext) throws HttpException
  {
    if (ConfigUtil.isEmpty(qtext))
    {
      return null;
    }
    final ParsedQuery query = ParsedQuery.parse(qtext);
    // Parse errors stop the query only when no statement was produced.
    if (null == query.getStatement() && query.getErrors() != null)
    {
      throw ErrorFactory.error(ConfigUtil
          .formatErrors(query.getErrors()));
    }
    try
    {
      // Binds the configuration's parameters into the query, passing EvalResult.nullValue() as the
      // third argument.
      ConfigParser.bindParameters(query, (QueryParameters)cc
          .getObject("parameters"), EvalResult.nullValue());
    }
    catch (final Exception e)
    {
      throw ErrorFactory.wrap(e);
    }
    return query;
  }
  
  private String nextRowsToken;
  
  /**
   * Set by execute when a rows@next token arrives.
   */
  private boolean hasMoreRows = false;
  
  private ValueFormatter _session;
}
