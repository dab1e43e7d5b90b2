/*
 * Defines no-op SAX callbacks: the current handler's onStartChild picks a handler that gets
 * onStartElement, characters and onEndElement for that element; the parent handler then gets
 * onEndChild.
 */
package belvidor.realtime.sdk.installfw.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Base class for XMLHandlers. XMLHandlers handle a node in an XML file and its child elements.
 */
public class AXMLHandler {

	public void onStartElement(String uri, String local_name, String qualified_name, Attributes attribs, XMLContext context) throws SAXParseException {}

	
	/**
	 * Default returns null, choosing no handler for the child.
	 */
	public AXMLHandler onStartChild(String uri, String local_name, String qualified_name, Attributes attribs, XMLContext context) throws SAXParseException {return null;}

	
	/**
	 * Called on the parent once the child's handler ends.
	 */
	public void onEndChild(String uri, String local_name, String qualified_name, XMLContext context) throws SAXParseException {}
	

	public void onEndElement(String uri, String local_name, String qualified_name, XMLContext context) throws SAXParseException {}


	public void onCharacters(char[] buffer, int start, int length, XMLContext context) throws SAXParseException {}
	
}
