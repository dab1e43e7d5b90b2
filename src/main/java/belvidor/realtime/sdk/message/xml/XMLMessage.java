/*
 * Wraps a dom4j document built by a per-instance DOMDocumentFactory and reads or writes it through
 * absolute, slash-separated paths. fromMsg parses bytes with a SAXReader whose NSHandler records
 * each element prefix in the factory's XPath namespace map. getField evaluates a path as XPath,
 * while setField walks the path segment by segment and creates missing elements and attributes.
 * Both first prepend the current element string when one is set, and both give unprefixed names
 * the default namespace prefix when one is set. fromMsg and toMsg both call validate, which checks
 * the document only after setValidationSchema has installed a validator and while the
 * is_validating system property allows it.
 */
package belvidor.realtime.sdk.message.xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXValidator;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageInvalidFieldName;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageUnableToConstruct;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageUnableToExtract;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.IUpdatableMessage;
import belvidor.realtime.sdk.util.StringBufferOutputStream;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Represents a XML message.
 */
@Deprecated
public class XMLMessage implements IMessage, IUpdatableMessage {

    /**
     * Fragment prepended verbatim to every path given to getField and setField until cleared; for
     * example, "/a" followed by "/b" resolves to "/a/b".
     */
    private String current_element;
    /**
     * When set, unprefixed names receive this prefix: createQName binds them to its URI from the
     * factory map, and getField rewrites paths through insertDefaultNamespaceIntoXPath.
     */
    private String default_ns_prefix;
    private Document msg;
    /**
     * Each message has its own factory, so namespace maps stored on it are not seen by other
     * messages.
     */
    private DocumentFactory factory = new DOMDocumentFactory();
    /**
     * Null until setValidationSchema or setValidationReader runs; validate skips checking while it
     * is null.
     */
    private SAXValidator validator;

    /**
     * Starts with no root; the first setField creates the root from its path.
     */
    public XMLMessage() {
	msg = factory.createDocument();
    }

    public XMLMessage(String rootname) throws XXMLMessageInitializationFailed {
	this((Map) null, rootname, null);
    }

    /**
     * The prefix is bound to uri and also made the default, so unprefixed names in later setField
     * and getField calls fall into that namespace.
     */
    public XMLMessage(String prefix, String uri,
									  String rootname)
	throws XXMLMessageInitializationFailed {

	this(createDefaultNamespaceMap(prefix,uri),rootname,prefix);
    }

    public XMLMessage(Map namespaces, String rootname)
	throws XXMLMessageInitializationFailed {

	this(namespaces,rootname,null);
    }

    /**
     * setNamespaces runs before setRoot so that a prefixed root name can be resolved; an unbound
     * prefix is rethrown as XXMLMessageInitializationFailed.
     */
    XMLMessage(Map namespaces, String rootname, String default_ns_prefix)
	throws XXMLMessageInitializationFailed {


        msg = factory.createDocument();
	setNamespaces(namespaces, default_ns_prefix);

	try {
	    setRoot (rootname);
	}
	catch (XNamespaceNotBound xnnb) {
	    throw new XXMLMessageInitializationFailed(xnnb);
	}
    }

    public void clearCurrentElement() {
	this.current_element = null;
    }

