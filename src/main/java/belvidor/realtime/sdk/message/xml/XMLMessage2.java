package belvidor.realtime.sdk.message.xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Entity;
import org.dom4j.QName;
import org.dom4j.Text;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageInvalidFieldName;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageUnableToConstruct;
import belvidor.realtime.sdk.eventrecorder.events.XMLMessageUnableToExtract;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Represents a XML message, addressed by absolute paths such as "/level0/level1[2]/level2" or
 * "/level0/level1/@attribute".
 * <p>
 * Unlike XMLMessage, every instance has its own document factory, so no state is shared between
 * messages, and fields are read by walking the path through the document rather than through an
 * XPath engine. Names are not namespace qualified; a name with a prefix is rejected.
 */
public class XMLMessage2 implements IMessage {

    private DocumentFactory factory = new DocumentFactory();
    private Document msg;

    public XMLMessage2() {
	msg = factory.createDocument();
    }

    public XMLMessage2(String rootname) throws XXMLMessageInitializationFailed {
	msg = factory.createDocument();

	try {
	    msg.setRootElement(factory.createElement(createQName(rootname)));
	}
	catch (XNamespaceNotBound xnnb) {
	    throw new XXMLMessageInitializationFailed(xnnb);
	}
    }

    public int fromMsg(byte[] data) throws XXMLMessageUnableToExtract {

	try {
	    SAXReader saxr = new SAXReader();

	    // Parsing through the message's own factory builds read-in nodes from the same source as
	    // the nodes setField creates.
	    saxr.setDocumentFactory(factory);

	    // external entities are never resolved from incoming data
	    saxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    saxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	    // msg is replaced only when the parse succeeds.
	    msg = saxr.read(new ByteArrayInputStream(data));
	}
	catch (DocumentException de) {
	    // The parse cause goes both into the event record and onto the thrown exception.
	    throw new XXMLMessageUnableToExtract(new XMLMessageUnableToExtract(
						new AContext[] { new ExceptionContext(de) }, (Object[]) null), de);
	}
	catch (SAXException se) {
	    throw new XXMLMessageUnableToExtract(new XMLMessageUnableToExtract(
						new AContext[] { new ExceptionContext(se) }, (Object[]) null), se);
	}

	// The whole array counts as consumed.
	return data.length;
    }

    /**
     * Returns the text of the element, or the value of the attribute, that the path names; null
     * when the document holds no such node. A step without a selector takes the first element of
     * that name.
     */
    public String getField(String path) throws XXMLMessageUnableToExtract {

	// A path that is not absolute, or is only slashes such as "/", gives null and reads as a
	// missing field.
	String parts[] = splitPath(path);
	// An empty message has no root, so every read returns null.
	Element el = msg.getRootElement();

	if (parts == null || el == null) {
	    return null;
	}

	// parts[0] is the empty string before the leading slash, so the root step is parts[1].
	Step root = new Step(parts[1]);

	// The root cannot be an attribute or take a selector other than [1]; "/a[2]" returns null.
	if (root.is_attr || root.index != 1 || !el.getName().equals(root.name)) {
	    return null;
	}

	for (int i = 2; i < parts.length; i++) {

	    Step step = new Step(parts[i]);

	    if (step.is_attr) {
		// An attribute can only be the last step.
		return (i == parts.length - 1) ? el.attributeValue(step.name) : null;
	    }

	    // elements(name) lists only direct children of that name, in document order, so "b[2]" is
	    // the second b under the current element.
	    List children = el.elements(step.name);

	    if (step.index < 1 || step.index > children.size()) {
		return null;
	    }

	    el = (Element) children.get(step.index - 1);
	}

	// Only this element's own text is returned, not the text of its child elements.
	return el.getText();
    }

