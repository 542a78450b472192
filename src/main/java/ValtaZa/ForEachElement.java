/*
 * TYPE names foreach together with its rsb:, api: and arc: prefixed forms.
 */
package ValtaZa;

/**
 * rsb:foreach
 */
public class ForEachElement {
   static final ElementName TYPE = new ElementName("foreach", "rsb:foreach", "api:foreach", "arc:foreach");
}
