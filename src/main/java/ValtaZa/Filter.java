package ValtaZa;

/**
 * Which entries of a list are kept
 */
class Filter {
}
