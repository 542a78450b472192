/*
 * Holds one record as a header plus key, value and extra byte arrays, serialized as a single
 * struct. readFrom and writeTo must keep the same field order, with the extra bytes last.
 */
package ValtaZa;

class Record {
    public RecordHeader header;
    public byte[] keyBytes;
    public byte[] valueBytes;
    public byte[] extraBytes;
    
    /**
     * Starting every array at Defaults.EMPTY_BYTES means a fresh record never holds null arrays
     * when it is written.
     */
    public Record() {
        header = new RecordHeader();
        keyBytes = Defaults.EMPTY_BYTES;
        valueBytes = Defaults.EMPTY_BYTES;
        extraBytes = Defaults.EMPTY_BYTES;
    }
    
    public void readFrom(BinaryReader buffer) {
        buffer.beginStruct();
        header.readFrom(buffer);
        keyBytes = buffer.readBytes();
        valueBytes = buffer.readBytes();
        extraBytes = buffer.readBytes();
        buffer.endStruct();
    }
    
    public void writeTo(BinaryWriter buffer) {
        buffer.beginStruct();
        header.writeTo(buffer);
        buffer.writeBytes(keyBytes);
        buffer.writeBytes(valueBytes);
        buffer.writeLastBytes(extraBytes);
        buffer.endStruct();
    }
}
