package ValtaZa;

import java.util.Hashtable;

/**
 * The inputs a script gets from a query: the column = 'value' terms of its WHERE and the named parameters.
 * With the flag set the inputs are optional for the script; without it the script requires them
 */
public class InputArgumentBuilder {
    private boolean optional;

    public InputArgumentBuilder(Context settings) {
    }

    public void setFlag(boolean optional) {
        this.optional = optional;
    }

    public Hashtable build(ParsedQuery query, QueryParameters parameters) {
        Hashtable inputs = new Hashtable();
        SqlStatement statement = query.getStatement();
        if (statement != null && statement.getCommand() instanceof SelectQuery) {
            addTerms(((SelectQuery) statement.getCommand()).getWhere(), inputs);
        }
        for (int i = 0; parameters != null && i < parameters.size(); i++) {
            if (parameters.get(i).isNamed() && parameters.get(i).getValue() != null) {
                inputs.put(ConfigUtil.trimChar(parameters.get(i).getName(), '@'), parameters.get(i).getValue());
            }
        }
        return inputs;
    }

    private static void addTerms(Condition condition, Hashtable inputs) {
        if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalOperator.And) {
            addTerms(((LogicalCondition) condition).getLeft(), inputs);
            addTerms(((LogicalCondition) condition).getRight(), inputs);
        } else if (condition instanceof Session && ((Session) condition).getOperator() == ComparisonOperator.EQUAL
                && ((Session) condition).getRight().isEvaluable()) {
            inputs.put(((Session) condition).getColumnName(), ((Session) condition).getRight().evaluate().asString(""));
        }
    }
}
