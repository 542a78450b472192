/*
 * Extends SchemaWriter with callbacks that receive catalog metadata such as tables, columns,
 * procedures, functions, keys and binary chunks, mostly as names, positions and parallel arrays of
 * flags, sizes and values.
 */
package ValtaZa;

public interface MetadataWriter extends SchemaWriter {
  /**
   * The interface sets no rule tying count to the lengths of the parallel arrays; that agreement
   * lies between implementations and callers.
   */
  void writeTableInfo(String catalog, String schema, String table, int count, int[] types, boolean[] flags, int[] sizes, String[] names);

  void writeColumnDetails(String catalog, String schema, String table, String column, String type, boolean[] flags, String[] names, boolean[] options, int[] sizes, String[] values);

  /**
   * The index-entry, flag-set, constraint and foreign-key methods share one shape: a name, an int
   * index and a payload.
   */
  void writeIndexEntry(String name, int index, String value);

  void writeFlagSet(String name, int index, boolean[] flags);

  void writeConstraint(String name, int index, String value);

  void writeForeignKey(String name, int index, String value);

  void writeProcedureInfo(String name, int index, String catalog, String schema, String procedure, String column, String type, int size, String remarks, long length, String defaultValue, boolean[] flags);

  void writeBinaryChunk(String name, int index, byte[] data, int length, String type);

  void writeName(String name);

  void writeParameterList(String name, int index, String[] parameters, String catalog, String schema, String procedure, String type);

  void writeBlob(String name, int index, String catalog, String schema, String table, String column, String type, long length, byte[] data);

  void writeTypedName(String name, String type, int index);

  void writeFunctionInfo(String catalog, String schema, String function, String column, String type, String remarks, int size, String returnType, String[] parameters, String specificName, int kind);

  void writeSimpleInfo(String name, int index, String type, String value);
}
