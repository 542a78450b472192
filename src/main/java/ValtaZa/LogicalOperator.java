/*
 * The two ways a LogicalCondition combines its sides: And and Or.
 */
package ValtaZa;

public enum LogicalOperator
{
    And, Or
}
