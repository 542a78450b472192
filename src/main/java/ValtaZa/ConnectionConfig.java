/*
 * Each setting-name constant holds a string spelled exactly like its identifier, so the constant
 * can be passed directly as a property key. The methods fall into groups: reading properties and
 * items, storing named objects, pushing output, and calling other operations.
 */
package ValtaZa;

/**
 * What a script operation sees of the running script: its primary item (the inputs), the item it
 * writes and pushes, the secondary item (options), named objects, and the calls of other operations
 */
public interface ConnectionConfig {
  /**
   * names of connection settings
   */
  String SupportsMultipleSchemas = "SupportsMultipleSchemas";
  /**
   * Interface fields are implicitly public, static and final, so these are shared constants rather
   * than per-instance state.
   */
  String SupportsMultipleCatalogs = "SupportsMultipleCatalogs";
  String CaseSensitive = "CaseSensitive";
  String RequiresInputArgs = "RequiresInputArgs";
  String UseOAuth = "UseOAuth";
  String UseNewHttpApi = "UseNewHttpApi";
  String UseInputCatAndScheInProcedures = "UseInputCatAndScheInProcedures";
  String UseConnectionPooling = "UseConnectionPooling";
  String TestConnectionOp = "TestConnectionOp";
  String TableCapabilityErrorCustomizer = "TableCapabilityErrorCustomizer";
  String ReplicationSkipGetDeleted = "ReplicationSkipGetDeleted";
  String QuerySlicer = "QuerySlicer";
  String QueryFullMetadata = "QueryFullMetadata";
  String PageProviderFactory = "PageProviderFactory";
  String MaxCachePageCount = "MaxCachePageCount";
  String FlexibleSchema = "FlexibleSchema";
  String AffectedRowsTracker = "AffectedRowsTracker";
  String ADOOpsTableAliasAsPrefix = "ADOOpsTableAliasAsPrefix";
  String ADOOpsFullColumnNameForJoins = "ADOOpsFullColumnNameForJoins";
  String PagingMode = "PagingMode";

  ProfileSettings createItem();

  /**
   * Returns an array of items, so one call can yield several results.
   */
  ProfileSettings[] execute(String name, ProfileSettings inputItem) throws HttpException;

  ProfileSettings[] executeWithAux(String uri, ProfileSettings inputItem, ProfileSettings auxItem) throws HttpException;

  String getProperty(String propName) throws HttpException;

  /**
   * Reads one numbered value of a property that may hold several; getPropertyCount gives how many
   * there are.
   */
  String getIndexedProperty(String propName, int version) throws HttpException;

  int getPropertyCount(String propName) throws HttpException;

  ProfileSettings getPrimaryItem();

  /**
   * the first value of each name of the primary item
   */
  java.util.Hashtable<String, String> getValues();

  ProfileSettings getSecondaryItem();

  ProfileSettings getInputItem();

  /**
   * the current row of the running script
   */
  ProfileSettings getRow();

  void push() throws HttpException;

  void pushFeed(String title, String description) throws HttpException;

  void setInputValue(String name, String value) throws HttpException;

  /**
   * getObject, requireObject and setObject work on the same table of named objects; requireObject
   * differs in declaring HttpException.
   */
  Object getObject(String name);

  Object requireObject(String name) throws HttpException;

  void setObject(String name, Object value) throws HttpException;

  void callById(String item2Restype) throws HttpException;

  /**
   * The call variants differ only in what they pass: an Operation or an id string, an input item,
   * a ResultCallback, and one or two output items.
   */
  void callOperation(Operation op) throws HttpException;

  void callOperationWithInput(Operation op, ProfileSettings inputItem) throws HttpException;

  void callOperationWithCallback(Operation op, ProfileSettings inputItem, ResultCallback callback) throws HttpException;

  void callByIdWithInput(String item2Restype, ProfileSettings inputItem) throws HttpException;

  void callOperationWithOutput(Operation op, ProfileSettings inputItem, ResultCallback callback, ProfileSettings outputItem) throws HttpException;

  void callByIdWithOutputs(String opId, ProfileSettings inputItem, ResultCallback callback, ProfileSettings outputItem1,
      ProfileSettings outputItem2) throws HttpException;

  /**
   * Unlike the call methods, this returns a CallHandle instead of running the operation to
   * completion.
   */
  CallHandle createCall(Operation op, ProfileSettings input) throws HttpException;
}
