package ValtaZa;

/** Cloneable base of item objects. */
public class ItemListBase implements Cloneable {
}
