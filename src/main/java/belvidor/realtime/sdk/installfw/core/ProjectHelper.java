package belvidor.realtime.sdk.installfw.core;

import java.io.File;
import java.io.FileInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import belvidor.realtime.sdk.installfw.xml.AXMLHandler;
import belvidor.realtime.sdk.installfw.xml.DefaultXMLHandler;
import belvidor.realtime.sdk.installfw.xml.ElementXMLHandler;
import belvidor.realtime.sdk.installfw.xml.ImportXMLHandler;
import belvidor.realtime.sdk.installfw.xml.ProjectXMLHandler;
import belvidor.realtime.sdk.installfw.xml.RootHandler;
import belvidor.realtime.sdk.installfw.xml.XMLContext;
import belvidor.realtime.sdk.installfw.xml.XMLHelper;

///////////////////////////////////////////////////////////////////////////////
// CLASS HEADER
///////////////////////////////////////////////////////////////////////////////
/**
 * Handles the parsing of an install.force XML script.</p>
 */
public class ProjectHelper {
    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE STATIC INSTANCE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * A static instance of this class, used as part of the singleton pattern.
     */
    private static ProjectHelper project_helper = null;

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE INSTANCE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The handler responsible for initial parsing of the script file.
     */
    private AXMLHandler default_xml_handler = new DefaultXMLHandler();

    /**
     * The handler responsible for parsing script file project XML elements.
     */
    private AXMLHandler project_xml_handler = new ProjectXMLHandler();

    /**
     * The handler responsible for parsing script file import XML elements.
     */
    private AXMLHandler import_xml_handler = new ImportXMLHandler();

    /**
     * The handler responsible for parsing script file element XML elements.
     */
    private AXMLHandler element_xml_handler = new ElementXMLHandler();

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns a static instance of this class, in accordance to the singleton
     * design pattern.
     *
     * @return a static instance of this class, in accordance to the singleton
     * design pattern.
     */
    public static ProjectHelper getInstance() {
        // Lazy creation without synchronization; two threads calling at once can each build an
        // instance.
        if (project_helper == null) {
            // Every caller shares the handler instances, so handlers must not hold per-parse state
            // that cannot be shared.
            project_helper = new ProjectHelper();
        }
        // Returns the one shared instance after creation.
        return project_helper;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the handler responsible initial parsing of the script file.</p>
     *
     * @return the handler responsible initial parsing of the script file.
     */
    public AXMLHandler getDefaultXMLHandler() {
        // Shared handler used as the starting delegate of every RootHandler built by
        // parse(Project, File).
        return default_xml_handler;
    }

    /**
     * Returns the handler responsible for parsing script file project XML
     * elements.</p>
     *
     * @return the handler responsible for parsing script file project XML
     * elements.
     */
    public AXMLHandler getProjectXMLHandler() {
        // Shared handler instance.
        return project_xml_handler;
    }

    /**
     * Returns the handler responsible for parsing script file import XML
     * elements.</p>
     *
     * @return the handler responsible for parsing script file import XML
     * elements.
     */
    public AXMLHandler getImportXMLHandler() {
        // Shared handler instance.
        return import_xml_handler;
    }

    /**
     * Returns the handler responsible for parsing script file element XML
     * elements.</p>
     *
     * @return the handler responsible for parsing script file element XML
     * elements.
     */
    public AXMLHandler getElementXMLHandler() {
        // Shared handler instance.
        return element_xml_handler;
    }

    /**
     * Parses the XML that is represented by the specified file into the
     * specified project.</p>
     *
     * @param project project that will receive the parsed XML.
     * @param source the source XML file to parse.
     * @throws org.xml.sax.SAXParseException when an error occurs during the
     * parsing operation.
     */
    public void parse(Project project, File source)
            throws SAXParseException {
        // The context is stored as a project reference, so nested parses of imported files on the
        // same project reuse it and share its state.
        XMLContext context = (XMLContext) project.getReference("install.xml.context");
        // Only the first parse on a project creates the context.
        if (context == null) {
            // Creating and registering the context together makes later calls find it.
            context = new XMLContext(project);
            // Registered so later calls retrieve the same context.
            project.addReference("install.xml.context", context);
        }

        // A new RootHandler is created per file, while the XMLContext is shared across files.
        parse(project, source, new RootHandler(context, getDefaultXMLHandler()));
    }

    /**
     * Parses the XML that is represented by the specified source file into the
     * specified project.</p>
     *
     * @param project project that will receive the parsed XML.
     * @param source the source XML file to parse.
     * @param handler a root handler to use in starting the parse.
     * @throws org.xml.sax.SAXParseException when an error occurs during the
     * parsing operation.
     */
    public void parse(Project project, File source, RootHandler handler)
            throws SAXParseException {
        // get the current context from the handler that was passed in:
        XMLContext context = handler.getXMLContext();

        // set the current source file:
        context.setProjectFile(source);

        // save current location, so that it can be restored after this parse
        // operation is finished:
        Locator current_locator = context.getLocator();

        // try-with-resources closes the stream even when parsing fails.
        try (FileInputStream input_stream = new FileInputStream(source)) {
            // grab the parser from a helper method:
            XMLReader parser = XMLHelper.getXMLReader();

            // get an input source for the file that is to be parsed:
            InputSource input_source = new InputSource(input_stream);
            // The system ID lets the parser resolve relative entity and DTD paths against the
            // script file's location.
            input_source.setSystemId(source.getPath());

            // set the handlers to be completely delegated to the root handler;
            // the handler may consequently pass it on to another handler:
            parser.setContentHandler(handler);
            // One handler receives all four SAX callback types.
            parser.setDTDHandler(handler);
            // Entity resolution is also delegated to the handler.
            parser.setEntityResolver(handler);
            // Parse errors are also reported to the handler.
            parser.setErrorHandler(handler);

            // parse the file:
            parser.parse(input_source);

        } catch (Exception e) {
            // Every failure, including a missing file and the handler's own exceptions, is
            // rethrown as SAXParseException located at the context's current locator.
            throw new SAXParseException("Error occurred while parsing the "
                    + "script file \""
                    + source.getPath() + "\"",
                    context.getLocator(), e);
        } finally {

            // reset the current locator after parsing the file:
            if (current_locator != null) {
                // Restoring the caller's locator matters for nested imports, so errors after the
                // import report positions in the outer file. A null starting locator is not
                // restored, so the inner file's locator remains; the project file set above is
                // never restored at all.
                context.setLocator(current_locator);
            }
        }
    }
}