    public int fromMsg(byte[] data) throws XXMLMessageUnableToExtract {

	try {
	    Map				map;
	    SAXReader		saxr;

	    // Reuses the factory's namespace map, or installs an empty one, so the prefixes NSHandler
	    // collects while parsing are the ones later paths resolve against.
	    if ( ( map = factory.getXPathNamespaceURIs() ) == null ) {
		map = new HashMap();
		factory.setXPathNamespaceURIs(map);
	    }

	    saxr		= new SAXReader();
	    NSHandler nsh	= new NSHandler(map);

	    saxr.setDefaultHandler(nsh);
	    // Because the parse uses the DOM factory, the resulting document is DOM-backed, which is
	    // what lets getDocument cast it to org.w3c.dom.Document.
	    saxr.setDocumentFactory(factory);

	    // external entities are never resolved from incoming data
	    saxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    saxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	    ByteArrayInputStream		bais = new ByteArrayInputStream(data);

	    // msg is replaced before validation runs, so after a validation failure it still holds the
	    // newly parsed content.
	    msg = saxr.read(bais);
	}
	catch (DocumentException de) {
	    throw new XXMLMessageUnableToExtract(    new XMLMessageUnableToExtract(
											  new AContext[] { new ExceptionContext(de) },	(Object[]) null));
	}
	catch (SAXException se) {
	    throw new XXMLMessageUnableToExtract(    new XMLMessageUnableToExtract(
											  new AContext[] { new ExceptionContext(se) },	(Object[]) null));
	}

	try {
	    validate();
	}
	catch (Exception e) {
	    throw new XXMLMessageUnableToExtract(
						new XMLMessageUnableToExtract(new AContext[] { new ExceptionContext(e) }, (Object[]) null));
	}

	// Reports every input byte as consumed.
	return data.length;
    }

    public org.w3c.dom.Document getDocument() {

	return (org.w3c.dom.Document)msg;
    }

    public void setCurrentElement(String path) {

	this.current_element = path;
    }

    /**
     * Example: with current element "/r" and default prefix "d", "/x" becomes "/r/x" and then
     * "/d:r/d:x". The method returns the text of the first matching node, or null when nothing
     * matches.
     */
    public String getField(String path) throws XXMLMessageUnableToExtract {

	if (this.current_element != null) {

	    path = this.current_element + path;
	}

	if (this.default_ns_prefix != null) {

	    path = insertDefaultNamespaceIntoXPath(path);
	}

	Node		node;

	try {
	    XPath xpath = factory.createXPath(path);

	    node = xpath.selectSingleNode(msg.getRootElement());
	}
	catch (InvalidXPathException ixp) {
		ixp.printStackTrace();

	    throw new XXMLMessageUnableToExtract(
								new XMLMessageUnableToExtract(
												new AContext[] { new ExceptionContext(ixp) }, (Object[]) null));
	}

	String result = null;

	if (node != null) {

	    result = node.getText();
	}

	return result;
    }

    public String getMessageType()  throws belvidor.realtime.sdk.util.XBelvidor
    {
		// Always returns null; message types are not tracked, and setMessageType ignores its
		// argument.
		return null;
    }

    public void setField(String xpath, String value) throws XXMLMessageUnableToConstruct {

		Element root = msg.getRootElement();

		if (this.current_element != null) {

			xpath = this.current_element + xpath;
		}

		// "/a/b" splits to ["", "a", "b"], so parts[1] is the root name. A path with no "/" or
		// naming only the root gives fewer than 3 parts.
		String parts[] = xpath.split(XPATH_SEP);

		if (parts.length < 3) {

			throw new XXMLMessageUnableToConstruct(
				new XMLMessageInvalidFieldName(null, new String[] { xpath, "absolute XPaths are required, e.g. '/level0/level1/level2'." }));
		}

		// On an empty document the first segment becomes the root. Otherwise it must equal the
		// existing root's QName, so "/other/x" on a message rooted at "r" is rejected.
		if (root == null) {

			setRoot(parts[1]);
		}
		else {

			QName qn_root = msg.getRootElement().getQName();
			QName qn_elem = createQName(parts[1]);

			if ( ! qn_root.equals(qn_elem) ) {

				throw new XXMLMessageUnableToConstruct(
					new XMLMessageInvalidFieldName(null, new String[] {
						xpath,
						"cannot redefine root element; current root is '" + qn_root.getQualifiedName() + "'" }
					)
				);
			}
		}

		// Recursion starts at index 1, the root segment, with the root as the current element.
		setField(parts, 1, value, msg.getRootElement());
    }

    /**
     * Replaces the factory's whole namespace map with this one binding, so prefixes bound earlier
     * no longer resolve.
     */
    public void setDefaultNamespace(String prefix, String uri) {

	this.default_ns_prefix = prefix;
	Map ns_map = new HashMap(1);

	ns_map.put(prefix, uri);
	setNamespaces(ns_map, prefix);
    }

