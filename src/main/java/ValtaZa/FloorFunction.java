/*
 * Script function FLOOR: rounds its single numeric argument down and formats it with NumberUtil,
 * so "2.7" gives 2 and "-2.1" gives -3.
 */
package ValtaZa;

public class FloorFunction extends BaseFunction implements ScriptFunction {

  @Override
  public String evaluate(String args[]) throws ConfigException {
    // Any argument count other than one throws.
    if (args.length != 1) {
      throw ErrorFactory.create("FLOOR", "You must set one parameter.", new Object[0]);
    }
    double value[] = new double[1];

    if (!NumberUtil.tryParse(args[0], value)) {
      NumberUtil.invalidNumber("FLOOR", args[0]);
    }
    double result = Math.floor(value[0]);

    return "" + NumberUtil.format(result);
  }
}
