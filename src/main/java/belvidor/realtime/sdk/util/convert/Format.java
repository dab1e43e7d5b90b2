package belvidor.realtime.sdk.util.convert;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Formatting of data for traces, logs and reports: hex dumps, stack back traces, indented XML and
 * HTML escaping.
 */
public final class Format
{
	/** The number of bytes shown on each line of a hex dump. */
	private static final int BYTES_PER_LINE = 16;

	/**
	 * Upper case hex digits, indexed by a 4-bit value from 0 to 15.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/** The extra indentation of each nesting level in an XML dump. */
	private static final String XML_LEVEL_INDENT = "  ";

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Format()
	{
	}

	/**
	 * Returns a hex dump of the data without indentation.
	 *
	 * @see #toHexDump(byte[], String)
	 */
	public static String toHexDump(byte[] data)
	{
		return toHexDump(data, "");
	}

	/**
	 * Returns a hex dump of the data, 16 bytes a line. Each line starts with the indent and the
	 * offset of its first byte (4 hex digits), followed by the bytes in hex and then as
	 * characters, where bytes outside printable ASCII show as '.'. Every line, the last one
	 * included, ends with a new-line; empty data gives an empty string. For example:
	 *
	 * <pre>
	 * 0000  30 32 30 30 F2 3A 44 81  28 E0 80 00 00 00 00 00   0200.:D.(.......
	 * </pre>
	 */
	public static String toHexDump(byte[] data, String indent)
	{
		StringBuilder dump = new StringBuilder();

		// One line per 16 bytes. Empty data runs no iteration and so gives an empty string.
		for (int offset = 0; offset < data.length; offset += BYTES_PER_LINE)
		{
			dump.append(indent);
			String offset_hex = Integer.toHexString(offset).toUpperCase();
			// The offset has at least 4 digits and grows past that rather than being cut, so
			// offset 0x10000 shows as "10000".
			dump.append(Pack.resize(offset_hex, Math.max(4, offset_hex.length()), '0', false));
			dump.append(' ');

			StringBuilder chars = new StringBuilder(BYTES_PER_LINE);
			for (int i = offset; i < offset + BYTES_PER_LINE; i++)
			{
				// An extra space before the ninth byte splits the line into two groups of 8.
				if (i - offset == BYTES_PER_LINE / 2)
				{
					dump.append(' ');
				}
				if (i < data.length)
				{
					// The mask turns a negative byte into 0 to 255, so (byte) 0xF2, which is -14,
					// gives 242 and indexes the digits correctly.
					int value = data[i] & 0xFF;
					dump.append(' ');
					dump.append(HEX_DIGITS[value >> 4]).append(HEX_DIGITS[value & 0x0F]);
					// Only 0x20 to 0x7E are shown as themselves, so control characters cannot
					// break the layout of the dump.
					chars.append((value >= 0x20 && value < 0x7F) ? (char) value : '.');
				}
				else
				{
					// On a short last line, each missing byte takes the same width as a shown one,
					// which keeps the character column aligned.
					dump.append("   ");
				}
			}
			dump.append("   ");
			dump.append(chars);
			dump.append('\n');
		}
		return dump.toString();
	}

	/**
	 * Returns the stack back trace of the throwable, with its causes, as printed by
	 * {@link Throwable#printStackTrace()}.
	 */
	public static String toStackBackTrace(Throwable throwable)
	{
		StringWriter writer = new StringWriter();
		PrintWriter print_writer = new PrintWriter(writer);
		throwable.printStackTrace(print_writer);
		// The flush makes sure all printed text has reached the StringWriter before it is read.
		print_writer.flush();
		return writer.toString();
	}

	/**
	 * Returns the XML document indented for display: every element on a line of its own, each
	 * line starting with a new-line and the indent, and nested elements indented two more spaces
	 * a level. The result therefore starts with a new-line.
	 *
	 * @param xml an XML document.
	 * @param indent the indentation of every line.
	 * @throws IllegalArgumentException if the XML cannot be parsed.
	 */
	public static String toXmlDump(String xml, String indent)
	{
		String formatted;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and the external DTD are turned off, so parsing never reads files
			// or URLs that the document names.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// Existing white space is removed first. Otherwise the transformer's indentation would
			// be added to it, giving blank or misaligned lines.
			removeWhitespaceText(document);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This property is the Apache transformer's indent width. Here it is 2, the length of
			// XML_LEVEL_INDENT.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(XML_LEVEL_INDENT.length()));
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			formatted = writer.toString();
		}
		catch (Exception e)
		{
			// Any parse or transform failure is turned into this exception, with the cause kept.
			throw new IllegalArgumentException("Unable to format the XML: " + e.getMessage(), e);
		}

		StringBuilder dump = new StringBuilder(formatted.length() * 2);
		// Both \n and \r\n line ends are accepted. Blank lines are dropped, and each kept line
		// gets a new-line and the indent in front.
		for (String line : formatted.split("\r?\n"))
		{
			if (line.trim().length() > 0)
			{
				dump.append('\n').append(indent).append(line);
			}
		}
		return dump.toString();
	}

	/**
	 * Escapes the characters of the string that are special in HTML (such as &amp;, &lt;, &gt;
	 * and &quot;) as HTML entities.
	 */
	public static String escapeHtmlEntities(String str)
	{
		return StringEscapeUtils.escapeHtml4(str);
	}

	/**
	 * Replaces the HTML entities in the string by the characters they stand for. Only one level
	 * is unescaped, so "&amp;amp;lt;" gives "&amp;lt;".
	 */
	public static String unescapeHTMLEntities(String str)
	{
		return StringEscapeUtils.unescapeHtml4(str);
	}

	/** Removes the text nodes that hold only white space, which the indentation replaces. */
	private static void removeWhitespaceText(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			// The next sibling must be taken before removal, because a removed child no longer has
			// one.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
			{
				node.removeChild(child);
			}
			else
			{
				removeWhitespaceText(child);
			}
			child = next;
		}
	}
}
