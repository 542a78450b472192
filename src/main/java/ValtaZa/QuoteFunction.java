/*
 * Wraps its first argument in quote characters and doubles each inner occurrence of the closing
 * quote; the second argument picks the quote and defaults to square brackets.
 */
package ValtaZa;

/**
 * EL function to quote a string
 */
public class QuoteFunction extends BaseFunction implements ScriptFunction {

  public QuoteFunction() {
  }

  /**
   * Quote a string using the given quote character
   */
  @Override
  public String evaluate(String[] args) throws ConfigException {
    if (args.length < 1)
      throw ErrorFactory.create(ConfigUtil.nameOf( this ), "At least one parameter is required.");   
    // More than two arguments is an error; a null, empty or over-128-character first argument
    // returns null instead.
    if (args.length > 2)
      throw ErrorFactory.create(ConfigUtil.nameOf( this ), "You must set two parameters."); 
    else if (args[0] == null || args[0].length() == 0 || args[0].length() > 128)
       return null;

    String arg = args[0];

    char quote;
    if (args.length > 1 && args[1] != null && args[1].length() > 0)
      quote = args[1].charAt(0);
    else
      quote = ']';
    
    if (quote == '[')
      quote = ']';
    
    StringBuffer sb = new StringBuffer();
    // Brackets open with '[' and close with ']', and only ']' is doubled, so "a]b" gives "[a]]b]".
    if (quote == ']') {
      sb.append('[');
    } else {
      sb.append(quote);
    }

    for (int i = 0; i < arg.length(); i ++) {
      char ch = arg.charAt(i);
      if (ch == quote) {
        sb.append(ch).append(ch);
      } else {
        sb.append(ch);
      }
    }
    sb.append(quote);

    return sb.toString();
  }
}
