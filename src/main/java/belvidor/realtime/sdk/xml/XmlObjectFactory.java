package belvidor.realtime.sdk.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XmlValidationError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * An <code>XmlObjectFactory</code> contains methods to marshall an XML document
 * into a Java object, and vica versa.
 *
 * To optimize time spent creating JAXB 'unmarshallers' and 'marshallers', an
 * object pooling strategy is implemented. In addition to speeding up processing
 * time, arbitrarily disposing (via garbage collection) these objects provides
 * automatic memory management so that there is no need to call a <code>close()
 * </code> method.
 */
public class XmlObjectFactory {
	// /////////////////////////////////////////////////////////////////////////
	//
	// constants
	//
	// /////////////////////////////////////////////////////////////////////////

	/** Constants for XML schema definition. */
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	// /////////////////////////////////////////////////////////////////////////
	//
	// class variables
	//
	// /////////////////////////////////////////////////////////////////////////

	/** This map holds created JAXB context instances. */
	private static Map<String, JAXBContext> context_map = new Hashtable<String, JAXBContext>();

	/** This map holds created JAXB schema instances. */
	private static Map<URL, Schema> schema_map = new Hashtable<URL, Schema>();

	/**
	 * This thread-local map holds the JAXB marshaller instances being used by
	 * the current thread. Maintains a map of JAXB Marshaller instance for each
	 * JAXB context (designated by package).
	 */
	private static ThreadLocal<Map<String, Marshaller>> marshaller_cache;

	/**
	 * This thread-local map holds the JAXB unmarshaller instances being used by
	 * the current thread. Maintains a map of JAXB UnMarshaller instance for
	 * each JAXB context (designated by package).
	 */
	private static ThreadLocal<Map<String, Unmarshaller>> unmarshaller_cache;

	/** Factory used to create so-called "schema" objects. */
	private static SchemaFactory schema_factory = SchemaFactory
			.newInstance(W3C_XML_SCHEMA);

