/*
 * Holds a token's index, text and split parts; index starts at -1.
 */
package ValtaZa;

class ParsedToken {
    public int index = -1;
    public String text = "";
    public String[] parts = new String[0];
}