    /**
     * Returns only entries with a non-null value: text of elements that have no child elements,
     * and attribute values. Elements with children map to null and are left out, and order follows
     * HashMap iteration. Repeated siblings appear with positions, such as "/r/x[1]" and "/r/x[2]".
     */
    public List<String> getFieldnames() {

	Element	root			= msg.getRootElement();
	Iterator	i		= null;

	if (root == null) {

	    return new ArrayList(1);
	}

	HashMap fieldmap		= new HashMap();
	HashMap repeatmap		= new HashMap();
	ArrayList path			= new ArrayList();

	path.add(XPATH_SEP+root.getQualifiedName());
	setFields(root, path, fieldmap, repeatmap);
	repeatmap = null;

	i = fieldmap.keySet().iterator();

	List l = new ArrayList(fieldmap.size());

	while (i.hasNext()) {

	    Object		o = i.next();

	    if (fieldmap.get(o) != null) {

		l.add(o.toString());
	    }
	}

	return l;
    }

    public void setMessageType(String type) throws belvidor.realtime.sdk.util.XBelvidor
    {
    }

    /**
     * Passes a null default prefix, so any default namespace set earlier is cleared; a null or
     * empty map leaves the factory map as it was.
     */
    public void setNamespaces(Map namespaces) {

	setNamespaces(namespaces,null);
    }

    public void setValidationSchema(String schema_uri) throws XXMLMessageValidationInitFailed {

	try {

	    javax.xml.parsers.SAXParserFactory	factory = javax.xml.parsers.SAXParserFactory.newInstance();

	    factory.setValidating(true);
	    factory.setNamespaceAware(true);

	    javax.xml.parsers.SAXParser parser = factory.newSAXParser();

	    // JAXP properties that make the parser validate against the W3C XML Schema at schema_uri.
	    parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

	    parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", schema_uri);
	    parser.getXMLReader().setErrorHandler(XMLMessageErrorHandler.getInstance());

	    setValidationReader(parser.getXMLReader());
	}
	catch (Exception e) {

	    // On any failure the exception is wrapped, and the previously installed validator stays in
	    // place, since setValidationReader is never reached.
	    throw new XXMLMessageValidationInitFailed(e);
	}
    }

    public byte[] toMsg() throws XXMLMessageUnableToConstruct {

	// Serialization happens before validation, so a validation failure discards the text already
	// built.
	String		msg = this.toString(false);

	try {

	    this.validate();
	}
	catch (Exception e) {

	    throw new XXMLMessageUnableToConstruct(
		new XMLMessageUnableToConstruct(new AContext[] { new ExceptionContext(e) }, (Object[]) null));
	}

	// toString gives one char per byte of the UTF-8 output, so ISO-8859-1 turns them back into
	// those bytes.
	return msg.getBytes(Charset.forName("ISO-8859-1"));
    }

    public String toString(boolean formatted) {

	StringBufferOutputStream	out = new StringBufferOutputStream();
	OutputFormat				format;

	if (formatted) {

	    format = OutputFormat.createPrettyPrint();
	}
	else {

	    format = OutputFormat.createCompactFormat();
	    format.setLineSeparator("");
	}

	try {
	    XMLWriter writer = new XMLWriter(out, format);

	    writer.write(msg);
	    writer.close();
	}
	catch (Exception e) {

	    // Wrapped in the unchecked XSoftwareFailure because toString declares no checked
	    // exceptions.
	    throw new XSoftwareFailure(e);
	}

	return out.toString();
    }

    public String toString() {

	return this.toString(true);
    }

    protected Element createElement(Branch parent, String name) throws XNamespaceNotBound {

	return this.createElement(parent, this.createQName(name));
    }

    protected Element createElement(Branch parent, QName qname) {

	Element element = factory.createElement(qname);

	parent.add(element);

	return element;
    }

