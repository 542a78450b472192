/*
 * Splits one column of a result row into separate values and serves them one at a time. The first
 * hasNext call loads the column's string, splits it on the owner's registered separator or a
 * comma, and wraps the pieces in an ArrayCursor. getValue then returns the current piece, whatever
 * alias is asked for.
 */
package ValtaZa;

class ValueIterator implements ValueSource {
  
  private ResultSetSource source;
  private int             column;
  private ValueIterator.ArrayCursor cursor;
  private boolean         loaded;

  public ValueIterator(ResultSetSource s, int column, Owner owner) {
    this.source = s;
    this.column = column;
    this.owner = owner;
  }
  
  @Override
  public void release(boolean full) throws Exception {
    // A full release forces the next hasNext to reread and resplit the column; a partial one only
    // rewinds the cursor to replay the same pieces.
    if (full) {
      loaded = false;
    }
    if (cursor != null) {
      cursor.reset();
    }
  }
  
  @Override
  public boolean hasNext() throws Exception {
    if (!loaded) {
      load();
    }
    return (cursor != null) && cursor.advance();
  }
  
  @Override
  public String getValue(String alias) throws Exception {
    if (cursor != null) {
      return cursor.valueFor(alias);
    }
    return null;
  }
  
  private Owner owner;
  
  @Override
  public boolean isOwnedBy(Owner owner) {
    return this.owner == owner;
  }
  
  private String separator() throws Exception {
    String sep = SeparatorRegistry.separatorFor(owner);
    if (ConfigUtil.isNullOrWhitespace(sep)) {
      sep = ",";
    }
    return sep;
  }
  
  private void load() throws Exception {
    loaded = true;
    String value = (String) source.getStringAt(column);
    String[] items = ConfigUtil.split(value, separator());
    cursor = new ArrayCursor(items);
  }
  
  static class ArrayCursor {
    private String[] items;
    private int      index;

    public ArrayCursor(String[] items) {
      // A null split result becomes one null item, so hasNext is true once and getValue returns
      // null.
      this.items = items == null ? new String[]{null} : items;
      index = -1;
    }
    
    public int size() {
      return items.length;
    }
    
    public boolean advance() {
      ++index;
      return index < size();
    }
    
    public void reset() {
      index = -1;
    }
    
    public String valueFor(String alias) {
      if (index < 0 || index >= size()) {
        return null;
      }
      return items[index];
    }    
  }
  
}
