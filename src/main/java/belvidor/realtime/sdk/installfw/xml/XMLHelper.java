package belvidor.realtime.sdk.installfw.xml;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;

/**
 * Helper class to handle XML parsing. It provides both a SAXParserFactory & a XMLReader as objects to
 * parse project files with.
 */
public class XMLHelper {

	/**
	 * Created once and shared by all parses; creation is guarded by the synchronized getter.
	 */
	private static SAXParserFactory parser_factory = null;

	
	/**
	 * Returns the shared {@link SAXParserFactory}, creating it on first use.
	 * 
	 * @return
	 * @throws InstallException
	 */
	public static synchronized SAXParserFactory getParserFactory() throws InstallException {
		if (parser_factory == null) {
			try {
				parser_factory = SAXParserFactory.newInstance();
			} catch (FactoryConfigurationError fce) {
				throw new InstallException(new Status(null, "Error occurred while retrieving XML parser factory.", 1, fce));
			}
			// Do not resolve external entities
			try {
				// External general and parameter entities and external DTDs are turned off, so
				// parsing does not load outside files through them.
				parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// Feature not supported by this parser; keep its defaults
			}
		}
		return parser_factory;
	}
	
	
	/**
	 * Returns a reader (which handles the parsing) derived from the parser
	 * 
	 * @return				XMLReader obtained from a SAXParserFactory
	 * @throws InstallException 
	 */
	public static XMLReader getXMLReader() throws InstallException {
		try {
			// A new parser and reader are made on every call, so readers are not shared between
			// nested parses.
			return getParserFactory().newSAXParser().getXMLReader();
		} 
		catch (Exception e) {
			throw new InstallException(new Status(null, "Error occurred while retrieving XML parser.", 1, e));
		}
	}
		
}
