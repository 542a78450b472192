package ValtaZa;

/**
 * rsb:attr attr="name" value="template" in an rsb:set: sets the value on the current row
 */
public class AttrElement extends SetElement {
   static final ElementName TYPE = new ElementName("attr", "rsb:attr", "api:attr", "arc:attr");

   public AttrElement(Node node) throws ValidationException {
      super(node);
   }
}
