/*
 * Gathers a script's named inputs from a parsed query: the equality terms of a SELECT's WHERE, the
 * column/value pairs of a DmlStatement, and the SET pairs and WHERE terms read from UPDATE or
 * DELETE text, followed by the named parameters.
 */
package ValtaZa;

import java.util.Hashtable;

/**
 * The inputs a script gets from a query: the column = 'value' terms of its WHERE, the values an INSERT gives or an
 * UPDATE sets, and the named parameters.
 * With the flag set the inputs are optional for the script; without it the script requires them
 */
public class InputArgumentBuilder {
    private boolean optional;

    public InputArgumentBuilder(Context settings) {
    }

    public void setFlag(boolean optional) {
        this.optional = optional;
    }

    public Hashtable build(ParsedQuery query, QueryParameters parameters) throws ConfigException {
        Hashtable inputs = new Hashtable();
        SqlStatement statement = query.getStatement();
        if (statement != null && statement.getCommand() instanceof SelectQuery) {
            addTerms(((SelectQuery) statement.getCommand()).getWhere(), inputs);
        } else if (statement != null && statement.getCommand() instanceof DmlStatement) {
            DmlStatement insert = (DmlStatement) statement.getCommand();
            // Columns and values pair by position up to the shorter list; a quoted value loses its
            // outer quotes and its doubled quotes collapse, e.g. 'O''Brien' becomes O'Brien.
            for (int i = 0; i < insert.getColumns().size() && i < insert.getValues().size(); i++) {
                String value = insert.getValues().get(i);
                inputs.put(insert.getColumns().get(i), value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value);
            }
        } else if (statement != null && (statement.getUpdate() != null || statement.getDelete() != null)) {
            addChanges(new SqlTokenizer(statement.getText()), inputs);
        }
        // Only named parameters with a non-null value count; because they are put last, they
        // replace any same-named input taken from the statement.
        for (int i = 0; parameters != null && i < parameters.size(); i++) {
            if (parameters.get(i).isNamed() && parameters.get(i).getValue() != null) {
                inputs.put(ConfigUtil.trimChar(parameters.get(i).getName(), '@'), parameters.get(i).getValue());
            }
        }
        return inputs;
    }

    /**
     * the column = value pairs after SET, then the terms of the WHERE
     */
    private static void addChanges(SqlTokenizer tokens, Hashtable inputs) throws ConfigException {
        SqlToken t = tokens.next();
        // Skips to the first SET or WHERE token, so a DELETE goes straight to its WHERE.
        while (!t.isEnd() && !t.matches("SET") && !t.matches("WHERE")) {
            t = tokens.next();
        }
        // Each pass reads a column, expects =, and stores the next token's text; a comma continues
        // the list and anything else ends it.
        while (t.matches("SET") || t.matches(",")) {
            String column = tokens.next().text;
            tokens.expect("=");
            inputs.put(column, tokens.next().text);
            t = tokens.next();
        }
        if (t.matches("WHERE")) {
            addTerms(SelectQuery.readCondition(tokens), inputs);
        }
    }

    /**
     * Follows only AND chains and takes only column = evaluable-value terms; e.g. a = 1 AND (b = 2
     * OR c = 3) yields just a.
     */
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
