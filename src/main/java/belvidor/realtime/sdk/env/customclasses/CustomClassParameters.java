package belvidor.realtime.sdk.env.customclasses;

import org.apache.xerces.parsers.DOMParser;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Parses the XML string in which parameters for custom classes are
 * stored and provides access to those parameters.
 */
public class CustomClassParameters
{
    /**
     * Maps each parameter element name to its text value; a repeated element name keeps the last
     * value.
     */
    Hashtable parameters = null; // hashtable with <nvp> for fast access

    /**
     * Constructs a new instance of this class and parses the XML
     * string containing the parameters.
     *
     * <br>
     * @param xml_str XML string containing the parameters and parameter
     *        values.
     * @exception XBelvidor An exception occurred while parsing the XML
     *            string.
     */
    public CustomClassParameters(String xml_str)
    throws XBelvidor
    {
        init(xml_str);
    }

    /**
     * Public, so it can be called again to reparse; the table is replaced first, which means a
     * failed parse leaves only the entries added before the error.
     */
    public void init(String xml_str)
    throws XBelvidor
    {
        parameters = new Hashtable();
        // Null, empty or whitespace-only input gives an empty parameter set instead of a parse
        // error.
        if ((xml_str == null) || (xml_str.trim().length() == 0))
        {
            return; // there are no parameters
        }
        try
        {
            DOMParser parser = new DOMParser();
            // do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            NodeList nodes;
            try
            {
                // The parameters are the children of the document's first child. Expected layout:
                // <params><a>1</a><b/></params> gives a="1" and b="".
                parser.parse(new InputSource(new StringReader(xml_str)));

                // get list of parameters and values
                nodes = parser.getDocument().getFirstChild().getChildNodes();
            } 
            catch(Exception e)
            {
                // Parse failures, including a document with no root, become
                // XCustomClassParametersException so callers see a custom-class error.
                XCustomClassParametersException ex =
                    new XCustomClassParametersException(
			"XML parse error: " + e.getMessage());
		ex.initCause(e);
		throw ex;
            }

            for (int n = 0; n < nodes.getLength(); n++)
            {
                Node tmp_node = nodes.item(n);

                // ignore white space nodes
                if (tmp_node.getNodeType() != Node.TEXT_NODE)
                {
                    NodeList child_nodes = tmp_node.getChildNodes();

                    // get the parameter value
                    String value = "";
                    int child_nodes_len = child_nodes.getLength();
                    if (child_nodes_len > 0)
                    {
                        Node child_node = child_nodes.item(0);

                        // An element may contain at most one text node. Nested elements, or text
                        // split by a comment, are rejected.
                        if ((child_nodes_len != 1) ||
                                (child_node.getNodeType() != Node.TEXT_NODE))
                        {
                            // invalid data element
                            throw
                                new XCustomClassParametersException("XML parse error: " +
                                    "parameter element may not have child elements.");
                        }
                        value = child_node.getNodeValue();
                    }
                    parameters.put(tmp_node.getNodeName(), value);
                }
            }
        } catch(Exception e)
        {
            // Custom-class errors raised inside the loop are passed on unchanged; anything else is
            // wrapped as a software failure.
            if (e instanceof XCustomClassException)
            {
                throw (XCustomClassException) e;
            }
            // otherwise error is fatal
            throw new XSoftwareFailure(e);
        }
    }

    /**
     * Returns the value of the parameter with the specified name. If the
     * parameter does not exist <CODE>null</CODE> is returned.
     *
     * <br>
     * @param name The name of the parameter for which the value is
     *        required.
     */
    public String getParameterValue(String name)
    {
        return (String) parameters.get(name);
    }

    /**
     * Returns an enumeration of all the parameter names for this custom
     * class. If there are no parameters an empty enumeration is returned.
     *
     * <br>
     * @return Enumeration of all parameter names.
     */
    public Enumeration getParameterNames()
    {
        return parameters.keys();
    }

    /**
     * Returns an enumeration of all the parameter values for this 
     * custom class. If there are no parameters an empty enumeration is
     * returned.
     *
     * <br>
     * @return Enumeration of all parameter values.
     */
    public Enumeration getParameterValues()
    {
        return parameters.elements();
    }
}
