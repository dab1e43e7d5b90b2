/*
 * Builds an ADataType from a JNDI Reference by loading the class the reference names, creating it
 * with its no-argument constructor, and filling its properties from the reference's addresses.
 * Each public setter whose matching getter is public and not marked @Internal receives the content
 * of the address named after the property. The whole address list is then handed to the object as
 * its custom addresses.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Internal;

public class DataTypeFactory implements ObjectFactory {
	@Override
	public Object getObjectInstance(Object ref_obj, Name name, Context context, Hashtable environment) throws Exception {
		Reference reference = (Reference)ref_obj;
		String class_name = reference.getClassName();
		Class clazz = null;
		ADataType type_def = null;
		try {
			clazz = Thread.currentThread().getContextClassLoader().loadClass(class_name);
		} catch (ClassNotFoundException e) {
			throw new InstallException("Unable to load class named \"" + class_name + "\".", 1, e);
		}
		try {
			// A class that is not an ADataType fails here with ClassCastException, which becomes
			// an InstallException.
			type_def = (ADataType)clazz.newInstance();
		} catch (InstantiationException e) {
			throw new InstallException("Unable to instantiate class named \"" + class_name + "\".", 1, e);
		} catch (ClassCastException e) {
			throw new InstallException(new StringBuilder().append("Class \"").append(class_name).append("\" is not ").append("a subclass of ").append(ADataType.class.getName()).toString(), 1, e);
		}		

		// Collect the names of all public methods not marked as internal
		Method[] methods = clazz.getMethods();
		// Only getter names are gathered, so an @Internal getter stops its setter from being
		// filled even when the setter itself is not marked.
		HashSet method_names = new HashSet();
		for (int i=0; i < methods.length; i++) {
			if (!methods[i].isAnnotationPresent(Internal.class)) {
				String method_name = methods[i].getName();
				method_names.add(method_name);
			}
		}
		// Call each set method that has a matching get method with the value from the reference
		for (int i=0; i < methods.length; i++) {
			Method method = methods[i];
			String s = method.getName();
			if (s.startsWith("set")) {
				// For example, "setServer" looks for the getter "getServer" and the address type
				// "Server", which is case-sensitive.
				String field_name = s.substring(3);
				String getMethod = "get"+s.substring(3);
				if (method_names.contains(getMethod)) {
					try {
						// A missing address leaves the property at its field default.
						RefAddr parameter = reference.get(field_name);
						if (parameter != null) {
							// The reference content is passed to the set method as is
							method.invoke(type_def , parameter.getContent());
						}
					} catch (Exception e) {
						throw new InstallException("Unable to invoke method \"" + type_def.getClass().getName() + "." + method.toString() + "\".", 1, e);
					}
				}
			}
		}
		// Every address is passed on, including those already applied through setters above.
		type_def.setCustomRefAddrs(reference.getAll());
		return type_def;
	}
}
