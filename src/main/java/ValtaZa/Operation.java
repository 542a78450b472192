package ValtaZa;

/**
 * Something a script calls by name: a SchemaOperation or a TextReader
 */
public interface Operation {
}
