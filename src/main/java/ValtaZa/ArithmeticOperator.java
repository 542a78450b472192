package ValtaZa;

/**
 * The operators an arithmetic expression can use, in ordinal order.
 */
public enum ArithmeticOperator {
   CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND;
}
