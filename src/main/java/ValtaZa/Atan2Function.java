package ValtaZa;

public class Atan2Function extends ArgumentFunction
	implements BuiltinFunction {

	public Atan2Function() {
	}

	@Override
	public String evaluate(String parms[])
		throws HttpException {
		if (parms.length != 2) {
			throw FunctionErrors.create("ATN2",
					"Two parameters are required.", new Object[0]);
		}
		double a = 0.0D;
		double b = 0.0D;
		double values[] = new double[1];
		if (!NumericArgs.parse(parms[0], values))
			NumericArgs.invalidNumber("ATN2", parms[0]);
		if (values[0] < 0.0D)
			NumericArgs.negativeNumber("ATN2", parms[0]);
		a = values[0];
		if (!NumericArgs.parse(parms[1], values))
			NumericArgs.invalidNumber("ATN2", parms[1]);
		if (values[0] < 0.0D)
			NumericArgs.negativeNumber("ATN2", parms[1]);
		b = values[0];
		return "" + Math.atan2(a, b);
	}
}
