package hob.tools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A named node of the settings tree: string attributes (key to value) and an ordered list of
 * child nodes. All methods are synchronized, as one tree may be shared by several threads.
 * <p>
 * Compact text form (bXML false): <code>name{|key=value}{&lt;child&gt;}</code>, e.g.
 * <code>Templates|Order=1,0,&lt;1|Name=Binary&lt;WCs&lt;0|L=*.bin&gt;&gt;&gt;</code>. A name, key
 * or value runs to the next unescaped '|', '&lt;', '&gt;' (or '=' after a key); the end of the
 * text closes all open nodes. On writing, '\', '|', '&lt;', '&gt;' and '=' are escaped as
 * backslash + char, CR and LF as \r and \n, and every other char outside ' '..'~' as \\uXXXX, so
 * the text is plain ASCII and any string reads back unchanged.
 * <p>
 * XML form (bXML true): <code>&lt;?xml ...?&gt;&lt;node name=".."&gt;&lt;attr key=".." value=".."/&gt;
 * &lt;node ...&gt;...&lt;/node&gt;&lt;/node&gt;</code>; the strings hold the same escapes as the
 * compact form, so control characters survive the XML parser.
 */
public class PNode {

  /** Output format: true writes the XML form, false the compact text form. */
  public boolean bXML;

  private String name = "";
  private PNode parent;
  private final Map<String, String> attrs = new LinkedHashMap<String, String>();
  private final ArrayList<PNode> children = new ArrayList<PNode>();

  public PNode() {}

  /** Creates an empty node with the given name, added to parent unless that is null. */
  public PNode(String name, PNode parent) {
    // A null name is stored as "".
    this.name = name == null ? "" : name;
    // addNode replaces a child of the same name that parent already has.
    if (parent != null)
      parent.addNode(this);
  }