    void setValidationReader(XMLReader reader) {

	validator = new SAXValidator(reader);
    }

    /**
     * Each part already begins with "/", so plain concatenation forms the path; ["/r", "/x"] gives
     * "/r/x".
     */
    private String buildXPath(ArrayList parts) {

	StringBuffer	buf = new StringBuffer();

	for (int i=0;i<parts.size();i++) {

	    buf.append(parts.get(i));
	}

	return buf.toString();
    }

    /**
     * A name like "p:n" has p looked up in the factory's namespace map, and an unbound p throws
     * XNamespaceNotBound. A plain name takes the default prefix and its URI when one is set, and
     * otherwise gets no namespace.
     */
    private QName createQName(String qualified_name) throws XNamespaceNotBound {

	QName qname;

	if (qualified_name.indexOf(NS_SEP) != -1) {

	    String		parts[] = qualified_name.split(NS_SEP);
	    Object		uri = null;

	    if (factory.getXPathNamespaceURIs() != null) {

		uri = factory.getXPathNamespaceURIs().get(parts[0]);
	    }

	    if (uri == null) {

		throw new XNamespaceNotBound(parts[0]);
	    }

	    qname = factory.createQName(parts[1], parts[0], uri.toString());
	}
	else {

	    if (default_ns_prefix != null) {

		qname = factory.createQName(qualified_name, default_ns_prefix, factory.getXPathNamespaceURIs().get(default_ns_prefix).toString());
	    }
	    else {

		qname = factory.createQName(qualified_name);
	    }
	}

	return qname;
    }

    private String insertDefaultNamespaceIntoXPath(String xpath) {

	String parts[] = xpath.split(XPATH_SEP);

	StringBuffer buf = new StringBuffer(xpath.length() + (default_ns_prefix.length() + 1) * (parts.length - 1));

	for (int i = 1; i < parts.length; i++) {

	    String		name = parts[i];

	    buf.append(XPATH_SEP);

	    if (name.indexOf(NS_SEP) == -1) {

		if (name.startsWith(ATTRIB_MARKER)) {

		    buf.append(ATTRIB_MARKER);
		    name = name.substring(1);
		}

		buf.append(default_ns_prefix);
		buf.append(NS_SEP);
	    }

	    buf.append(name);
	}

	return buf.toString();
    }

    private void rewriteFirstRepeat(String xpath, HashMap fieldmap, HashMap repeatmap) {

	Object		value = fieldmap.remove(xpath);
	String		newpath = xpath + "[1]";

	fieldmap.put(newpath, value);

	// Matching keys are collected first because removing and putting entries while iterating the
	// key set would make the iterator throw ConcurrentModificationException.
	ArrayList		subtree_paths = new ArrayList();
	Iterator		paths = fieldmap.keySet().iterator();

	while (paths.hasNext()) {

	    String		subpath = paths.next().toString();

	    if (subpath.startsWith(xpath + XPATH_SEP)) {

		subtree_paths.add(subpath);
	    }
	}

	paths = subtree_paths.iterator();

	while (paths.hasNext()) {

	    String		subpath = paths.next().toString();

	    value = fieldmap.remove(subpath);
	    subpath = newpath + subpath.substring(xpath.length());

	    fieldmap.put(subpath, value);
	}

	repeatmap.put(xpath, null);
    }

