package ValtaZa;

public class StringFunctionHandler extends ValueFunction
  implements ScriptFunction
{
  @Override
  public String evaluate(String value, String[] arguments)
    throws ConfigException
  {
    // Null or empty input returns "" without calling transform.
    if (StringUtil.isEmpty(value)) {
      return "";
    }

    return StringUtil.transform(value);
  }
}
