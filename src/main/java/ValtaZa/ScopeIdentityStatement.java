package ValtaZa;

import java.util.Vector;

/*
 * Builds the result of an identity lookup, using SCOPE_IDENTITY when the source resolves it.
 */
class ScopeIdentityStatement extends CreateStatementBase {
   /**
    * Set by initialize, which must run before run() for the identity path to be chosen.
    */
   private boolean useIdentity = false;

   @Override
   public void initialize() throws Exception {
      // Probes with an argument-less call whether the connection's function resolver resolves
      // SCOPE_IDENTITY.
      FunctionCall fc = new FunctionCall("SCOPE_IDENTITY", new NodeList<Element>());
      useIdentity = connection.getFunctionResolver().resolve(fc).isResolved();
   }

   @Override
   public ResultSetSource run() throws Exception {
      if (useIdentity) {
         IdentityQuery query = new IdentityQuery();
         query.setConnection(connection);
         query.setStatement(this.query);
         query.setMode(1);
         query.prepare();
         return query.getResult();
      }
      // Without SCOPE_IDENTITY, read the rows of a plain select through a reader.
      ResultSetSource results = new ResultBuilder(connection, null).withRows(new ColumnMeta[]{}, new Vector()).build();
      SourceOptions options = new SourceOptions(connection, null, new ColumnMeta[]{});
      // Tells the source not to resolve functions itself for this read.
      options.set(OptionKey.SourceResolvesFunctions, "Disable");
      ResultSetReader buffer = new ResultSetReader(connection, this.query.getText(), results);
      buffer.setBinding(new ColumnBinding(results.getColumns()));
      buffer.setOptions(options);
      buffer.setLazy(false);
      // The reader is opened here, before it is returned.
      buffer.open();
      return buffer;
   }
}