	// initialize thread vars
	static {
		// Each thread gets its own map on first use, so a cached Marshaller or Unmarshaller is
		// only ever used by the thread that created it. The maps are created lazily in
		// getMarshaller and getUnmarshaller, not here.
		marshaller_cache = new ThreadLocal<Map<String, Marshaller>>();
		unmarshaller_cache = new ThreadLocal<Map<String, Unmarshaller>>();
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// public methods
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @return Java object with values populated from specified XML source
	 *         document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process.
	 */
	public static Object fromXml(final Class<?> clazz, final String xml)
			throws XXmlValidationFailed {
		// No schema is passed, so the unmarshaller is used as cached, with no validation applied
		// by this call.
		return fromXml(clazz, new StringReader(xml), null);
	}

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @param schema_defn
	 *            URL pointing to schema definition (XSD) to use during the
	 *            marshalling process. if <code>null</code>, no XML validation is
	 *            performed
	 * @return Java object with values populated from specified XML source
	 *         document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process. This can
	 *             occur if the XML document does not conform to the
	 *             <code>schema_defn</code> argument.
	 */
	public static Object fromXml(final Class<?> clazz, final String xml,
			final URL schema_defn) throws XXmlValidationFailed {
		return fromXml(clazz, new StringReader(xml), schema_defn);
	}

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @return Java object with values populated from specified XML source
	 *         document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process.
	 */
	public static Object fromXml(final Class<?> clazz,
			final InputStream xml) throws XXmlValidationFailed {
		return fromXml(clazz, xml, null);
	}

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @param schema_defn
	 *            URL pointing to schema definition (XSD) to use during the
	 *            marshalling process. if <code>null</code>, no XML validation is
	 *            performed
	 * @return Java object with values populated from specified XML source
	 *         document, or <code>null</code> if an I/O error occurs
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process. This can
	 *             occur if the XML document does not conform to the
	 *             <code>schema_defn</code> argument.
	 */
	public static Object fromXml(final Class<?> clazz, final InputStream xml,
			final URL schema_defn) throws XXmlValidationFailed {
		// The reader stays null if the InputStreamReader constructor throws, and the null check in
		// the finally block relies on that.
		InputStreamReader reader = null;
		try {
			try {
				/*
				 * Convert from bytes to characters so that the document is
				 * decoded as UTF-8.
				 */
				reader = new InputStreamReader(xml, "UTF-8");
				// The return value is computed before the finally block closes the reader. Closing
				// the reader also closes the caller's InputStream.
				return fromXml(clazz, reader, schema_defn);
			} finally {
				if (reader != null) {
					// An IOException from close() reaches the outer catch, so a document that was
					// already parsed is discarded and null is returned.
					reader.close();
				}
			}
		} catch (IOException ioEx) {
			// Only I/O failures map to null. Validation and parse failures still propagate as
			// XXmlValidationFailed.
			return null;
		}

	}

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @return Java object with values populated from specified XML source
	 *         document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process.
	 */
	public static Object fromXml(final Class<?> clazz, final Reader xml)
			throws XXmlValidationFailed {
		return fromXml(clazz, xml, null);
	}

	/**
	 * Create a Java object from an XML document.
	 * 
	 * @param clazz
	 *            class type of Java object being created
	 * @param xml
	 *            XML source document
	 * @param schema_defn
	 *            URL pointing to schema definition (XSD) to use during the
	 *            marshalling process. if <code>null</code>, no XML validation is
	 *            performed
	 * @return Java object with values populated from specified XML source
	 *         document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the unmarshal process. This can
	 *             occur if the XML document does not conform to the
	 *             <code>schema_defn</code> argument.
	 */
	public static Object fromXml(final Class<?> clazz, final Reader xml,
			final URL schema_defn) throws XXmlValidationFailed {
		// These hold the cached unmarshaller's own settings, so a per-call schema never leaks into
		// later calls on the same thread that pass no schema.
		Schema original_schema_defn = null;
		ValidationEventHandler original_event_handler = null;

		Object object = null;
		Unmarshaller unmarshaller = null;
		try {
			// The unmarshaller is shared by every class in the same package on this thread. That
			// is why any per-call change must be undone in the finally block.
			unmarshaller = getUnmarshaller(clazz);
			if (schema_defn != null) {
				/* save current unmarshaller properties */
				original_schema_defn = unmarshaller.getSchema();
				original_event_handler = unmarshaller.getEventHandler();

				// The schema is set before unmarshal, so validation runs while the document is
				// parsed, not afterwards.
				unmarshaller.setSchema(getSchemaInstance(schema_defn));
				// With a schema present, ErrHandler returns false for errors and fatal errors,
				// which aborts unmarshal with a JAXBException. Warnings are allowed through.
				unmarshaller.setEventHandler(new ErrHandler(clazz.getName()));
			}
			// A class with a root-element annotation unmarshals straight to an instance of that
			// class. Any other type comes back wrapped in a JAXBElement whose value is the object.
			if (clazz.isAnnotationPresent(XmlRootElement.class)) {
				object = unmarshaller.unmarshal(new StreamSource(xml));
			} else {
				// The cast assumes the package's context returns a JAXBElement for types without a
				// root element.
				JAXBElement<?> element = (JAXBElement<?>) unmarshaller
						.unmarshal(new StreamSource(xml));
				object = element.getValue();
			}
		} catch (JAXBException e) {
			// JAXB errors and schema-loading errors are both reported to callers as
			// XXmlValidationFailed.
			throw new XXmlValidationFailed(e);
		} catch (SAXException e) {
			throw new XXmlValidationFailed(e);
		} finally {
			/*
			 * restore original unmarshaller properties
			 */
			try {
				// Restoring only happens when this call changed the settings, that is, when a
				// schema was passed and an unmarshaller was obtained.
				if (unmarshaller != null && schema_defn != null) {
					unmarshaller.setSchema(original_schema_defn);
					unmarshaller.setEventHandler(original_event_handler);
				}
			} catch (Exception e) {
				// restoring failed; discard the cached unmarshaller
				removeUnmarshallerFromCache(clazz);
				// If restoring fails, the cached instance is dropped first, so the next call on
				// this thread builds a fresh unmarshaller instead of reusing one in an unknown
				// state. Throwing here replaces any exception already propagating from the try
				// block.
				throw new XXmlValidationFailed(e);
			}

		}

		// The result is null only if unmarshal itself returned null.
		return object;
	}

	/**
	 * Marshall a Java object into an XML document. In this version, the
	 * resulting XML document is <em>not</em> formatted with line breaks and/or
	 * tabs that help make it more human readable without having to expand or
	 * modify the XML document manually in order to view it.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process.
	 */
	public static void toXml(final OutputStream out, final Object obj)
			throws IOException, XXmlValidationFailed {
		// Unformatted output with no schema. The OutputStream overloads always write UTF-8 through
		// XmlStringWriter.
		toXml(out, obj, null, false);
	}

	/**
	 * Marshall a Java object into an XML document. In this version, the
	 * resulting XML document is <em>not</em> formatted with line breaks and/or
	 * tabs that help make it more human readable without having to expand or
	 * modify the XML document manually in order to view it.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 */
	public static void toXml(final OutputStream out, final Object obj,
			final URL schema_defn) throws IOException, XXmlValidationFailed {
		toXml(out, obj, schema_defn, false);
	}

	/**
	 * Marshall a Java object into an XML document.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * @param formatted
	 *            set to <code>true</code> if the XML document should be
	 *            formatted with line breaks and/or tabs that help make it more
	 *            human readable without having to expand or modify the XML
	 *            document manually in order to view it.
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 */
	public static void toXml(final OutputStream out, final Object obj,
			final URL schema_defn, final boolean formatted) throws IOException,
			XXmlValidationFailed {
		// The writer stays null if the XmlStringWriter constructor throws, for example while
		// writing the prolog, so the finally block skips close().
		XmlStringWriter writer = null;
		try {
			// This writer is built without properties, so the prolog is always written here.
			writer = new XmlStringWriter(out);
			toXml(writer, obj, schema_defn, formatted);
		} finally {
			if (writer != null) {
				// Closing flushes the buffered UTF-8 output and also closes the caller's
				// OutputStream. Held-back trailing control characters are never written.
				writer.close();
			}
		}
	}

	/**
	 * Marshall a Java object into an XML document. In this version, the
	 * resulting XML document is <em>not</em> formatted with line breaks and/or
	 * tabs that help make it more human readable without having to expand or
	 * modify the XML document manually in order to view it.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process.
	 */
	public static void toXml(final Writer out, final Object obj)
			throws XXmlValidationFailed {
		// The Writer overloads write to out as given. Any prolog or character filtering happens
		// only if out is an XmlStringWriter.
		toXml(out, obj, null, false);
	}

	/**
	 * Marshall a Java object into an XML document. In this version, the
	 * resulting XML document is <em>not</em> formatted with line breaks and/or
	 * tabs that help make it more human readable without having to expand or
	 * modify the XML document manually in order to view it.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 */
	public static void toXml(final Writer out, final Object obj,
			final URL schema_defn) throws XXmlValidationFailed {
		toXml(out, obj, schema_defn, false);
	}

	/**
	 * Marshall a Java object into an XML document.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * @param formatted
	 *            set to <code>true</code> if the XML document should be
	 *            formatted with line breaks and/or tabs that help make it more
	 *            human readable without having to expand or modify the XML
	 *            document manually in order to view it.
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 */
	public static void toXml(final Writer out, final Object obj,
			final URL schema_defn, final boolean formatted)
			throws XXmlValidationFailed {
		// Only FORMATTED_OUTPUT is set, so EXCLUDE_PROLOG keeps whatever value the cached
		// marshaller already has.
		Map<String, Object> marshaller_properties = new HashMap<String, Object>();
		marshaller_properties.put(MarshallerProperties.FORMATTED_OUTPUT,
				formatted);
		// Overload resolution picks the Writer/URL/Map version, which applies and then restores
		// the property.
		toXml(out, obj, schema_defn, marshaller_properties);
	}

	/**
	 * Marshall a Java object into an XML document. In this version, no XML
	 * validation is performed.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param marshaller_properties
	 *            map contains properties to use during the marshalling process.
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process.
	 */
	public static void toXml(final OutputStream out, final Object obj,
			final Map<String, Object> marshaller_properties)
			throws IOException, XXmlValidationFailed {
		// A null schema means no validation. The properties map is read both by the writer, for
		// EXCLUDE_PROLOG, and by the marshaller.
		toXml(out, obj, null, marshaller_properties);
	}

	/**
	 * Marshall a Java object into an XML document.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * @param marshaller_properties
	 *            map contains properties to use during the marshalling process.
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 *             
	 */
	public static void toXml(final OutputStream out, final Object obj,
			final URL schema_defn, final Map<String, Object> marshaller_properties)
			throws IOException, XXmlValidationFailed {
		XmlStringWriter writer = null;
		try {
			// The writer reads EXCLUDE_PROLOG itself. When it is absent or not Boolean.TRUE, the
			// writer emits its own UTF-8 prolog and strips the marshaller's.
			writer = new XmlStringWriter(out, marshaller_properties);
			toXml(writer, obj, schema_defn, marshaller_properties);
		} finally {
			if (writer != null) {
				// This closes the caller's stream as well.
				writer.close();
			}
		}
	}

	/**
	 * Marshall a Java object into an XML document. In this version, no XML
	 * validation is performed.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param marshaller_properties
	 *            map contains properties to use during the marshalling process.
	 * 
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process.
	 *             
	 */
	public static void toXml(final Writer out, final Object obj,
			final Map<String, Object> marshaller_properties)
			throws XXmlValidationFailed {
		// A null schema means no validation. The properties are still applied and restored.
		toXml(out, obj, null, marshaller_properties);
	}

	/**
	 * Marshall a Java object into an XML document.
	 * 
	 * @param out
	 *            destination receiving XML document
	 * @param obj
	 *            object that will be marshalled as an XML document
	 * @param schema_defn
	 *            (optional) URL pointing to schema definition (XSD) to use
	 *            during the marshalling process. if <code>null</code>, no XML
	 *            validation is performed.
	 * @param marshaller_properties
	 *            map contains properties to use during the marshalling process.
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 */
	@SuppressWarnings("unchecked")
	public static void toXml(final Writer out, final Object obj,
			final URL schema_defn, final Map<String, Object> marshaller_properties)
			throws XXmlValidationFailed {
		// The saved values are restored in the finally block, because the marshaller is cached per
		// package and thread and is reused by later calls.
		Schema original_schema_defn = null;
		ValidationEventHandler original_event_handler = null;
		// This is filled only with the keys being changed, so the restore touches exactly those
		// properties.
		Map<String, Object> original_properties = new HashMap<String, Object>();

		// A null obj throws NullPointerException here, before any marshaller state is touched.
		Class<? extends Object> object_class = obj.getClass();

		Marshaller marshaller = null;
		try {
			// The marshaller is selected by the object's package, not by its declared type.
			marshaller = getMarshaller(object_class);

			if (schema_defn != null) {
				/* save current marshaller properties */
				original_schema_defn = marshaller.getSchema();
				original_event_handler = marshaller.getEventHandler();

				// Validation against the schema happens during marshalling. ErrHandler records
				// each error and aborts on errors, not on warnings.
				marshaller.setSchema(getSchemaInstance(schema_defn));
				marshaller.setEventHandler(new ErrHandler(object_class
						.getName()));
			}
			/* set new properties, saving the current ones */
			setMarshallerProperties(marshaller, marshaller_properties,
					original_properties);

			// A class with neither a root-element nor an XmlType annotation falls through both
			// branches, and nothing is written.
			if (object_class.isAnnotationPresent(XmlRootElement.class)) {
				marshaller.marshal(obj, out);
			} else if (object_class.isAnnotationPresent(XmlType.class)) {
				XmlType xml_type = object_class
						.getAnnotation(XmlType.class);
				// The element name is the XmlType name with no namespace. With an empty name, the
				// element has an empty local name.
				JAXBElement element = new JAXBElement(new QName(
						xml_type.name()), object_class, obj);
				marshaller.marshal(element, out);
			}
		} catch (JAXBException e) {
			// JAXB marshalling errors and schema-loading errors are both reported as
			// XXmlValidationFailed.
			throw new XXmlValidationFailed(e);
		} catch (SAXException e) {
			throw new XXmlValidationFailed(e);
		} finally {
			/*
			 * restore original marshaller properties
			 */
			try {
				// The schema and handler are restored only if this call replaced them.
				if (marshaller != null && schema_defn != null) {
					marshaller.setSchema(original_schema_defn);
					marshaller.setEventHandler(original_event_handler);
				}
				/* restore original marshaller properties */
				setMarshallerProperties(marshaller, original_properties, null);
			} catch (Exception e) {
				// restoring failed; discard the cached marshaller
				removeMarshallerFromCache(object_class);
				// The possibly misconfigured marshaller is dropped from this thread's cache before
				// the failure is reported.
				throw new XXmlValidationFailed(e);
			}

		}
	}

	/**
	 * Convert the current object to an XML string. This is equivalent to
	 * calling <code>toXml(...)</code>.
	 * 
	 * @param obj
	 *            object that will be marshalled into an XML document
	 * @return String representing the XML document
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process.
	 * 
	 * @see #toXml(OutputStream, Object)
	 */
	public static String toXmlString(final Object obj) throws IOException,
			XXmlValidationFailed {
		// This is the same as toXmlString(obj, null, null): no validation, the prolog is included,
		// and output is unformatted.
		return toXmlString(obj, null);
	}

	/**
	 * Convert the current object to an XML string. This is equivalent to
	 * calling <code>toXml(...)</code>.
	 * 
	 * @param obj
	 *            object that will be marshalled into an XML document
	 * @param schema_defn
	 *            URL pointing to schema definition (XSD) to use during the
	 *            marshalling process. if <code>null</code>, no XML validation
	 *            is performed.
	 * @return String representing the XML document
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 * 
	 * @see #toXml(OutputStream, Object)
	 */
	public static String toXmlString(final Object obj, final URL schema_defn)
			throws IOException, XXmlValidationFailed {
		// With null properties, the writer adds its UTF-8 prolog and the marshaller's properties
		// are left untouched.
		return toXmlString(obj, schema_defn, null);
	}

	/**
	 * Convert the current object to an XML string. This is equivalent to
	 * calling <code>toXml(...)</code>.
	 * 
	 * @param obj
	 *            object that will be marshalled into an XML document
	 * @param schema_defn
	 *            URL pointing to schema definition (XSD) to use during the
	 *            marshalling process. if <code>null</code>, no XML validation
	 *            is performed.
	 * @param marshaller_properties
	 *            map contains properties to use during the marshalling process.
	 * @return String representing the XML document
	 * 
	 * @throws IOException
	 *             if a write error occurs
	 * @throws XXmlValidationFailed
	 *             If there is an error during the marshal process. This can
	 *             occur if the <code>obj</code> to be marshalled does not
	 *             conform to the <code>schema_defn</code> argument.
	 * 
	 * @see #toXml(OutputStream, Object)
	 */
	public static String toXmlString(final Object obj, final URL schema_defn,
			final Map<String, Object> marshaller_properties) throws IOException,
			XXmlValidationFailed {
		// The OutputStream overload closes the writer wrapping this stream, which flushes its output.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		toXml(out, obj, schema_defn, marshaller_properties);
		// The bytes were written as UTF-8, so they are decoded as UTF-8.
		return out.toString("UTF-8");
	}

	/**
	 * Derive the schema file name (simple class name plus ".xsd") from the
	 * passed in class and load it as a resource relative to the class.
	 * 
	 * @param clazz
	 *            the class whose implementation that will marshalled/unmarshall
	 *            xml document
	 * 
	 * @return the URL of the schema resource, or <code>null</code> if it is
	 *         not found
	 */
	public static URL getDefaultSchemaUrl(Class<?> clazz) {
		// Dropping the package prefix plus its dot keeps nested-class names as binary names. For
		// example, a.b.Outer$Inner becomes Outer$Inner.xsd.
		String short_name = clazz.getName().substring(
				clazz.getPackage().getName().length() + 1);
		String schema_name = short_name + ".xsd";
		// getResource returns null when the resource is absent, and callers treat a null schema
		// URL as "do not validate".
		return clazz.getResource(schema_name); // resolved relative to the class's package
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// private methods
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Sets marshaller properties for specified <code>marshaller</code> instance.
	 * When the <code>marshaller</code> or <code>properties</code> map is
	 * <code>null</code>, no changes are made to the marshaller. Validation of
	 * properties consists of checking whether property key (of
	 * <code>properties</code> map) is a valid property constant of the
	 * <code>MarshallerProperties</code> class.
	 * 
	 * @param marshaller
	 *            marshaller from which to set properties
	 * @param properties
	 *            map
	 * @param original_properties
	 *            - if not <code>null</code>, contains a properties map in which
	 *            the original properties of the specified <code>marshaller</code>
	 *            instance will be stored. The properties retrieved from the
	 *            marshaller are the same properties that are being set to it.
	 *            This allows original properties to be restored back to
	 *            marshaller.
	 * 
	 * @throws PropertyException
	 *             if there is an error getting or setting a property key/value
	 *             on specified <code>marshaller</code> instance.
	 * @throws XSoftwareFailure
	 *             if a key of <code>properties</code> map is not a property
	 *             constant of <code>MarshallerProperties</code> class
	 */
	private static void setMarshallerProperties(final Marshaller marshaller,
			final Map<String, Object> properties,
			final Map<String, Object> original_properties)
			throws PropertyException {
		// A null marshaller comes from a failed getMarshaller and is tolerated here, because the
		// restore in toXml's finally block still calls this method.
		if (marshaller == null || properties == null) {
			return;
		}
		Iterator<String> it = properties.keySet().iterator();
		while (it.hasNext()) {
			// The keys are the application-level names from MarshallerProperties, not JAXB
			// property names.
			String property = it.next();
			String jaxb_property = MarshallerProperties
					.getJAXBProperty(property);
			// Only EXCLUDE_PROLOG and FORMATTED_OUTPUT map to a JAXB property, and any other key
			// is rejected.
			if (jaxb_property != null) {
				/*
				 * Save property. Must be done before setting new property value
				 * !!
				 */
				if (original_properties != null) {
					// The old value must be read before setProperty, or the restore would just
					// write back the new value. The saved map is keyed by the application name, so
					// it can be passed straight back into this method.
					original_properties.put(property, marshaller
							.getProperty(jaxb_property));
				}
				// Values are passed to JAXB unchanged, so both properties expect a Boolean.
				marshaller.setProperty(jaxb_property, properties.get(property));
			} else {
				// This is unchecked, so it is not converted to XXmlValidationFailed by toXml.
				throw new XSoftwareFailure(
						"Unrecognized marshaller property '" + property + "'");
			}
		}
	}

	/**
	 * Remove a marshaller entry from the marshaller cache for the specified
	 * class.
	 * 
	 * @param clazz
	 *            - class of marshaller to remove from cache. The marshaller
	 *            entry (if it exists) for this class's package will be removed
	 *            from marshaller cache.
	 */
	private static void removeMarshallerFromCache(
			final Class<? extends Object> clazz) {
		// The cache is keyed by package name, so this removes the marshaller shared by every class
		// in that package on this thread.
		removeMarshallerFromCache(clazz.getPackage().getName());
	}

	/**
	 * Remove an unmarshaller entry from the unmarshaller cache for the
	 * specified class.
	 * 
	 * @param clazz
	 *            - class of unmarshaller to remove from cache. The unmarshaller
	 *            entry (if it exists) for this class's package will be removed
	 *            from unmarshaller cache.
	 */
	private static void removeUnmarshallerFromCache(
			final Class<? extends Object> clazz) {
		// This removes the unmarshaller for the whole package, for this thread only.
		removeUnmarshallerFromCache(clazz.getPackage().getName());
	}

	/**
	 * Remove a marshaller entry from the marshaller cache for the specified
	 * class package.
	 * 
	 * @param class_package
	 *            - class package of marshaller to remove from cache. The
	 *            marshaller entry (if it exists) for this class package name
	 *            will be removed from marshaller cache.
	 */
	private static void removeMarshallerFromCache(final String class_package) {
		Map<String, Marshaller> marshaller_map = marshaller_cache
				.get();
		// This relies on getMarshaller having already set the thread's map during the same call,
		// so the map is not null here.
		marshaller_map.remove(class_package);
	}

	/**
	 * Remove an unmarshaller entry from the unmarshaller cache for the
	 * specified class package.
	 * 
	 * @param class_package
	 *            - class package of unmarshaller to remove from cache. The
	 *            unmarshaller entry (if it exists) for this class package name
	 *            will be removed from unmarshaller cache.
	 */
	private static void removeUnmarshallerFromCache(final String class_package) {
		Map<String, Unmarshaller> unmarshaller_map = unmarshaller_cache
				.get();
		// This runs only after getUnmarshaller succeeded on this thread, so the thread's map
		// exists.
		unmarshaller_map.remove(class_package);
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// inner classes
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * This class enumerates all possible properties that can be set to a
	 * <code>Marshaller</code> instance (type
	 * <code>javax.xml.bind.Marshaller</code>) by the application.
	 * 
	 * @see javax.xml.bind.Marshaller
	 */
	public static class MarshallerProperties {
		/**
		 * Protected constructor to prevent instantiation of this class.
		 */
		protected MarshallerProperties() {

		}

		/**
		 * Optional property (type <code>java.lang.Boolean</code>) to indicate
		 * whether the generated XML document should omit the 'prolog'
		 * statement (e.g., '&lt;?xml version="1.0" encoding="UTF-8"?&gt;'
		 * without the single quotes). If not set, then the prolog will be
		 * included as part of the generated XML document.
		 * 
		 * This property is useful when the resulting XML document is inlined
		 * and/or embedded into another XML document.
		 */
		public static final String EXCLUDE_PROLOG = "EXCLUDE_PROLOG";

		/**
		 * Optional property (type <code>java.lang.Boolean</code>) to indicate
		 * whether the generated XML document should be formatted with line
		 * breaks and/or tabs that help make it more human readable without
		 * having to expand or modify the XML document manually in order to view
		 * it.
		 */
		public static final String FORMATTED_OUTPUT = "FORMATTED_OUTPUT";

		/**
		 * This map translates <em>this</em> class JAXB constant property&mdash;to
		 * actual JAXB constant property as defined in the JAXB
		 * <code>javax.xml.bind.Marshaller</code> class.
		 * 
		 * @see #getJAXBProperty(String)
		 * @see javax.xml.bind.Marshaller
		 */
		private static Map<String, String> jaxb_properties_map = new HashMap<String, String>();

		static {
			// JAXB_FRAGMENT stops JAXB from emitting its own prolog. XmlStringWriter reads the
			// same key separately to decide whether to write its own.
			jaxb_properties_map.put(EXCLUDE_PROLOG, Marshaller.JAXB_FRAGMENT);
			jaxb_properties_map.put(FORMATTED_OUTPUT,
					Marshaller.JAXB_FORMATTED_OUTPUT);
		}

		/**
		 * Get the actual JAXB constant property as defined in
		 * {@link javax.xml.bind.Marshaller}, given <em>this</em> class
		 * JAXB constant property.
		 * 
		 * @param property
		 *            one of {@link #EXCLUDE_PROLOG} or
		 *            {@link #FORMATTED_OUTPUT}.
		 * @return String representing an actual JAXB property (defined in{@link
		 *         javax.xml.bind.Marshaller}), or <code>null</code> if the
		 *         property is not recognized.
		 */
		protected static String getJAXBProperty(String property) {
			// Returning null for an unknown key is what makes setMarshallerProperties reject it.
			return jaxb_properties_map.get(property);
		}
	}

	/**
	 * This class defines a handler class that is notified of XSD schema
	 * validation errors. An event is recorded for every validation error.
	 */
	private static class ErrHandler implements ValidationEventHandler {
		private String entity_name;

		/**
		 * Constructor.
		 * 
		 * @param entity_name
		 */
		ErrHandler(final String entity_name) {
			this.entity_name = entity_name;
		}

		public boolean handleEvent(ValidationEvent ve) {
			// Only warnings are let through. Errors and fatal errors are recorded and stop
			// processing.
			if (ve.getSeverity() != ValidationEvent.WARNING) {
				String error_details = "XSD Validation Error : "
						+ ve.getMessage();

				// The locator's line number is -1 when unknown, and then no line is appended.
				int line_number = ve.getLocator().getLineNumber();
				if (line_number >= 0) {
					error_details += " (Line " + line_number + ")";
				}
				// The event carries two strings: the class name of the entity, and the message
				// text with the line number.
				XmlValidationError event = new XmlValidationError(new String[] {
						entity_name, error_details });

				// The linked exception is attached only when the validator supplied one.
				if (ve.getLinkedException() != null) {
					event.addContext(new ExceptionContext(ve
							.getLinkedException()));
				}
				EventRecorder.recordEvent(event);

				// Returning false tells JAXB to abort the current unmarshal or marshal with an
				// exception.
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Contexts are built from the package name, so the package must hold a JAXB ObjectFactory or
	 * jaxb.index. One context is cached per package and shared across threads.
	 */
	private static JAXBContext getJaxbContextInstance(final String package_name)
			throws JAXBException {
		// See if we already have a JAXBContext for this package name
		// If not, create it
		JAXBContext jaxb_context = context_map.get(package_name);
		if (jaxb_context == null) {
			// Building a JAXBContext is costly, which is why the result is kept for the life of
			// the class loader.
			jaxb_context = JAXBContext.newInstance(package_name);
			context_map.put(package_name, jaxb_context);
		}
		return jaxb_context;
	}

	/**
	 * Schemas are cached per URL and shared by all threads. A Schema object can be used by many
	 * threads at once, unlike the marshallers.
	 */
	private static Schema getSchemaInstance(final URL schema_defn)
			throws SAXException {
		Schema schema = schema_map.get(schema_defn);
		if (schema == null) {
			/*
			 * method is not thread safe ...
			 */
			synchronized (schema_factory) {
				// SchemaFactory is not thread-safe, so only creation is serialized. The cache
				// lookup above is not.
				schema = schema_factory.newSchema(schema_defn);
			}
			schema_map.put(schema_defn, schema);
		}
		return schema;
	}

	/**
	 * Returns this thread's unmarshaller for the class's package, creating the per-thread map and
	 * the unmarshaller on first use.
	 */
	private static Unmarshaller getUnmarshaller(final Class<?> clazz)
			throws JAXBException, SAXException {
		Map<String, Unmarshaller> unmarshaller_map = null;
		String package_name = clazz.getPackage().getName();
		unmarshaller_map = unmarshaller_cache.get();

		if (unmarshaller_map != null) {
			Unmarshaller unmarshaller = unmarshaller_map
					.get(package_name);
			if (unmarshaller != null) {
				return unmarshaller;
			}

			JAXBContext jaxb_context = getJaxbContextInstance(package_name);
			unmarshaller = jaxb_context.createUnmarshaller();
			// Later classes from the same package on this thread reuse this instance.
			unmarshaller_map.put(package_name, unmarshaller);
			return unmarshaller;
		}

		// no threadSpecific value set for our pool
		JAXBContext jaxb_context = getJaxbContextInstance(package_name);
		Unmarshaller unmarshaller = jaxb_context.createUnmarshaller();
		// This is the first use on this thread. The map is created and bound to the thread only
		// after the unmarshaller was built, so a failed creation leaves no map behind.
		unmarshaller_map = new HashMap<String, Unmarshaller>(20);
		unmarshaller_map.put(package_name, unmarshaller);
		unmarshaller_cache.set(unmarshaller_map);
		return unmarshaller;
	}

	/**
	 * Returns this thread's marshaller for the class's package. It follows the same lazy
	 * per-thread caching as getUnmarshaller.
	 */
	private static Marshaller getMarshaller(final Class<?> clazz)
			throws JAXBException, SAXException {
		Map<String, Marshaller> marshaller_map = null;
		String package_name = clazz.getPackage().getName();
		marshaller_map = marshaller_cache.get();

		if (marshaller_map != null) {
			Marshaller marshaller = marshaller_map
					.get(package_name);
			if (marshaller != null) {
				return marshaller;
			}

			JAXBContext jaxb_context = getJaxbContextInstance(package_name);
			marshaller = jaxb_context.createMarshaller();
			// One marshaller serves every class of this package on this thread, so property
			// changes must be undone after each use.
			marshaller_map.put(package_name, marshaller);
			return marshaller;
		}

		// no threadSpecific value set for our pool
		JAXBContext jaxb_context = getJaxbContextInstance(package_name);
		Marshaller marshaller = jaxb_context.createMarshaller();
		// The thread's map is bound only after the marshaller exists. A failure leaves the thread
		// with no map, and the next call tries again.
		marshaller_map = new HashMap<String, Marshaller>(20);
		marshaller_map.put(package_name, marshaller);
		marshaller_cache.set(marshaller_map);
		return marshaller;
	}

}
