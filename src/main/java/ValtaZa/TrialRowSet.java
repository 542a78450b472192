/*
 * Wraps a row source and counts down a row limit on each next(). Once the limit is used up,
 * getObject replaces string values of non-key columns with a fixed placeholder, cut to the column
 * length.
 */
package ValtaZa;

class TrialRowSet extends RowSetWrapper {

  private int remainingRows;

  public TrialRowSet(ResultSetSource source, int limit) {
    super(source);
    this.remainingRows = limit;
  }

  @Override
  public boolean next() throws Exception {
    // The counter stops at 0, so every row from the limit onward is masked: with limit 2 only the
    // first row shows real values, and with limit 0 every row is masked.
    if (remainingRows > 0)
      remainingRows--;
    return super.next();
  }

  @Override
  public Object getObject(int colIdx) throws Exception {
    Object value = super.getObject(colIdx);
    if (remainingRows == 0 && value instanceof String) {
      ColumnMeta[] columns = super.getColumns();
      if (columns != null && colIdx < columns.length) {
        ColumnMeta column = columns[colIdx];
        if (!column.isPrimaryKey()) {
          value = "N/A-Trial Version";
          // A column of length 3 receives "N/A".
          if (column.getLength() < "N/A-Trial Version".length())
            value = "N/A-Trial Version".substring(0, column.getLength());
        }
      }
    }
    return value;
  }
}
