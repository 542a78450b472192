package ValtaZa;

/**
 * Adds to the message of a change a table refuses; a connector hands one in as the TableCapabilityErrorCustomizer setting
 */
public interface TableCapabilityErrorCustomizer {
    String customize(Context settings, SqlStatement statement, StatementType type);
}
