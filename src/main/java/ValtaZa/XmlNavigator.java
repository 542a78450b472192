/*
 * Parses XML text into a DOM with load; select then walks a path to an element and keeps it as the
 * selection that the count, attribute and text getters read. load must come before select or
 * hasPath, and select must succeed before the getters are called. hasPath tests a path without
 * changing the selection. Every path starts at the document element.
 */
package ValtaZa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Walks an XML document by paths such as /a/b/[2]: a name step matches an element of that name
 * (a step without a prefix ignores the element's prefix), [n] is the n-th child element
 */
public class XmlNavigator {
  private Document document;
  private Element selected;

  /**
   * The owner argument is not kept.
   */
  public XmlNavigator(Object owner) {
  }

  public void load(String xml) throws ConfigException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Any document with a DOCTYPE is rejected, so DTDs and external entities are never
      // processed; such input ends as an "Invalid XML" error.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      throw ErrorFactory.error("Invalid XML: {0}", ConfigUtil.getMessage(e));
    }
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  public void select(String path) throws ConfigException {
    selected = find(path);
    if (selected == null) {
      throw ErrorFactory.error("The XPath {0} is not found.", path);
    }
  }

  private Element find(String path) {
    Element node = null;
    // Dropping the leading slash makes the first step match the root itself: in /a/b/[2], a must
    // be the root, b is its first child named b, and [2] is b's second child element.
    for (String step : path.substring(1).split("/")) {
      List<Element> candidates = node == null ? List.of(document.getDocumentElement()) : children(node);
      // Clearing node first means a step that matches nothing ends the walk with null.
      node = null;
      if (step.startsWith("[")) {
        // [n] counts from 1 among element children, so [2] selects index 1; an n beyond the count
        // gives no match.
        int index = Integer.parseInt(step.substring(1, step.length() - 1)) - 1;
        node = index < candidates.size() ? candidates.get(index) : null;
      } else {
        for (Element candidate : candidates) {
          String name = candidate.getNodeName();
          // A step without a colon also matches the local part after a prefix, so b matches x:b,
          // while the step x:b matches only x:b; a name without a colon gives indexOf -1 and is
          // compared whole.
          if (name.equals(step) || !step.contains(":") && name.substring(name.indexOf(':') + 1).equals(step)) {
            node = candidate;
            // The first match in document order wins.
            break;
          }
        }
      }
      if (node == null) {
        return null;
      }
    }
    return node;
  }

  /**
   * Only element nodes count, so whitespace text and comments never shift an [n] index or
   * getChildCount.
   */
  private static List<Element> children(Element parent) {
    List<Element> children = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        children.add((Element) nodes.item(i));
      }
    }
    return children;
  }

  public int getChildCount() {
    return children(selected).size();
  }

  public int getAttributeCount() {
    return selected.getAttributes().getLength();
  }

  public String getAttributeName(int index) {
    return selected.getAttributes().item(index).getNodeName();
  }

  public String getAttributeValue(int index) {
    return selected.getAttributes().item(index).getNodeValue();
  }

  public String getText() {
    // Text content includes all descendants' text, trimmed at both ends.
    return selected.getTextContent().trim();
  }
}
