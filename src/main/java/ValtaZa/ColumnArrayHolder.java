package ValtaZa;

public final class ColumnArrayHolder
  implements CloneableItem
{
  private TableReference table;
  private EvalResult[] columns;

  public ColumnArrayHolder(TableReference table, EvalResult[] columns)
  {
    this.table = table;
    this.columns = columns;
  }

  public TableReference getTable()
  {
    return this.table;
  }

  public EvalResult[] getColumns() {
    return this.columns;
  }

  @Override
  public Object clone() {
    EvalResult[] copy = new EvalResult[this.columns.length];
    for (int i = 0; i < copy.length; i++) {
      copy[i] = ((EvalResult)this.columns[i].clone());
    }
    return new ColumnArrayHolder(this.table, copy);
  }
}
