package ValtaZa;

/**
 * A named record of a message
 */
public interface RecordData {
  String getName();
}