    /**
     * path is the split path, idx is the position of el's own segment, and path[idx+1] is the next
     * step to reach or create. Example: for "/a/b[2]/c" with one existing b, at idx 1 step "b[2]"
     * finds length 1 and index 2 = length+1, so a second b is created. At idx 2, "c" is the last
     * step, so a new c receives the text.
     */
    private void setField(String path[], int idx, String value, Element el) throws XXMLMessageUnableToConstruct {

	QName		node_name = null;
	int node_idx = 1;
	boolean is_attr = false;
	// A step takes one of three forms, "name[n]", "@name" or a plain name, and a plain name counts
	// as position 1.
	Matcher m = ELEM_SELECTOR.matcher(path[idx + 1]);

	if (m.matches()) {

	    node_name = createQName(m.group(1));
	    node_idx = Integer.parseInt(m.group(2));
	}
	else if ( ! path[idx + 1].startsWith(ATTRIB_MARKER)) {

	    node_name = createQName(path[idx + 1]);
	}
	else {

	    node_name = createQName(path[idx + 1].substring(1));
	    is_attr = true;
	}

	List children = el.elements(node_name);
	int length = children.size();

	// At the last step, a position at most one past the existing count is allowed: one past
	// appends a new node, and any lower position updates the existing node there.
	if (idx == path.length - 2) {

	    if (node_idx > length + 1) {

		throw new XXMLMessageUnableToConstruct(
					 new XMLMessageInvalidFieldName(null, new String[] { rebuildXPath(path), "XPath selector '[" + node_idx + "]' is greater than <available branches>+1." }));
	    }
	    else if (length == 0 || node_idx == length + 1) {

		if (is_attr) {

		    el.addAttribute(node_name, value);
		}
		else {

		    el = createElement(el, node_name);
		    el.addText(value);
		}
	    }
	    else { // length > 0 and node_idx <= length

		if (is_attr) {

		    ((Element)children.get(node_idx - 1)).addAttribute(node_name.getName().substring(1), value);
		}
		else {

		    ((Element)children.get(node_idx - 1)).setText(value);
		}
	    }
	}
	else {

	    // With at most one match, the existing element is reused, or a new one is created when
	    // none exist or "[2]" asks for a second.
	    if (length == 0 || length == 1) {

		if (node_idx > length + 1) {

		    throw new XXMLMessageUnableToConstruct(
					     new XMLMessageInvalidFieldName(null, new String[] { rebuildXPath(path), "XPath selector '[" + node_idx + "]' requires an instance that does not exist." }));
		}
		else if (length == 0 || node_idx == length + 1) {

		    el = createElement(el, node_name);
		}
		else { // length == 1

		    el = (Element)children.get(0);
		}
	    }
	    else if (length > 1) {

		// With several matches, a "[n]" selector is required; at most one element is added to
		// reach position n, so n may exceed the count by one at most.
		if ( ! m.matches()) {

		    throw new XXMLMessageUnableToConstruct(
					     new XMLMessageInvalidFieldName(null, new String[] { rebuildXPath(path), "XPath selector required to disambiguate multiple branches." }));
		}

		if (el.elements(node_name).size() <  node_idx) {

		    createElement(el, node_name);
		    children = el.elements(node_name);
		    length = children.size();
		}

		if (node_idx > length) {

		    throw new XXMLMessageUnableToConstruct(
					     new XMLMessageInvalidFieldName(null, new String[] { rebuildXPath(path), "XPath selector exceeds '" + length + "' available branches." }));
		}

		el = (Element)children.get(node_idx - 1);
	    }

	    setField(path, idx + 1, value, el);
	}
    }

    private void setFields(Element el, ArrayList path, HashMap fieldmap, HashMap repeatmap) {

	String xpath = buildXPath(path);

	// A path already present in fieldmap, or in repeatmap after the first repeat, marks el as a
	// later same-named sibling. Example: the third x under r finds "/r/x" in repeatmap, sees
	// "/r/x[2]" already taken, and becomes "/r/x[3]".
	if (fieldmap.containsKey(xpath) || repeatmap.containsKey(xpath)) {

	    if (fieldmap.containsKey(xpath)) {

		rewriteFirstRepeat(xpath, fieldmap, repeatmap);
	    }

	    // find next element with name xpath,... <xpath>[2] etc...

	    String			newpath = null;
	    int i = 2;

	    while (true) {

		newpath = xpath + "[" + i + "]";

		if ( ! fieldmap.containsKey(newpath)) {

		    xpath = newpath;
		    fieldmap.put(xpath, null);

		    String parts[] = xpath.split(XPATH_SEP);

		    // Swapping the last segment for its indexed form makes this sibling's descendants get
		    // paths under "/r/x[3]" rather than "/r/x".
		    path.remove(path.size() - 1);
		    path.add(XPATH_SEP + parts[parts.length - 1]);

		    break;
		}

		i++;
	    }
	}
	else {

	    fieldmap.put(xpath, null);
	}

	Iterator i = el.attributeIterator();

	while (i.hasNext()) {

	    Attribute	attr = (Attribute)i.next();

	    fieldmap.put(xpath + XPATH_SEP + ATTRIB_MARKER + attr.getQualifiedName(), attr.getText());
	}

	if (el.elements().size() == 0) {

	    String		text = el.getText();

	    if (text != null) {

		fieldmap.put(xpath, text);
	    }
	}

	i = el.elementIterator();

	while (i.hasNext()) {

	    Element		child = (Element)i.next();

	    path.add(XPATH_SEP+child.getQualifiedName());
	    setFields(child, path, fieldmap, repeatmap);
	    path.remove(path.size() - 1);
	}
    }

