/*
 * Declares an empty package-private class with no members or behavior.
 */
package ValtaZa;

class Adapter {
}
