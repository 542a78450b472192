/*
 * Represents an expression-tree node that joins two Element operands with an ArithmeticOperator.
 * evaluate checks that both operands are present and evaluable, evaluates left then right, and
 * passes the results to the static applyOperator. applyOperator returns NULL when either side is
 * NULL, concatenates strings for CONCAT or for PLUS on two strings, and otherwise computes a
 * double from the operands' string forms. getSymbol maps the operator back to its text symbol.
 */
package ValtaZa;

public final class BinaryExpression extends Element
{

    private final ArithmeticOperator operator;

    /**
     * Either operand may be null; isEvaluable then reports false and evaluate yields NULL.
     */
    private final Element left;

    private final Element right;

    
    public BinaryExpression(ArithmeticOperator operator, Element left, Element right)
    {
        super();
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public ArithmeticOperator getOperator()
    {
        return operator;
    }
    
    /**
     * Returns null for any operator not listed here.
     */
    public String getSymbol()
    {
        if (ArithmeticOperator.PLUS == this.operator)
        {
            return "+";
        }
        else if (ArithmeticOperator.MINUS == this.operator)
        {
            return "-";
        }
        else if (ArithmeticOperator.MULTIPLY == operator)
        {
            return "*";
        }
        else if (ArithmeticOperator.DIVIDE == operator)
        {
            return "/";
        }
        else if (ArithmeticOperator.MODULUS == operator)
        {
            return "%";
        }
        else if (ArithmeticOperator.CONCAT == operator)
        {
            return "||";
        }
        else if (ArithmeticOperator.BitwiseAND == operator)
        {
            return "&";
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean isEvaluable()
    {
        // Both operands must be present and evaluable; a missing one makes the whole expression
        // not evaluable.
        if(left!=null&&right!=null)
            return ( left.isEvaluable() && right.isEvaluable());
        else
            return false;
    }
    
    /**
     * Static, so callers can combine results that have already been evaluated without building a
     * BinaryExpression.
     */
    public static EvalResult applyOperator(ArithmeticOperator operator, EvalResult left, EvalResult right)
    {
        // Following SQL-92 semantics: If any argument is NULL, the result is NULL.
        if (left == null || ValueType.NULL == left.getType())
        {
            return EvalResult.nullValue();
        }
        if (right == null || ValueType.NULL == right.getType())
        {
            return EvalResult.nullValue();
        }

        // Both operands are turned into strings first; the numeric branch parses its numbers back
        // from these strings.
        String leftStr = left.asString((String)null);
        String rightStr = right.asString((String)null);
        
        // Concatenation.
        if (ArithmeticOperator.CONCAT == operator)
        {
            return new EvalResult(ValueType.STRING, leftStr + rightStr);
        }
        // If we have a PLUS operator and it is applied on two EvalResults with STRING type 
        // then it becomes a Concat operation
        else if (ArithmeticOperator.PLUS == operator 
                 && (left.getType() == ValueType.STRING 
                     && right.getType() == ValueType.STRING))
        {
            // Both sides must have STRING type: a STRING "1" plus a non-string operand takes the
            // numeric branch, where "1" is parsed as 1.0.
            return new EvalResult(ValueType.STRING, leftStr + rightStr);
        }
        else
        {
            // If parsing throws, the exception is swallowed and the operand stays 0.
            double leftNumber = 0;
            try 
            {
                leftNumber = ConfigUtil.parseDouble(leftStr, 0.0);
            }
            catch(Exception x)
            {
            }
            double rightNumber = 0;
            try 
            {
                rightNumber = ConfigUtil.parseDouble(rightStr, 0.0);
            }
            catch(Exception x)
            {
            }
            
            double result = 0;
            if (ArithmeticOperator.PLUS == operator)
            {
                result = leftNumber + rightNumber;
            }
            else if (ArithmeticOperator.MINUS == operator)
            {
                result = leftNumber - rightNumber;
            }
            else if (ArithmeticOperator.MODULUS == operator)
            {
                // This is Java's floating-point remainder, which takes the sign of the dividend:
                // -7 % 3 gives -1.0. A zero divisor gives NaN here rather than an exception,
                // unlike DIVIDE.
                result = leftNumber % rightNumber;
            }
            else if (ArithmeticOperator.MULTIPLY == operator)
            {
                result = leftNumber * rightNumber;
            }
            else if (ArithmeticOperator.DIVIDE == operator)
            {
                // Division by zero throws a RuntimeException with a localized message instead of
                // returning Infinity.
                if (rightNumber == 0)
                {
                    throw new RuntimeException(Messages.localize("Divide by zero."));
                }
    
                result = leftNumber / rightNumber;
            }
            else if (ArithmeticOperator.BitwiseAND == operator)
            {
                // Both operands are truncated to long before the AND: 6.9 & 3.2 becomes 6 & 3 = 2,
                // stored as 2.0.
                result = (long) leftNumber & (long) rightNumber;
            }
    
            // The numeric result is always boxed as a Double, so 2 + 3 gives 5.0.
            return new EvalResult(8, Double.valueOf(result), null);
        }
    }

    @Override
    public EvalResult evaluate()
    {
        if(isEvaluable())
        {
            return applyOperator(operator, left.evaluate(), right.evaluate());
        }
        else
        {
            // Following SQL-92 semantics: If any argument is NULL, the result is NULL.
            return EvalResult.nullValue();
        }
    }

    public Element getLeft()
    {
        return left;
    }

    public Element getRight()
    {
        return right;
    }

    @Override
    public Object clone()
    {
        // The clone shares the same operator and operand references; the operand elements
        // themselves are not copied.
        return new BinaryExpression(operator, left, right);
    }

    @Override
    protected void setGroup(Element group)
    {
    }
}
