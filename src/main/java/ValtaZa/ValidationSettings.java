package ValtaZa;

/**
 * How a recorded HTTP test is checked beyond its options
 */
public class ValidationSettings {
}
