package ValtaZa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An operation by name; each call gets a new instance of the class registered under it
 */
public class OperationRef {
  /**
   * the operations scripts call, by name
   */
  public static final Map<String, Class<? extends Operation>> OPERATIONS = new LinkedHashMap<>();

  static {
    OPERATIONS.put("delimitedRows", DelimitedDataReader.class);
    OPERATIONS.put("delimitedColumns", TableMetadataGenerator.class);
    OPERATIONS.put("query", QueryHandler.class);
  }

  private final String name;

  public OperationRef(EvalContext session, String scriptPath, String name) {
    this.name = name;
  }

  public Operation create() throws HttpException {
    for (Map.Entry<String, Class<? extends Operation>> e : OPERATIONS.entrySet()) {
      if (e.getKey().equalsIgnoreCase(name)) {
        try {
          return e.getValue().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
          throw new HttpException("rsb:call", ConfigUtil.getMessage(ex));
        }
      }
    }
    throw new HttpException("rsb:call", "Unknown operation " + name + ".");
  }
}
