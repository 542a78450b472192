package ValtaZa;

/**
 * The query an operation serves
 */
public interface QueryInfo {
  SqlQuery getRequest();
}
