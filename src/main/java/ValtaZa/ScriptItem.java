package ValtaZa;

/**
 * The settings of an operation over the row of a running script; an output item is one the operation writes
 */
public class ScriptItem extends ProfileSettings {
  private boolean output;

  public ScriptItem(Row item) {
    super(item);
  }

  public Row getItem() {
    return item;
  }

  public void setOutput(boolean output) {
    this.output = output;
  }

  public boolean isOutput() {
    return output;
  }
}
