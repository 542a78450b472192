package ValtaZa;

/**
 * rsb:call
 */
public class CallElement {
   static final ElementName TYPE = new ElementName("call", "rsb:call", "api:call", "arc:call");
}
