package ValtaZa;

import java.util.Hashtable;

/**
 * The result of a query as it is filled: its rows come from pages through the reader
 */
public interface ResultHandle extends ResultSetSource {
    void setProperties(ProfileSettings properties);

    void setAffectedRows(int affectedRows);

    void setParameters(QueryParameters parameters);

    void setReader(RecordReader reader);

    /**
     * "true" keeps a value that does not fit its column's type instead of failing
     */
    void setIgnoreTypeErrors(String ignore);

    void setOptions(Hashtable options);

    void load(Page page) throws HttpException;
}
