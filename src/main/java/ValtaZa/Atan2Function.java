/*
 * Evaluates a two-argument arc tangent. Both parameters are parsed as numbers, with the first
 * taken as y and the second as x, and the result of Math.atan2 is returned as text.
 */
package ValtaZa;

public class Atan2Function extends BaseFunction
	implements ScriptFunction {

	public Atan2Function() {
	}

	@Override
	public String evaluate(String parms[])
		throws HttpException {
		if (parms.length != 2) {
			throw ErrorFactory.create("ATN2",
					"Two parameters are required.", new Object[0]);
		}
		double a = 0.0D;
		double b = 0.0D;
		double values[] = new double[1];
		if (!NumberUtil.tryParse(parms[0], values))
			NumberUtil.invalidNumber("ATN2", parms[0]);
		a = values[0];
		if (!NumberUtil.tryParse(parms[1], values))
			NumberUtil.invalidNumber("ATN2", parms[1]);
		b = values[0];
		return "" + Math.atan2(a, b);
	}
}
