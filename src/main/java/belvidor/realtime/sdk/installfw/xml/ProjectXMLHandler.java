package belvidor.realtime.sdk.installfw.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.ProjectHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;

/**
 * Project handler parses the attributes under the project tag of the project file and sets the appropriate value to the project object.
 * Also, based on the tag name, the appropriate AXMLHandler object is returned either to handle an element or to handle an import tag.
 * 
 * During parsing a single <project> element is processed. This class's {@link ProjectXMLHandler#onStartElement} 
 * is run once for the project tag's attributes (name, group etc.), then the XMLHandler moves on 
 * to <import> or other elements, which are handled by their own handlers.
 */
public class ProjectXMLHandler extends AXMLHandler {

	
	/**
	 * Parse the project attributes of the project file and set the appropriate values to the project object.
	 * 
	 * @param qualified_name
	 * @param attribs
	 * @param context
	 * @throws SAXParseException
	 */
	public void onStartElement(String uri, String local_name, String qualified_name, Attributes attribs, 
			XMLContext context) throws SAXParseException {
		// Attributes not listed below are ignored without error.
		Project p = context.getProject();

		// Go through each attribute and set up the project accordingly.
		for (int i = 0; i < attribs.getLength(); i++) {
			String name = attribs.getQName(i);
			String value = attribs.getValue(i);
			
			// Names are matched with case, unlike the element names, which are compared without
			// it.
			if (name.equals("name"))
				p.setName(value);
			
			else if (name.equals("group"))
				p.setGroup(value);

			else if (name.equals("version"))
				p.setVersion(value);
			
			else if (name.equals("edition"))
				p.setEdition(value);
			
			else if (name.equals("minimum_previous_version"))
				p.setMinimumPreviousVersion(value);

		}
		// Set the projects basedir
        p.setBaseDir(FileHelper.getInstance().resolveFile(context.getProjectFile().getParentFile(), ""));

	}
	

	/**
	 * Dynamically determines the appropriate child XMLHandler to apply for the given tag identifier.
	 * 
	 * @throws SAXParseException
	 */
	public AXMLHandler onStartChild(String uri, String local_name, String qualified_name, Attributes attribs, 
			XMLContext context) throws SAXParseException {
		
		// Each top-level child is either an import or a generic element.
		if (qualified_name.equalsIgnoreCase("import")) {
			return ProjectHelper.getInstance().getImportXMLHandler();
		}
		return ProjectHelper.getInstance().getElementXMLHandler();
	}
	
}
