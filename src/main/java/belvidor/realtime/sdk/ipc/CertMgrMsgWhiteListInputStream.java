package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class will only allow deserialization of objects (types) that may appear
 * in certificate manager messages. This is to protect the ipc process from
 * processing maliciously crafted serialized objects.
 */
class CertMgrMsgWhiteListInputStream extends ObjectInputStream {

	/**
	 * The class white list that will be used when constructing instances without
	 * defining their own.
	 */
	private static List<String> defaultWhiteList;

	/**
	 * List of class names that are allowed to be deserialized.
	 */
	private List<String> whiteList = new ArrayList<String>();

	/**
	 * Creates a stream that uses the default white list.
	 * @param in the delegate input stream from which data is read.
	 * @throws IOException if an I/O error occurs.
	 */
	public CertMgrMsgWhiteListInputStream(InputStream in) throws IOException {
		// The default list is extended in place by the constructor below, so the names it
		// discovers are kept for later streams.
		this(in, getDefaultWhiteList());
	}

	/**
	 * The object stream delegate.
	 * @param in the delegate input stream from which data is read.
	 * @param whiteList the list of class names that the stream will allow
	 * deserialization to proceed.
	 * @throws IOException if an I/O error occurs.
	 */
	CertMgrMsgWhiteListInputStream(InputStream in, List<String> whiteList)
			throws IOException {
		// The parent constructor reads the stream header immediately, so a bad or empty stream
		// fails here, before any class is checked.
		super(in);

		// The given list itself is extended and consulted, not a copy; the copy made below only
		// seeds the first round of the walk.
		this.whiteList = whiteList;

		// some of the classes in the white list is a collection so in this case
		// also white list all types enclosed in the collection
		addInnerFieldClassNamesToWhiteList(new ArrayList<String>(whiteList));
	}

	/**
	 * The override of the super method of resolving a class descriptor.
	 * @param desc the descriptor of the class that is to be resolved by this
	 * stream.
	 * @throws IOException if an I/O error occurs.
	 * @throws ClassNotFoundException if no class with the same name as the name
	 * of this descriptor can be found.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {

		// Names are compared exactly as the descriptor gives them; arrays use the binary form, for
		// example "[B" for byte[], which also matches what Class.getName returns for the listed
		// array types.
		if (!whiteList.contains(desc.getName())) {
			throw new InvalidClassException("Deserialization failed. "
					+ "An invalid class type was found on the data stream.",
					desc.getName());
		}

		// the class is on the white list so proceed to resolve the class in
		// the super method.
		return super.resolveClass(desc);
	}

	/**
	 * Adds to the white list the types of the declared fields and the superclass of every class in
	 * the given list, then repeats for the newly added names. Each round passes on only names that
	 * were not already listed, so the walk stops once a round finds nothing new. Array classes
	 * declare no fields, so an array's element type is reached only if it is listed by itself,
	 * which is why X509Certificate is listed next to X509Certificate[].
	 */
	private void addInnerFieldClassNamesToWhiteList(List<String> list) {
		// exit if the list does not exist or is empty
		if (list == null || list.isEmpty()) {
			// This empty check ends the recursion.
			return;
		}

		List<String> newList = new ArrayList<String>();

		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String className = iter.next();

			// Passing false to forName loads the class without running its static initialisers.
			try {
				// dynamically load this class
				Class<?> c = Class.forName(className, false, Thread
						.currentThread().getContextClassLoader());

				// get all the fields in this class
				Field[] fields = c.getDeclaredFields();

				// for each field, we will get it's class and white list that
				// class name.
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];

					// ignore this field if it is to be ignored
					if (ignoreField(field)) {
						continue;
					}

					// Only the declared field type is added, so a field declared as an interface
					// or abstract type does not allow the concrete class that arrives on the
					// stream.
					String fieldClassName = fields[i].getType().getName();

					// if this class is not already in the white list then add
					// it and also check its fields
					if (!whiteList.contains(fieldClassName)) {
						whiteList.add(fieldClassName);
						newList.add(fieldClassName);
					}
				}

				// white list the super class as well
				Class<?> s = c.getSuperclass();
				// Object is never added, so walking up any hierarchy stops there instead of
				// allowing every class.
				if (s != null && !ignoreClass(s)) {
					String superClassName = s.getName();
					if (!whiteList.contains(superClassName)) {
						whiteList.add(superClassName);
						newList.add(superClassName);
					}
				}
			} catch (ClassNotFoundException cnf) {
				// classes that cannot be loaded are skipped
			}
		}

		// now check the inner fields of this inner field.
		addInnerFieldClassNamesToWhiteList(newList);
	}

	/**
	 * Static final fields are skipped, as are fields whose type ignoreClass rejects.
	 */
	private boolean ignoreField(Field field) {
		if (field == null) {
			return true;
		}

		// ignore fields that are static final as they are constant values.
		if (Modifier.isStatic(field.getModifiers())
				&& Modifier.isFinal(field.getModifiers())) {
			return true;
		}

		return ignoreClass(field.getType());
	}

	/**
	 * Returns true for null, primitives, Object and Class. These are never added to the list.
	 */
	private boolean ignoreClass(Class<?> c) {
		if (c == null) {
			return true;
		}

		// primitive types are not a problem
		if (c.isPrimitive()) {
			return true;
		}

		// java.lang.Object is not added to the white list
		if (c.equals(Object.class)) {
			return true;
		}

		// java.lang.Class is not added to the white list
		if (c.equals(Class.class)) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the default white list of class names that are allowed to be
	 * deserialized.
	 * @return the default white list of class names that are allowed to be
	 * deserialized.
	 */
	private static List<String> getDefaultWhiteList() {
		// The list is built on first use and then shared by every stream created through the
		// one-argument constructor.
		if (defaultWhiteList == null) {
			defaultWhiteList = new ArrayList<>();
			defaultWhiteList.add(Vector.class.getName());
			defaultWhiteList.add(Integer.class.getName());
			defaultWhiteList.add(Boolean.class.getName());
			defaultWhiteList.add(Byte.class.getName());
			defaultWhiteList.add(byte[].class.getName());
			defaultWhiteList.add(String[].class.getName());
			defaultWhiteList.add(X509Certificate[].class.getName());
			defaultWhiteList.add(X509Certificate.class.getName());
			// This type is given by name because it is nested inside Certificate and used as its
			// serialized form.
			defaultWhiteList
					.add("java.security.cert.Certificate$CertificateRep");
		}
		return defaultWhiteList;
	}
}
