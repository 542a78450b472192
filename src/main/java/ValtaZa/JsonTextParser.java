/*
 * Parses the text given to setInput into a JsonNode held in value, using the AWS SDK's JSON core
 * parser; setInput must come before parse.
 */
package ValtaZa;

import software.amazon.awssdk.protocols.jsoncore.JsonNode;

/**
 * Reads a JSON text into a tree of nodes
 */
public class JsonTextParser {
  private boolean lenient;
  private String options;
  private String input;
  private JsonNode value;

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void setOptions(String options) {
    this.options = options;
  }

  public void setInput(String input) {
    this.input = input;
  }

  public void parse() {
    value = JsonNode.parser().parse(input);
  }
}
