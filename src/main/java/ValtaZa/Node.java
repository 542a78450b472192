/*
 * Holds one element of a compiled script as a tree node: the constructor records the element's
 * names, attributes, line and script, then asks the script context for a handler, which becomes
 * content. Children are kept in insertion order in a Vector. The parent link is fixed at
 * construction, and addChild neither sets nor checks it.
 */
package ValtaZa;

import java.util.Vector;

/**
 * An element of a compiled script; content is the handler of its keyword
 */
public class Node {
   public StringBuffer text = new StringBuffer();
   public Object content;
   public Vector attributes;
   public int lineNumber;
   /**
    * the script the node is in
    */
   public ScriptContext document;
   private Node parent;
   private Vector children = new Vector();
   private String namespaceUri;
   private String qualifiedName;
   private String localName;

   public Node(Node parent, String namespaceUri, String qualifiedName, String prefix, String localName, Vector attributes, Vector namespaces,
         int startPosition, int endPosition, ScriptContext context, int lineNumber) throws HttpException {
      this.parent = parent;
      this.namespaceUri = namespaceUri;
      this.qualifiedName = qualifiedName;
      this.localName = localName;
      this.attributes = attributes;
      this.lineNumber = lineNumber;
      this.document = context;
      // createHandler gets this node only after every field above is set, so the handler can read
      // them; if it throws HttpException, no node is built.
      this.content = context.createHandler(this);
   }

   public void addChild(Node child) {
      children.addElement(child);
   }

   public void removeChild(Node child) {
      children.removeElement(child);
   }

   public int getChildCount() {
      return children.size();
   }

   public Node getChild(int index) {
      return (Node) children.elementAt(index);
   }

   public Node getParent() {
      return parent;
   }

   /**
    * Returns the live Vector, so changes made through it change this node's children.
    */
   public Vector getChildren() {
      return children;
   }

   public String getLocalName() {
      return localName;
   }

   public String getQualifiedName() {
      return qualifiedName;
   }
}
