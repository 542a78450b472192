/*
 * Output target interface for writing XML content: attributes, elements, comments, processing
 * instructions, text, names, doctype and entities, plus several methods that take binary and blob
 * data with labels and flags.
 */
package ValtaZa;

public interface XmlWriter extends OutputTarget {
    void writeAttribute(int index, String value);

    void writeElement(String name, int index, String value);

    void writeComment(int index, String value);

    void writeProcessing(int index, String value);

    void writeText(String value);

    void writeBinary(String label, byte[] data, boolean first);

    void writeBlob(String name, String label, byte[] data, boolean[] flags);

    void writeName(String name);

    void writeBlobNamed(String name, String label, byte[] data, boolean[] flags);

    void writeValue(String name, String label, byte[] data);

    void writeDoctype(String name);

    void writeEntity(String name);
}