    /**
     * The map is installed only when it is non-empty, and it replaces the previous map; the
     * default prefix is overwritten in every case, including with null.
     */
    private void setNamespaces(Map namespaces, String default_ns_prefix) {

	if (namespaces != null && namespaces.size()> 0) {

	    factory.setXPathNamespaceURIs(namespaces);
	}

	this.default_ns_prefix = default_ns_prefix;
    }

    private void setRoot(String rootname) throws XNamespaceNotBound {

	// The root name goes through createQName, so it can be namespaced, and an unbound prefix
	// throws XNamespaceNotBound.
	Element root = createElement(msg, rootname);

	msg.setRootElement(root);
    }

    private void validate() throws Exception {

	// The property defaults to true, so an installed validator runs unless the property turns it
	// off.
	final boolean is_validating = SystemProperties.getAsBoolean("belvidor.realtime.sdk.message.xml.is_validating", true);

	if (is_validating && validator != null) {

	    validator.validate(msg);
	}
    }

    private static final Pattern ELEM_SELECTOR = Pattern.compile("([^\\[]+)\\[(\\d+)\\]");
    private static final String NS_SEP = ":";
    private static final String ATTRIB_MARKER = "@";
    private static final String XPATH_SEP = "/";

    private static Map createDefaultNamespaceMap(String prefix,
												 String uri) {

        Map map = new HashMap(1);

	map.put(prefix, uri);

	return map;
    }

    /**
     * Joins the parts with "/", and the leading empty part restores the initial "/", so ["", "a",
     * "b[2]"] gives "/a/b[2]".
     */
    private static String rebuildXPath(String path[]) {

	StringBuffer		buf = new StringBuffer();

	for (int i = 0; i < path.length; i++) {

	    if (i > 0)  {

		buf.append(XPATH_SEP);
	    }

	    buf.append(path[i]);
	}

	return buf.toString();
    }

    /**
     * Installed as the SAXReader's default handler in fromMsg; onStart runs for each element as it
     * is parsed and copies the element's prefix and namespace URI into the shared map. Attribute
     * prefixes are not recorded.
     */
    class NSHandler implements ElementHandler {

	Map			map;
	/**
	 * Tracks the prefixes already taken during this parse, separately from map, so a binding left
	 * in map by an earlier parse or by setNamespaces is overwritten by this document's first use
	 * of that prefix.
	 */
	Map			seen = new HashMap();

	NSHandler(Map map) {

	    this.map = map;
	}

	public void onEnd(ElementPath path) {

	    // do nothing...
	}

	public void onStart(ElementPath path) {

	    Element el = path.getCurrent();

	    // The first URI seen for a prefix in this document is kept, and later bindings of the same
	    // prefix in it are ignored.
	    if ( ! this.seen.containsKey(el.getNamespacePrefix())) {

		this.seen.put(el.getNamespacePrefix(), el.getNamespaceURI());
		this.map.put(el.getNamespacePrefix(), el.getNamespaceURI());
	    }
	}
    }
}
