package ValtaZa;

/**
 * A test of a connection that a connector hands in as the TestConnectionOp setting; it fails by throwing
 */
public interface TestOperation {
   void test(Context connection) throws Exception;
}
