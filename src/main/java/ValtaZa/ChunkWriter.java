/*
 * Declares a sink for typed data chunks and labelled records, along with queries for its open
 * state and status.
 */
package ValtaZa;

public interface ChunkWriter {

  void writeChunkA(String chunkType, byte[] chunkData, int length, int processedLength);

  boolean isOpen();

  void writeChunkB(String chunkType, byte[] chunkData, int length, int processedLength);

  int getStatus();

  void writeRecord(int writeType, String value, String label);

}
