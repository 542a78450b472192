package ValtaZa;

/**
 * A top-level entry of a schema map, with a name and a label
 */
public interface MapEntry
{
    String getName();

    String getLabel();
}
