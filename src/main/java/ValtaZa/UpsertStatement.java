/*
 * DML statement with the UPSERT keyword; a clone is built as an empty instance and filled from
 * this statement through copyFrom.
 */
package ValtaZa;

public class UpsertStatement extends DmlStatement {
    public UpsertStatement(SqlContext command) {
        super(command);
        keyword = "UPSERT";
    }

    public UpsertStatement(SqlTokenizer query, SqlContext trx) throws Exception {
        super(query, trx);
        keyword = "UPSERT";
    }

    @Override
    public Object clone() {
        UpsertStatement o = new UpsertStatement(null);
        o.copyFrom(this);
        return o;
    }
}