    /**
     * Sets the text of the element, or the value of the attribute, that the path names, creating
     * the elements on the way that do not exist yet; a selector may address an existing element
     * or the one just past the last. A null value leaves the element without text (or removes the
     * attribute). The first path set on an empty message creates the root.
     */
    public void setField(String path, String value) throws XXMLMessageUnableToConstruct {

	String parts[] = splitPath(path);

	if (parts == null) {
	    throw new XXMLMessageUnableToConstruct(new XMLMessageInvalidFieldName(null,
		new String[] { path, "absolute XPaths are required, e.g. '/level0/level1/level2'." }));
	}

	Step root_step = new Step(parts[1]);
	Element el = msg.getRootElement();

	if (root_step.is_attr) {
	    throw invalidPath(path, "the root must be an element.");
	}

	// The first set on an empty message fixes the root name. Every later path must start with that
	// name.
	if (el == null) {
	    // createQName may throw XNamespaceNotBound, which passes through because it extends
	    // XXMLMessageUnableToConstruct.
	    el = factory.createElement(createQName(root_step.name));
	    msg.setRootElement(el);
	}
	else if (!el.getName().equals(root_step.name)) {
	    throw invalidPath(path, "cannot redefine root element; current root is '" + el.getQualifiedName() + "'");
	}

	for (int i = 2; i < parts.length; i++) {

	    Step step = new Step(parts[i]);

	    if (step.is_attr) {

		if (i != parts.length - 1) {
		    throw invalidPath(path, "an attribute can only be the last step.");
		}

		el.addAttribute(createQName(step.name), value);
		return;
	    }

	    List children = el.elements(step.name);

	    // One past the end is allowed: "b[3]" under two b children appends a third, while "b[4]"
	    // is rejected. Elements created for earlier steps stay in place when a later step is
	    // rejected.
	    if (step.index < 1 || step.index > children.size() + 1) {
		throw invalidPath(path, "XPath selector '[" + step.index + "]' is outside 1..<available branches>+1.");
	    }

	    if (step.index == children.size() + 1) {
		Element child = factory.createElement(createQName(step.name));
		el.add(child);
		el = child;
	    }
	    else {
		el = (Element) children.get(step.index - 1);
	    }
	}

	if (value != null) {
	    el.setText(value);
	}
	else {
	    // Only text, CDATA and entity nodes go. Child elements and attributes stay.
	    el.content().removeIf(node -> node instanceof Text || node instanceof CDATA || node instanceof Entity);
	}
    }

    public byte[] toMsg() throws XXMLMessageUnableToConstruct {

	try {
	    // The bytes are UTF-8.
	    return write(false).getBytes(StandardCharsets.UTF_8);
	}
	catch (XSoftwareFailure e) {
	    throw new XXMLMessageUnableToConstruct(new XMLMessageUnableToConstruct(
						new AContext[] { new ExceptionContext(e.getCause()) }, (Object[]) null), e.getCause());
	}
    }

    public String toString() {

	// A write failure surfaces here as the unchecked XSoftwareFailure.
	return write(true);
    }

    private String write(boolean formatted) {

	OutputFormat format;

	if (formatted) {
	    format = OutputFormat.createPrettyPrint();
	}
	else {
	    format = OutputFormat.createCompactFormat();
	    // Compact output with no line separator yields a single line.
	    format.setLineSeparator("");
	}

	StringWriter out = new StringWriter();

	try {
	    XMLWriter writer = new XMLWriter(out, format);

	    writer.write(msg);
	    writer.close();
	}
	catch (Exception e) {
	    throw new XSoftwareFailure(e);
	}

	return out.toString();
    }

    private QName createQName(String name) throws XNamespaceNotBound {

	// Any colon counts as a prefix separator; ":a" reports the empty prefix.
	int sep = name.indexOf(NS_SEP);

	// No namespace is bound in an XMLMessage2, so any prefix is unbound.
	if (sep != -1) {
	    throw new XNamespaceNotBound(name.substring(0, sep));
	}

	return factory.createQName(name);
    }

    /**
     * "/a/b" splits to ["", "a", "b"]; null for a path that is not absolute.
     */
    private static String[] splitPath(String path) {

	if (path == null || !path.startsWith(XPATH_SEP)) {
	    return null;
	}

	String parts[] = path.split(XPATH_SEP);

	return parts.length < 2 ? null : parts;
    }

    private static XXMLMessageUnableToConstruct invalidPath(String path, String reason) {

	return new XXMLMessageUnableToConstruct(new XMLMessageInvalidFieldName(null, new String[] { path, reason }));
    }

    /**
     * One step of a path: "name", "name[n]" (n counting from 1) or "@name".
     */
    private static final class Step {

	final String name;
	final int index;
	final boolean is_attr;

	Step(String text) {

	    Matcher m = ELEM_SELECTOR.matcher(text);

	    if (m.matches()) {
		name = m.group(1);
		// A selector too large for an int makes parseInt throw NumberFormatException. The pattern
		// admits digits only, so index is never negative.
		index = Integer.parseInt(m.group(2));
		is_attr = false;
	    }
	    else if (text.startsWith(ATTRIB_MARKER)) {
		name = text.substring(1);
		// Plain names take index 1, so "b" and "b[1]" address the same element.
		index = 1;
		is_attr = true;
	    }
	    else {
		name = text;
		index = 1;
		is_attr = false;
	    }
	}
    }

    private static final Pattern ELEM_SELECTOR = Pattern.compile("([^\\[]+)\\[(\\d+)\\]");
    private static final String NS_SEP = ":";
    private static final String ATTRIB_MARKER = "@";
    private static final String XPATH_SEP = "/";
}
