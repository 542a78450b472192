package ValtaZa;

/**
 * EL function returning the sign of a number
 */
public class SignFunction extends BaseFunction implements ScriptFunction {

    /**
     * Returns the sign of a number
     *
     *
     * @param args The function arguments. Args[0] = the value arguments.
     * @return 0 if value = 0,  -1 if value < 0,  1 if value > 0,
     */
    @Override
	public String evaluate(String[] args) throws ConfigException {
      // Exactly one argument is accepted.
      if (args.length != 1)
        throw ErrorFactory.create("SIGN", "You must set one parameter.");

      double [] value = new double[1];
      if (!NumberUtil.tryParse(args[0], value)) {
        NumberUtil.invalidNumber("SIGN", args[0]);
      }

      // The value -0.0 equals 0 and yields "0". A NaN value fails both comparisons and yields "1".
      if (value[0] == 0)
        return "0";  
      else if ( 0 > value[0])
          return "-1";
      else
          return "1";
    }
}
