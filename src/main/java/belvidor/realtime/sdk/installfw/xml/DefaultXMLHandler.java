package belvidor.realtime.sdk.installfw.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.installfw.core.ProjectHelper;

/**
 * The DefaultXMLHandler is the base class AXMLHandler for XML parsing. It currently bootstraps the
 * parsing by activating a {@link ProjectXMLHandler} when a <project> element is encountered. 
 */
public class DefaultXMLHandler extends AXMLHandler {

	
	/**
	 * Dynamically determines the appropriate child i.e. project XMLHandler to apply for the given tag 
	 * identifier. An exception is thrown for an unexpected element.
	 * 
	 * @param qualified_name The tag name of the next element to process
	 * @param context XMLContext to store information at runtime
	 * 
	 * @throws SAXParseException 		Unexpected element
	 */
	public AXMLHandler onStartChild(String uri, String local_name, String qualified_name, Attributes attribs,
			XMLContext context) throws SAXParseException {
		// Only a project element is accepted at the document root, compared without regard to
		// case.
		if (qualified_name.equalsIgnoreCase("project")) {
			return ProjectHelper.getInstance().getProjectXMLHandler();
		}

		// if the child is not a project, then throw an exception
		throw new SAXParseException("Unexpected element \""+ local_name + "\"", context.getLocator());
	}

}
