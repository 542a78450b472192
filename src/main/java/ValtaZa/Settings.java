package ValtaZa;

/**
 * How the entries of a list are resolved
 */
class Settings {
}
