package belvidor.realtime.sdk.installfw.xml;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.installfw.core.Location;
import belvidor.realtime.sdk.installfw.core.ProjectHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;

/**
 * Handle an import tag. Locate the target XML file and parse it.
 */
public class ImportXMLHandler extends ElementXMLHandler {

	/**
	 * Handle import tag. Location of file specified by the <i>file</i> attribute
	 */
	public void onStartElement(String uri, String local_name, String qualified_name, Attributes attribs, 
			XMLContext context) throws SAXParseException {
		// The import tag is first recorded as an ordinary component, so it shows up in the tree
		// even when the file is skipped.
		super.onStartElement(uri, local_name, qualified_name, attribs, context);

		String file = null;
		// Imports are optional unless the attribute says otherwise; a missing or unresolvable file
		// is then silently ignored.
		boolean optional = true;

		// Read attributes
		for (int i = 0; i < attribs.getLength(); i++) {
			String name = attribs.getQName(i);
			String value = attribs.getValue(i);
			
			// Store imported file
			if (name.equals("file")) {
				file = value;
			}
			
			// Optional value
			else if (name.equals("optional")) {
				// Any value other than "true", ignoring case, means false.
				optional = new Boolean(value);
			}			
		}
		
		// The path is resolved against the directory of the file that holds the import, not
		// against the project base directory.
		File project_file = new File(new Location(context.getLocator()).getFilename());
		File project_file_parent = new File(project_file.getParent());						
		File import_file = null;
		try {
			import_file = FileHelper.getInstance().resolveFile(project_file_parent, file);
		} catch (RuntimeException e) {
			if (optional)
				return;
			else
				throw e;
		}

		// File does not exist
		if (!import_file.exists()) {
			// A file that is not there is ignored only for optional imports; otherwise parsing
			// stops with the file's position.
			if (optional) return;
			throw new SAXParseException("Unable to locate file \"" + file + 
					"\" imported from \"" + project_file.getAbsolutePath() + "\"", context.getLocator());
		}

		// Parse imported file
		ProjectHelper.getInstance().parse(context.getProject(), import_file);
		
	}
	
}
