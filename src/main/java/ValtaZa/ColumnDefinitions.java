package ValtaZa;

import java.util.ArrayList;

/**
 * The columns a CREATE TABLE or ALTER TABLE defines
 */
public class ColumnDefinitions<T> extends ArrayList<T> {
}
