/*
 * Declares one accessor for a long offset.
 */
package ValtaZa;

interface OffsetSource {

    long getOffset();
}