  /**
   * Parses serialized text (compact or XML form, see above) into this node, which becomes the
   * text's root. Compact text is decoded with the default charset, as callers build it with
   * String.getBytes().
   */
  public PNode(byte[] text) {
    // Skips a UTF-8 byte order mark.
    int i = text.length > 2 && (text[0] & 0xFF) == 0xEF && (text[1] & 0xFF) == 0xBB ? 3 : 0; // BOM
    while (i < text.length && text[i] <= ' ')
      i++;
    if (i + 5 <= text.length && new String(text, i, 5).equals("<?xml")) {
      bXML = true;
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Rejecting a DOCTYPE means the parser reads no DTD or external entity.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The XML parser gets the original bytes, so it reads the encoding declaration itself.
        readXML(f.newDocumentBuilder().parse(new ByteArrayInputStream(text)).getDocumentElement());
      } catch (Exception e) {
        // Any parser failure becomes an IllegalArgumentException, with the cause kept.
        throw new IllegalArgumentException("PNode: bad XML - " + e.getMessage(), e);
      }
    } else
      parse(new String(text));
  }

  // ---- children -------------------------------------------------------------------------

  /** Returns the node at a backslash-separated path ("A\\B\\C"), creating missing nodes. */
  public synchronized PNode getNode(String path) {
    PNode n = this;
    int start = 0;
    while (true) {
      // Example: the path A\B gives child A, then its child B. An empty path or segment uses a
      // child named "".
      int end = path.indexOf('\\', start);
      String part = end < 0 ? path.substring(start) : path.substring(start, end);
      PNode c = n.getExistingChild(part);
      if (c == null)
        c = new PNode(part, n);
      n = c;
      if (end < 0)
        return n;
      start = end + 1;
    }
  }

  /** Returns the first child with the given name, or null. */
  public synchronized PNode getExistingChild(String name) {
    // Only the first match is found; parsed text may hold several children with the same name.
    for (PNode c : children)
      if (c.getName().equals(name))
        return c;
    return null;
  }

  /** Appends child, replacing an existing child of the same name. */
  public synchronized void addNode(PNode child) {
    // All children of that name are removed, and the new one goes to the end, so the order can
    // change.
    delNode(child.getName());
    add(child);
  }

  /**
   * Does not check names, so parsing keeps duplicate children.
   */
  private synchronized void add(PNode child) {
    children.add(child);
    child.setParent(this);
  }

  private synchronized void setParent(PNode p) { parent = p; }

  /** Removes the children with the given name. */
  public synchronized void delNode(String name) {
    // Runs backwards so that removals do not shift indices still to be visited.
    for (int i = children.size() - 1; i >= 0; i--)
      if (children.get(i).getName().equals(name))
        children.remove(i).setParent(null);
  }

  public synchronized PNode getParent() { return parent; }

  public synchronized String getName() { return name; }

  public synchronized void setName(String name) { this.name = name == null ? "" : name; }

  /** Enumerates the names (Strings) of the children. */
  public synchronized Enumeration enumNodes() {
    ArrayList<String> l = new ArrayList<String>();
    for (PNode c : children)
      l.add(c.getName());
    return Collections.enumeration(l);
  }

  // ---- attributes -----------------------------------------------------------------------

  public synchronized int readInt(String key, int def) {
    try {
      // An absent key (null) and a non-number both end up in the catch.
      return Integer.parseInt(attrs.get(key).trim());
    } catch (RuntimeException e) { // absent or not a number
      return def;
    }
  }

  public synchronized String readString(String key, String def) {
    String v = attrs.get(key);
    return v == null ? def : v;
  }

  /** Reads 1/0, true/false, yes/no, on/off (any case); anything else gives def. */
  public synchronized boolean readBool(String key, boolean def) {
    String v = attrs.get(key);
    if (v == null)
      return def;
    v = v.trim().toLowerCase();
    if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on"))
      return true;
    if (v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off"))
      return false;
    return def;
  }

  /** Stores v; a value equal to def is not stored (the key is removed). */
  public synchronized void writeInt(String key, int v, int def) {
    // Example: writeInt("X", 5, 5) removes X, so a read falls back to its own default.
    put(key, v == def ? null : String.valueOf(v));
  }

  /**
   * Stores v verbatim. null, "" or a value equal to def removes the key; with def null any
   * non-null v is stored.
   */
  public synchronized void writeString(String key, String v, String def) {
    // With def null, even "" is stored.
    put(key, v == null || (def != null && (v.length() == 0 || v.equals(def))) ? null : v);
  }

  public synchronized void writeBool(String key, boolean v, boolean def) {
    put(key, v == def ? null : v ? "1" : "0");
  }

  /** Reads bytes stored by writeArray (hex digits); null if absent or not hex. */
  public synchronized byte[] readArray(String key) {
    String v = attrs.get(key);
    // An odd length is rejected; "" gives an empty array.
    if (v == null || (v.length() & 1) != 0)
      return null;
    byte[] b = new byte[v.length() / 2];
    for (int i = 0; i < b.length; i++) {
      int hi = Character.digit(v.charAt(2 * i), 16), lo = Character.digit(v.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
        return null;
      b[i] = (byte) (hi << 4 | lo);
    }
    return b;
  }

  /**
   * Stores bytes as hex digits; null or a value equal to def removes the key. The last argument
   * is not used (only false is passed).
   */
  public synchronized void writeArray(String key, byte[] v, byte[] def, boolean flag) {
    if (v == null || java.util.Arrays.equals(v, def)) {
      put(key, null);
      return;
    }
    StringBuilder sb = new StringBuilder(v.length * 2);
    for (byte b : v)
      sb.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
    put(key, sb.toString());
  }

  /** Enumerates a snapshot of the attribute keys, so attributes may be deleted meanwhile. */
  public synchronized Enumeration enumAttrs() {
    // A copy, so deleting attributes during the enumeration does not disturb it.
    return Collections.enumeration(new ArrayList<String>(attrs.keySet()));
  }

  public synchronized void delAttr(String key) { attrs.remove(key); }

  /**
   * Not synchronized itself; every caller already holds the node's lock.
   */
  private void put(String key, String v) {
    if (v == null)
      attrs.remove(key);
    else
      attrs.put(key, v);
  }

  // ---- serializing ----------------------------------------------------------------------

  /** Returns the whole subtree in the compact text form. */
  public synchronized String encode() {
    StringBuilder sb = new StringBuilder();
    encode(sb);
    return sb.toString();
  }

  private synchronized void encode(StringBuilder sb) {
    esc(sb, name);
    for (Map.Entry<String, String> e : attrs.entrySet()) {
      // LinkedHashMap keeps insertion order, so attributes are written in the order they were
      // first set.
      esc(sb.append('|'), e.getKey());
      esc(sb.append('='), e.getValue());
    }
    // Each child's subtree is wrapped in '<' ... '>', at any depth.
    for (PNode c : children) {
      sb.append('<');
      c.encode(sb);
      sb.append('>');
    }
  }

  /** Returns the bytes to store: the XML form if bXML, else the compact text (ASCII). */
  synchronized byte[] toBytes() {
    // esc leaves only ASCII characters, so US_ASCII loses nothing.
    if (!bXML)
      return encode().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n");
    toXML(sb);
    return sb.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }

  private synchronized void toXML(StringBuilder sb) {
    xmlEsc(sb.append("<node name=\""), name).append("\">");
    for (Map.Entry<String, String> e : attrs.entrySet()) {
      xmlEsc(sb.append("<attr key=\""), e.getKey());
      xmlEsc(sb.append("\" value=\""), e.getValue()).append("\"/>");
    }
    for (PNode c : children)
      c.toXML(sb);
    sb.append("</node>");
  }

  private static StringBuilder xmlEsc(StringBuilder sb, String s) {
    StringBuilder t = new StringBuilder();
    esc(t, s);
    for (int i = 0; i < t.length(); i++) {
      char c = t.charAt(i);
      sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
          : String.valueOf(c));
    }
    return sb;
  }

  private void readXML(Element e) {
    // The XML parser has already resolved the entities; unesc then undoes esc.
    name = unesc(e.getAttribute("name"));
    NodeList l = e.getChildNodes();
    for (int i = 0; i < l.getLength(); i++) {
      // Text and whitespace between elements are skipped.
      if (l.item(i).getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element c = (Element) l.item(i);
      if (c.getTagName().equals("attr"))
        attrs.put(unesc(c.getAttribute("key")), unesc(c.getAttribute("value")));
      else if (c.getTagName().equals("node")) {
        PNode n = new PNode();
        n.readXML(c);
        // add keeps children with duplicate names, as in the compact form.
        add(n);
      }
    }
  }

  private static void esc(StringBuilder sb, String s) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '|' || c == '<' || c == '>' || c == '=')
        sb.append('\\').append(c);
      else if (c == '\n')
        sb.append("\\n");
      else if (c == '\r')
        sb.append("\\r");
      else if (c < ' ' || c > '~')
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
  }

  private static String unesc(String s) {
    int[] pos = { 0 };
    // With no stop characters, the whole string is read and unescaped.
    return token(s, pos, "");
  }

  /** Reads from s at pos[0] up to an unescaped char of stops (or the end), resolving escapes. */
  private static String token(String s, int[] pos, String stops) {
    StringBuilder sb = new StringBuilder();
    int i = pos[0];
    for (; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only unescaped stop characters end the token; escaped ones are consumed below.
      if (stops.indexOf(c) >= 0)
        break;
      // A backslash at the very end is kept as it is.
      if (c != '\\' || i + 1 >= s.length()) {
        sb.append(c);
        continue;
      }
      c = s.charAt(++i);
      if (c == 'n')
        sb.append('\n');
      else if (c == 'r')
        sb.append('\r');
      else if (c == 'u' && i + 4 < s.length() && hex4(s, i + 1) >= 0) {
        sb.append((char) hex4(s, i + 1));
        i += 4;
      } else
        sb.append(c);
    }
    // pos is left on the stop character, which the caller consumes.
    pos[0] = i;
    return sb.toString();
  }

  private static int hex4(String s, int i) {
    try {
      return Integer.parseInt(s.substring(i, i + 4), 16);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /** Parses the compact text form into this node. */
  private void parse(String s) {
    int[] pos = { 0 };
    // The root's name runs up to the first unescaped '|', '<' or '>'.
    name = token(s, pos, "|<>");
    PNode cur = this;
    while (pos[0] < s.length()) {
      char c = s.charAt(pos[0]++);
      if (c == '|') {
        String key = token(s, pos, "|<>=");
        // A key without '=' gets the value "".
        String val = "";
        if (pos[0] < s.length() && s.charAt(pos[0]) == '=') {
          pos[0]++;
          val = token(s, pos, "|<>");
        }
        // For a repeated key, the later value wins.
        cur.attrs.put(key, val);
      } else if (c == '<') {
        PNode n = new PNode();
        n.name = token(s, pos, "|<>");
        // add keeps duplicate names, so the parsed order and count of children stay as written.
        cur.add(n);
        cur = n;
      } else if (c == '>') {
        // An extra '>' at the root is ignored, and missing ones at the end close all open nodes.
        if (cur != this)
          cur = cur.parent;
      } else
        token(s, pos, "|<>"); // stray text after a closed node: skipped
    }
  }
}
