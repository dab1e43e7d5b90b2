package belvidor.realtime.sdk.installfw.xml;

import java.io.IOException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Root XML Handler class. An instance of this class is passed to {@link org.xml.sax.XMLReader#setContentHandler}. 
 * Each time {@link #startElement} event is generated, this delegates the event to the current {@link AXMLHandler}. 
 * This allows child AXMLHandlers to define their own SAX behaviour.
 */
public class RootHandler extends DefaultHandler {

	private XMLContext context = null;
	/**
	 * Keeps the handler of each open element's parent, so endElement can go back to it and notify
	 * it.
	 */
	private Stack xml_handlers = new Stack();
	private AXMLHandler current_xml_handler = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param xml_handler
	 */
	public RootHandler(XMLContext context, AXMLHandler xml_handler) {
		this.current_xml_handler = xml_handler;
		// The initial handler is pushed too, so that popping the root element's end leaves it on
		// the stack.
		xml_handlers.push(current_xml_handler);
		this.context = context;
	}


	public XMLContext getXMLContext() {
		return context;
	}

	  
    public AXMLHandler getCurrentXMLHandler() {
		return current_xml_handler;
    }
	
	  
	public InputSource resolveEntity (String public_id, String system_id) throws SAXException, IOException {
	    return super.resolveEntity(public_id, system_id);
	}
	
	
	/**
	 * Stores the document locator in the context so handlers can report element locations.
	 */
	public void setDocumentLocator(Locator locator) {
		context.setLocator(locator);
	}

	
	/**
	 * Switches to the handler chosen by the current handler for this element and lets it process the element.
	 * 
	 * @param local_name
	 * @param attribs
	 * @throws SAXException 
	 */
	public void startElement(String uri, String local_name, String qualified_name, Attributes attribs) throws SAXException {
        // Changing the xml handler based on the start Element
		AXMLHandler next_xml_handler = current_xml_handler.onStartChild(uri, local_name, qualified_name, attribs, context);
        // Saves the parent handler before switching; endElement pops it in reverse order.
        xml_handlers.push(current_xml_handler);
        // If onStartChild returns null, as the base class does, the next call throws a
        // NullPointerException.
        current_xml_handler = next_xml_handler;
        // Process the element of the node, based on the xml handler 
        current_xml_handler.onStartElement(uri, local_name, qualified_name, attribs, context);
    }

    public void endElement(String uri, String local_name, String qualified_name) throws SAXException {
    	// Process the end element of the node based on the xml handler
        current_xml_handler.onEndElement(uri, local_name, qualified_name, context);
        // re assign the current xml handler based on the previously added xml handler
        AXMLHandler prev_xml_handler = (AXMLHandler) xml_handlers.pop();
        // Ending a child hands control back to the handler that was current when the child
        // started.
        current_xml_handler = prev_xml_handler;
        // Process the child elemnet of the node
        if (current_xml_handler != null) {
        	current_xml_handler.onEndChild(uri, local_name, qualified_name, context);
        }
        
    }

    /**
     * Text goes to whichever handler owns the innermost open element, whitespace included.
     */
    public void characters(char[] buffer, int start, int length) throws SAXException {
        // Process the charater of the node
    	current_xml_handler.onCharacters(buffer, start, length, context);
    }

}
