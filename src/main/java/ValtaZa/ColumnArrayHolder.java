/*
 * Pairs a schema with an array of evaluation results so the two travel together as one cloneable
 * item.
 */
package ValtaZa;

public final class ColumnArrayHolder
  implements CloneableItem
{
  private Schema table;
  private EvalResult[] columns;

  public ColumnArrayHolder(Schema table, EvalResult[] columns)
  {
    this.table = table;
    this.columns = columns;
  }

  public Schema getTable()
  {
    return this.table;
  }

  public EvalResult[] getColumns() {
    return this.columns;
  }

  @Override
  public Object clone() {
    // Copies deeply: each result is cloned into a new array, while both holders share the same
    // schema; every element must be non-null.
    EvalResult[] copy = new EvalResult[this.columns.length];
    for (int i = 0; i < copy.length; i++) {
      copy[i] = ((EvalResult)this.columns[i].clone());
    }
    return new ColumnArrayHolder(this.table, copy);
  }
}
