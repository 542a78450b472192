package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpressionTest {
    static EvalResult s(String v) {
        return new EvalResult(ValueType.STRING, v);
    }

    static Element literal(EvalResult value) {
        return new Element() {
            public boolean isEvaluable() { return true; }
            public EvalResult evaluate() { return value; }
            // clone returns itself since the literal holds no state.
            public Object clone() { return this; }
            protected void setGroup(Element group) { }
        };
    }

    @Test
    void folding() {
        // PLUS on two strings concatenates.
        assertEquals("ab", new BinaryExpression(ArithmeticOperator.PLUS, literal(s("a")), literal(s("b"))).evaluate().getValue());
        EvalResult concat = BinaryExpression.applyOperator(ArithmeticOperator.CONCAT, s("1"), new EvalResult(8, 2.0, null));
        // CONCAT turns the double into "2.0", giving "12.0".
        assertEquals("12.0", concat.getValue());
        // A numeric string operand is converted, so the product is DOUBLE.
        EvalResult product = BinaryExpression.applyOperator(ArithmeticOperator.MULTIPLY, new EvalResult(8, 3.0, null), s("4"));
        assertEquals(ValueType.DOUBLE, product.getType());
        assertEquals(12.0, product.getValue());
        // 6 & 12 is 0110 & 1100 = 0100, returned as 4.0.
        assertEquals(4.0, BinaryExpression.applyOperator(ArithmeticOperator.BitwiseAND, s("6"), s("12")).getValue());
        // A null operand makes the whole result NULL, as does a missing left operand.
        assertEquals(ValueType.NULL, BinaryExpression.applyOperator(ArithmeticOperator.PLUS, s("1"), EvalResult.nullValue()).getType());
        assertEquals(ValueType.NULL, new BinaryExpression(ArithmeticOperator.MINUS, null, literal(s("1"))).evaluate().getType());
        RuntimeException zero = assertThrows(RuntimeException.class,
            () -> BinaryExpression.applyOperator(ArithmeticOperator.DIVIDE, s("1"), s("0")));
        assertEquals("Divide by zero.", zero.getMessage());
    }

    @Test
    void optionValue() {
        ConfigValue v = new ConfigValue();
        v.defaultText = "a";
        // Setting the current value equal to defaultText does not count as a change.
        v.setCurrentValue("a");
        assertEquals("a", v.getEffectiveValue());
        assertFalse(v.isChanged());
        v.setCurrentValue("b");
        assertTrue(v.isChanged());
        assertEquals("b", v.getEffectiveValue());
    }

    @Test
    void characterFilter() throws Exception {
        String text = "Order Id#2024-xyz";
        // Characters outside the class become "_", and {0,10} cuts the result to 10 characters.
        assertEquals("Order_Id_2", new CharRangeFilter("[a-zA-Z0-9_]{0,10}").filterChars(text));
        // A negated class works too; {,8} means at most 8.
        assertEquals("Order_Id", new CharRangeFilter("[^ #]{,8}").filterChars(text));
        assertEquals("Order_Id_2024_xyz", new CharRangeFilter("[a-zA-Z0-9_]").filterChars(text));
        // When "_" itself is outside the class, rejected characters are dropped rather than
        // replaced.
        assertEquals("OrderId2024xyz", new CharRangeFilter("[a-zA-Z0-9]").filterChars(text));
    }
}
