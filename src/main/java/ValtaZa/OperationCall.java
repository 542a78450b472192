package ValtaZa;

/**
 * A call of an operation with its input, run through the settings that prepared it
 */
public class OperationCall implements CallHandle {
  private final ConnectionConfig config;
  private final Operation op;
  private final ProfileSettings input;

  public OperationCall(ConnectionConfig config, Operation op, ProfileSettings input) {
    this.config = config;
    this.op = op;
    this.input = input;
  }

  public void execute() throws HttpException {
    config.callOperationWithInput(op, input);
  }
}
