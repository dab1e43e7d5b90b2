package belvidor.realtime.sdk.installfw.core;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * Used to handle creating elements and setting attributes via introspection
 * methods.
 */
public class IntrospectionHelper {

	/**
	 * Map that maps Primitive Types to their corresponding Wrapper Classes.
	 */
	private static final Map PRIMITIVE_TYPE_MAP = new HashMap();
	static {
		PRIMITIVE_TYPE_MAP.put(boolean.class, Boolean.class);
		PRIMITIVE_TYPE_MAP.put(byte.class, Byte.class);
		PRIMITIVE_TYPE_MAP.put(char.class, Character.class);
		PRIMITIVE_TYPE_MAP.put(short.class, Short.class);
		PRIMITIVE_TYPE_MAP.put(int.class, Integer.class);
		PRIMITIVE_TYPE_MAP.put(long.class, Long.class);
		PRIMITIVE_TYPE_MAP.put(float.class, Float.class);
		PRIMITIVE_TYPE_MAP.put(double.class, Double.class);
	}

	/**
	 * Map for remembering what IntrospectionHelper instances have already been
	 * created during project parsing.
	 */
	private static Map introspection_helpers = new HashMap();

	/** The class to introspect. */
	private Class clazz = null;

	/**
	 * Map for remembering what types the setters set at the first time we
	 * inspect the class
	 */
	private Map attribute_types = new HashMap();

	/** Map for remembering what attributes this class contains. */
	private Map attribute_setters = new HashMap();

	/** Map for remembering what child element types this class contains. */
	private Map nested_types = new HashMap();

	/** Map for remembering what methods we can create this class with. */
	private Map nested_creators = new HashMap();

	/** List for remembering what add type methods this class contains. */
	private List add_type_methods = new ArrayList();

	/** The addText() method for setting CDATA. */
	private Method add_text_method = null;

	/**
	 * Private Constructor. Use {@link #getInstance(Class)} to retrieve a
	 * IntrospectionHelper.
	 * 
	 * @param clazz
	 *            the class to introspect
	 */
	private IntrospectionHelper(Class clazz) {

		this.clazz = clazz;

		Method[] methods = this.clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {

			Method method = methods[i];

			String name = method.getName();
			Class return_type = method.getReturnType();
			Class[] arguments = method.getParameterTypes();

			// Exact "add" and "addConfigured" methods are typed adders rather than named nested
			// elements. This test must come before the prefix tests below, where "add" would
			// otherwise give an empty property name.
			if (arguments.length == 1 && return_type.equals(void.class)
					&& (name.equals("add") || name.equals("addConfigured"))) {

				insertAddTypeMethod(method);

			} else if (AAction.class.isAssignableFrom(clazz)
					&& arguments.length == 1 && isHiddenSetMethod(method, arguments[0])) {

				// Hidden methods of actions are not exposed.

			} else if (name.equals("addText") && return_type.equals(void.class)
					&& arguments.length == 1
					&& arguments[0].equals(String.class)) {

				add_text_method = method;

			} else if (name.startsWith("set")
					&& return_type.equals(void.class) && arguments.length == 1
					&& !arguments[0].isArray()) {

				String property_name = getPropertyName(name, "set");

				/*
				 * We can't allow overloaded setters.
				 */
				if (!this.attribute_setters.containsKey(property_name)
						|| !arguments[0].equals(String.class)) {

					// A null result means the argument type cannot be built from a String. That
					// setter is then not exposed as an attribute.
					AttributeSetter attribute_setter = createAttributeSetter(method, arguments[0], property_name);
					if (attribute_setter != null) {
						
						attribute_types.put(property_name, arguments[0]);
						attribute_setters.put(property_name, attribute_setter);
					}
				}

			} else if (name.startsWith("create") && !return_type.isArray()
					&& !return_type.isPrimitive() && arguments.length == 0) {

				String property_name = getPropertyName(name, "create");

				/*
				 * We can't allow overloaded creators.
				 */
				if (!this.nested_creators.containsKey(property_name)) {

					this.nested_types.put(property_name, return_type);
					this.nested_creators.put(property_name, new CreateNestedCreator(method));

				}

			} else if (name.startsWith("addConfigured")
					&& return_type.equals(void.class) && arguments.length == 1
					&& !arguments[0].equals(String.class)
					&& !arguments[0].isArray() && !arguments[0].isPrimitive()) {

				try {

					// Prefer a public no-arg constructor and fall back to one taking a Project. If
					// neither exists, the outer catch skips the method and nothing is recorded for
					// it.
					Constructor constructor = null;
					try {
						constructor = arguments[0].getConstructor();
					} catch (NoSuchMethodException e) {
						constructor = arguments[0]
								.getConstructor(Project.class);
					}

					String property_name = getPropertyName(name, "addConfigured");

					this.nested_types.put(property_name, arguments[0]);
					this.nested_creators.put(property_name, new AddNestedCreator(method, constructor, AddNestedCreator.ADD_CONFIGURED));

				} catch (NoSuchMethodException e) {
				}

			} else if (name.startsWith("add") && return_type.equals(void.class)
					&& arguments.length == 1
					&& !arguments[0].equals(String.class)
					&& !arguments[0].isArray() && !arguments[0].isPrimitive()) {

				try {

					Constructor constructor = null;
					try {
						constructor = arguments[0].getConstructor();
					} catch (NoSuchMethodException e) {
						constructor = arguments[0]
								.getConstructor(Project.class);
					}

					String property_name = getPropertyName(name, "add");

					this.nested_types.put(property_name, arguments[0]);
					this.nested_creators.put(property_name, new AddNestedCreator(method, constructor, AddNestedCreator.ADD));

				} catch (NoSuchMethodException e) {
				}

			}

		}

	}

	/**
	 * Returns the IntrospectionHelper for a given class.
	 * 
	 * @param clazz
	 *            the class to introspect
	 * @return an IntrospectionHelper for clazz
	 */
	public static IntrospectionHelper getInstance(Class clazz) {

		// Helpers are built once per class and kept in a static map that is never cleared, so
		// later lookups reuse the same maps and creators.
		IntrospectionHelper introspection_helper = (IntrospectionHelper) introspection_helpers.get(clazz);
		if (introspection_helper == null) {

			//
			// No introspection helper has been created for this class yet
			//
			introspection_helper = new IntrospectionHelper(clazz);
			introspection_helpers.put(clazz, introspection_helper);
		}

		return introspection_helper;

	}

	/**
	 * Sets an attribute on a component.
	 * 
	 * @param project
	 *            The project to work with. Must not be <code>null</code>.
	 * @param component
	 *            The parent component. Must not be <code>null</code>.
	 * @param attribute_name
	 *            The attribute for which the value will be set. Must not be
	 *            <code>null</code>.
	 * @param attribute_value
	 *            The value of the attribute. Must not be <code>null</code>.
	 * @exception InstallException
	 *                If something goes wrong while setting the attribute.
	 */
	public void setAttibute(Project project, AComponent component,
			String attribute_name, String attribute_value)
			throws InstallException {

		// Keys are stored in lower case by getPropertyName, so attribute names match
		// case-insensitively. For example, "FileName" finds setFileName.
		AttributeSetter attribute_setter = (AttributeSetter) this.attribute_setters.get(attribute_name.toLowerCase());

		if (attribute_setter == null) {

			throw new InstallException(new Status(component, null, "Unsupported attribute \"" + attribute_name
					+ "\" for component \"" + component.getElementName()
					+ "\"", 1));

		}

		try {

			// Any failure in conversion or in the setter itself, including a value the target
			// rejects, is reported as an InstallException that names the attribute and the
			// component.
			attribute_setter.setAttribute(project, component, attribute_value);

		} catch (Exception e) {

			throw new InstallException(new Status(component, null, "Error occurred while setting attribute \"" + attribute_name
					+ "\" for component \"" + component.getElementName()
					+ "\"", 1, e));

		}

	}

	/**
	 * Gets the value of an attribute of a component through its getter.
	 * 
	 * @param project
	 *            The project to work with.
	 * @param component
	 *            The object to read the attribute from.
	 * @param attribute_name
	 *            The attribute whose value will be read. Must not be
	 *            <code>null</code>.
	 * @exception InstallException
	 *                If the attribute does not exist or cannot be read.
	 * @return the value returned by the getter.
	 */
	public Object getAttribute(Project project, Object component, String attribute_name) throws InstallException {
		Method attribute = null;

		// Search first the getter whose name equals "get" + attribute_name.
		Method[] attributes = this.clazz.getMethods();
		// The exact name is tried first, case-insensitively, across all public methods including
		// inherited ones. Parameter count is not checked, so a getter that needs arguments fails
		// at invoke and is reported below.
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getName().toLowerCase().equals("get" + attribute_name.toLowerCase())) {
				attribute = attributes[i];
				break;
			}
		}

		if (attribute == null) {
			// still cannot find attribute, then search the first getter whose
			// name contains "get" + attribute_name.
			for (int i = 0; i < attributes.length; i++) {
				// The fallback takes the first method whose name contains "get" plus the name. For
				// example, "name" can match getNameList. Which method matches first depends on the
				// unspecified getMethods() order.
				if (attributes[i].getName().toLowerCase().contains("get" + attribute_name.toLowerCase())) {
					attribute = attributes[i];
					break;
				}
			}
		}

		// Components that are not AComponent are named by their class in error messages.
		String component_name = this.clazz.getName();
		if (component instanceof AComponent) {
			component_name = ((AComponent) component).getElementName();
		}

		if (attribute == null) {
			throw new InstallException("Attribute \"" + attribute_name + "\" does not exist for component \""
					+ component_name + "\"", 1);
		}

		Object return_value;
		try {
			return_value = attribute.invoke(component);

		} catch (Exception e) {
			throw new InstallException("Error occurred while getting attribute \"" + attribute_name
					+ "\" for component \"" + component_name + "\"", 1, e);

		}

		return return_value;
	}

	/**
	 * Adds CDATA to a component.
	 * 
	 * @param project
	 *            The project to work with. Must not be <code>null</code>.
	 * @param component
	 *            The parent component. Must not be <code>null</code>.
	 * @param text
	 *            The text data to add. Must not be <code>null</code>.
	 * @exception InstallException
	 *                If something goes wrong while setting the text data.
	 */
	public void addText(Project project, AComponent component, String text)
			throws InstallException {

		if (this.add_text_method == null) {

			// With no addText method, whitespace-only text between elements is ignored, while any
			// other text is an error.
			if (text.trim().length() == 0) {

				//
				// This is whitespace, so ignore it
				//
				return;

			}

			throw new InstallException(new Status(component, null,
					"Text data not supported for component \""
							+ component.getElementName() + "\"", 1));

		}

		try {

			// Each space, tab, CR or LF becomes one space, so the length is kept. For example,
			// "a\r\nb" becomes "a  b". Whitespace-only text is still passed on here.
			this.add_text_method.invoke(component,
					new Object[] { text.replaceAll("[ \\t\\n\\r]", " ") });

		} catch (Exception e) {

			throw new InstallException(new Status(component, null, "Error occurred while setting text data for component \""
					+ component.getElementName() + "\"", 1, e));

		}

	}

	/**
	 * Determines if this class supports creating a nested element of the
	 * specified name.
	 * 
	 * @param element_name
	 *            the potential child's element name. Must not be
	 *            <code>null</code>.
	 * @return true if this is a nested element that can be created
	 */
	public boolean supportsNestedElement(String element_name) {

		// Once the class has any typed add method, every name is reported as supported. Creating
		// the element can still fail later if no component class or matching method exists for
		// that name.
		return (this.nested_creators.containsKey(element_name.toLowerCase()) || this.add_type_methods.size() > 0);

	}

	/**
	 * Creates a Creator for creating a child of the specified element name.
	 * 
	 * @param project
	 *            The project to work with. Must not be <code>null</code>.
	 * @param parent
	 *            The parent object. Must not be <code>null</code>.
	 * @param element_name
	 *            The name of the child to create. Must not be
	 *            <code>null</code>.
	 * @param unknown_element
	 *            The unknown component
	 * @exception InstallException
	 *                If something goes wrong while creating the Creator.
	 * @return a <code>Creator</code> for creating a new element.
	 */
	public Creator getElementCreator(
			Project project,
			AComponent parent,
			String element_name,
			UnknownComponent unknown_element)
			throws InstallException {

		NestedCreator nested_creator = getNestedCreator(project, parent, element_name, unknown_element);

		return new Creator(project, parent, nested_creator);

	}

	/**
	 * This method creates the introspection-based "Creator" to handle creating
	 * children for elements with class clazz.
	 * 
	 * @param project
	 *            the current project
	 * @param parent
	 *            the object being constructed
	 * @param element_name
	 *            the name of the element
	 * @param child
	 *            the component for which to create the child
	 * @return the creator object
	 * @exception InstallException
	 *                if there is a problem
	 */
	private NestedCreator getNestedCreator(Project project, Object parent, String element_name, UnknownComponent child) throws InstallException {

		//
		// Is there a method with the same name as the element?
		//
		NestedCreator nested_creator = (NestedCreator) this.nested_creators.get(element_name.toLowerCase());
		// A named create, add or addConfigured method takes precedence over the typed add methods.
		if (nested_creator == null) {

			nested_creator = createAddTypeCreator(project, parent, element_name);

		}

		if (nested_creator == null) {

			throw new InstallException(new Status(child, null, "Unsupported component \"" + element_name + "\".", 1));

		}

		return nested_creator;

	}

	/**
	 * Creates a <code>NestedCreator</code> that uses one of this element's
	 * add...() methods.
	 * 
	 * @param project
	 *            the current project
	 * @param parent
	 *            the object to which the child is to be added
	 * @param element_name
	 *            the name of the element
	 * @exception InstallException
	 *                if something goes wrong or the class of the parameter to
	 *                the add..() method is ambiguous
	 * @return a <code>NestedCreator</code> object, or null if none of the
	 *         add..() methods match the element name.
	 */
	private NestedCreator createAddTypeCreator(Project project, Object parent, String element_name) throws InstallException {

		//
		// If there aren't any add...() methods, then we're done
		//
		if (this.add_type_methods.isEmpty()) {

			return null;

		}

		//
		// Find the class for this element.
		//
		ComponentHelper component_helper = ComponentHelper.getInstance(project);
		Class clazz = component_helper.getComponentClass(element_name);
		if (clazz == null) {

			//
			// Unknown element
			//
			return null;

		}

		//
		// Find the best match for this class (exact match or superclass)
		// If there are classes, A and B where A is a subclass of B and
		// both B and A are acceptable values, then A will be chosen.
		//
		Method method = getMatchingMethod(clazz, this.add_type_methods);
		if (method == null) {

			//
			// No matching method that will work for this class
			//
			return null;

		}

		// The component is built here, before Creator.create(), so getComponent() can return it
		// early. Each call builds a new NestedCreator with its own component.
		final AComponent component = component_helper.createComponent(element_name);
		if (component == null) {

			//
			// The component could not be created
			//
			return null;

		}

		return new NestedCreator(method) {

			public AComponent createInstance(Project project, AComponent parent, AComponent child)
					throws InvocationTargetException, IllegalAccessException, InstantiationException {

				// Plain "add" attaches the child as soon as it is created. "addConfigured" waits
				// for storeInstance, after the child has been configured. The child argument is
				// ignored, and the prebuilt component is always used.
				if (!getMethod().getName().endsWith("Configured")) {

					getMethod().invoke(parent, new Object[] { component });

				}

				return component;

			}

			public Object getComponent() {

				return component;

			}

			public void storeInstance(AComponent parent, AComponent child)
					throws InvocationTargetException, IllegalAccessException, InstantiationException {

				if (getMethod().getName().endsWith("Configured")) {

					getMethod().invoke(parent, new Object[] { component });

				}

			}

		};

	}


	/**
	 * gets the most closely matching method from a list of methods
	 * this automatically works if there s only one method to deal with.
	 *
	 * @param clazz a class whose instances must be accepted by the selected
	 *              method.
	 * @param methods a List of Method instances, each of which has a single
	 *                parameter of some type
	 * @return a Method object from methods which has exactly one parameter
	 *                with a type capable of receiving an instance of clazz.
	 *                If multiple matches are possible, then the method with
	 *                a parameter whose class is most closely related to clazz
	 *                is chosen. In other words, all things being equal
	 *               ((Foo) arg) is usually a closer match to clazz Bar than
	 *                (Baz) arg if class Bar extends Foo.
	 * @exception InstallException If there is ambiguity in the match caused
	 *                             by method parameter types which are both
	 *                             acceptable but not in an inheritance
	 *                             relationship
	 */
	protected Method getMatchingMethod(Class clazz, List methods) throws InstallException {

		Class matched_class = null;
		Method matched_method = null;

		// This relies on the order kept by insertAddTypeMethod, with more specific types first. If
		// a supertype came before its subtype, the subtype would reach the ambiguity branch and
		// throw.
		Iterator method_iter = methods.iterator();
		while (method_iter.hasNext()) {

			Method method = (Method) method_iter.next();
			Class method_class = method.getParameterTypes()[0];

			//
			// is the method acceptable at all?
			//
			if (method_class.isAssignableFrom(clazz)) {

				//
				// is it the first acceptable match
				//
				if (matched_class == null) {

					matched_class = method_class;
					matched_method = method;

				} else if (method_class.isAssignableFrom(matched_class)) {

					//
					// This parameter class is a supertype of the one already
					// matched, so we keep the more specific method.
					//

				} else {

					//
					// This parameter class is unrelated to the one already
					// matched but also acceptable, so the match is ambiguous.
					//
					throw new InstallException(new Status(null, "Ambiguous types: \"" + matched_class.getName()
							+ "\" and \"" + method_class.getName()
							+ "\" both match \"" + clazz.getName() + "\"", 1));

				}

			}

		}

		//
		// If matched_method is null here, then there isn't an
		// add...() method
		// that will work for this class.
		//
		return matched_method;

	}

	/**
	 * Inserts a method that is acceptable for adding the element in the correct
	 * order for how good the type matches the class of the element. When
	 * searching for a match, the most specific argument type wins, so the
	 * methods are ordered such that any method that is assignable from a given
	 * method is later in the list.
	 * 
	 * @param method
	 *            the method to insert into the list
	 */
	protected void insertAddTypeMethod(Method method) {

		Class argument_clazz = method.getParameterTypes()[0];
		for (int i = 0; i < this.add_type_methods.size(); i++) {

			Method current_method = (Method) this.add_type_methods.get(i);
			// Only one method is kept per parameter type. If a class has both add(X) and
			// addConfigured(X), only whichever getMethods() returned first is used.
			if (current_method.getParameterTypes()[0].equals(argument_clazz)) {

				// Methods are identical!
				return;

			} else if (current_method.getParameterTypes()[0].isAssignableFrom(argument_clazz)) {

				// The new method goes in front of the first method whose parameter is one of its
				// supertypes. This keeps subtypes ahead of their supertypes.
				this.add_type_methods.add(i, method);
				return;

			}

		}

		add_type_methods.add(method);

	}

	/**
	 * Returns true if this is a set method that is in the hidden set of
	 * methods, i.e. it is annotated with {@link Internal}.
	 * 
	 * @param method
	 *            the method to check
	 * @param argumentType
	 *            the argument type of the method
	 * @return true if the method is hidden
	 */
	protected boolean isHiddenSetMethod(Method method, Class argumentType) {

		return method.isAnnotationPresent(Internal.class);

	}

	

	/**
	 * Returns the name of the property to be given the type.
	 * 
	 * @param methodName
	 *            the method name
	 * @param prefix
	 *            the method prefix
	 * 
	 * @return the property name for methodName after its prefix has been
	 *         stripped, in lower case.
	 */
	protected String getPropertyName(String methodName, String prefix) {

		// The method name must start with the prefix. For example, ("setFileName", "set") gives
		// "filename", and ("add", "add") gives "".
		return methodName.substring(prefix.length()).toLowerCase();

	}

	/**
	 * Creates an attribute setter.
	 * 
	 * @param method
	 *            the method to set the attribute on
	 * @param parameter
	 *            the argument class
	 * @param attribute_name
	 *            the name of the attribute
	 * 
	 * @return an AttributeSetter to set the attribute on the target object,
	 *         or null if the argument class is not supported
	 */
	protected AttributeSetter createAttributeSetter(final Method method,
			Class parameter, final String attribute_name) {

		/*
		 * Change the parameter into its wrapper class, if it's a primitive,
		 * so that the checks below only need to handle the wrapper types.
		 */
		if (PRIMITIVE_TYPE_MAP.containsKey(parameter)) {

			// Primitive setters go through their wrapper. For example, setPort(int) with "8080"
			// reaches the constructor path below as new Integer("8080"). Reflection then unboxes
			// the value, and a non-numeric value fails there.
			parameter = (Class) PRIMITIVE_TYPE_MAP.get(parameter);

		}

		if (parameter.equals(String.class)) {

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					method.invoke(parent, (Object[]) new String[] { value });

				}

			};

		}

		// Character has no String constructor, so it needs its own case.
		if (parameter.equals(Character.class)) {

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					// An empty value is rejected. Only the first character is used, so "abc" sets
					// 'a'.
					if (value.length() == 0) {

						throw new Exception("The specified value \"" + value
								+ "\" is not a legal value for attribute \""
								+ attribute_name + "\"");

					}

					method.invoke(parent, (Object[]) new Character[] { new Character(value.charAt(0)) });

				}

			};

		}

		if (parameter.equals(Boolean.class)) {

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					// Only "on", "yes" and "true" give true, in any case. Every other value,
					// including a misspelling, gives false rather than an error.
					boolean is_true = (value.equalsIgnoreCase("on")
							|| value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"));

					method.invoke(parent, (Object[]) new Boolean[] { is_true ? Boolean.TRUE : Boolean.FALSE });

				}

			};

		}

		if (parameter.equals(Class.class)) {

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					try {

						// Class.forName(String) loads through the class loader of this code. A
						// missing class is rethrown unchecked and reported by setAttibute.
						method.invoke(parent, (Object[]) new Class[] { Class.forName(value) });

					} catch (ClassNotFoundException e) {

						throw new RuntimeException(e);

					}
				}

			};

		}

		if (parameter.equals(File.class)) {

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					// The value is used as given, so a relative path stays relative.
					method.invoke(parent, (Object[]) new File[] { new File(value) });

				}

			};

		}

		// This check comes before the constructor search, so enumerated types are always built
		// through setValue, even if they have a String constructor. Errors are wrapped here and
		// then wrapped again by setAttibute.
		if (AEnumeratedAttribute.class.isAssignableFrom(parameter)) {

			final Class argument_final = parameter;

			return new AttributeSetter(method) {

				public void setAttribute(Project project, AComponent parent, String value)
						throws InvocationTargetException, IllegalAccessException, Exception {

					// AEnumeratedAttributes don't know about projects.
					try {

						AEnumeratedAttribute enumerated_attribute = (AEnumeratedAttribute) argument_final.newInstance();
						enumerated_attribute.setValue(value);
						method.invoke(parent, new Object[] { enumerated_attribute });

					} catch (Exception e) {

						throw new InstallException(new Status(parent, null,
								"Error occurred while setting attribute \""
										+ attribute_name
										+ "\" for component \"" + parent.getElementName() + "\"", 1, e));

					}
				}

			};

		}


		/*
		 * Otherwise the class needs a constructor taking a Project and a
		 * String, or just a String.
		 */
		boolean include_project = false;
		Constructor constructor = null;
		try {

			// A (Project, String) constructor is preferred over a plain (String) constructor.
			constructor = parameter.getConstructor(new Class[] { Project.class, String.class });
			include_project = true;

		} catch (NoSuchMethodException e) {

			try {

				constructor = parameter.getConstructor(new Class[] { String.class });

			} catch (NoSuchMethodException e2) {

				// This return of null makes the constructor loop skip the setter.
				return null;

			}

		}

		final boolean final_include_project = include_project;
		final Constructor final_constructor = constructor;
		return new AttributeSetter(method) {

			public void setAttribute(Project project, AComponent parent, String value)
					throws InvocationTargetException, IllegalAccessException, Exception {

				try {

					Object[] arguments = null;
					if (final_include_project) {

						arguments = new Object[] { project, value };

					} else {

						arguments = new Object[] { value };

					}

					Object attribute = final_constructor
							.newInstance(arguments);

					// A public setProject is also called when a project is given, even if the
					// constructor already took the project.
					if (project != null) {

						try {

							Method set_project_method = attribute
									.getClass().getMethod("setProject",
											new Class[] { Project.class });

							if (set_project_method != null) {

								set_project_method.invoke(attribute,
										new Object[] { project });

							}

						} catch (NoSuchMethodException e) {
						}

					}

					method.invoke(parent, new Object[] { attribute });

				} catch (InstantiationException e) {

					// An abstract or uninstantiable argument type surfaces here as an unchecked
					// exception.
					throw new RuntimeException(e);

				}

			}

		};

	}

	/**
	 * Sets an attribute from the attribute name and value.
	 */
	private static abstract class AttributeSetter {

		/**
		 * The method to invoke.
		 */
		private Method method = null;

		/**
		 * Constructor.
		 * 
		 * @param method
		 *            The method to wrap.
		 */
		public AttributeSetter(Method method) {

			this.method = method;

		}

		/**
		 * Sets the attribute.
		 * 
		 * @param project
		 *            The project to use.
		 * @param parent
		 *            The object to which the attribute will be set.
		 * @param value
		 *            The value of the attribute.
		 * @exception InvocationTargetException
		 *                If the underlying code throws an exception.
		 * @exception IllegalAccessException
		 *                If the underlying method does not allow access to the
		 *                method.
		 * @exception Exception
		 *                For other errors.
		 */
		abstract public void setAttribute(Project project,
				AComponent parent, String value)
				throws InvocationTargetException, IllegalAccessException,
				Exception;

	}

	/**
	 * Creates components that have a constructor and an add, and some have a
	 * Project constructor and add...(), while others only have a no-arg
	 * constructor and add...().
	 */
	private class AddNestedCreator extends NestedCreator {

		/**
		 * The add behavior.
		 */
		public static final int ADD = 1;

		/**
		 * The addConfigured behavior.
		 */
		public static final int ADD_CONFIGURED = 2;

		/** The constructor to use for creating components. */
		private Constructor constructor = null;

		/** The add/addConfigured behavior. */
		private int behavior = 0;

		/**
		 * Constructor.
		 * 
		 * @param method
		 *            the method to wrap.
		 * @param constructor
		 *            The constructor used to create components.
		 * @param behavior
		 *            the add behavior
		 */
		public AddNestedCreator(Method method, Constructor constructor, int behavior) {

			super(method);
			this.constructor = constructor;
			this.behavior = behavior;

		}

		/**
		 * Determines if there are known subclasses
		 * 
		 * @return true if there are known subclasses
		 */
		public boolean isPolymorphic() {

			// Every add-based creator reports itself as polymorphic.
			return true;

		}

		/**
		 * Returns the base class of the element.
		 * 
		 * @return the class that was passed as the element
		 */
		public Class getElementClass() {

			return this.constructor.getDeclaringClass();

		}

		/**
		 * Creates a instance.
		 * 
		 * @param project
		 *            The project to work with. Must not be <code>null</code>.
		 * @param parent
		 *            The parent component. Must not be <code>null</code>.
		 * @param child
		 *            The child component for which to defer component creation,
		 *            or null.
		 * @exception InvocationTargetException
		 *                If the underlying code throws an exception.
		 * @exception IllegalAccessException
		 *                If the underlying method does not allow access to the
		 *                method.
		 * @exception InstantiationException
		 *                For other errors.
		 * @return a component
		 */
		public AComponent createInstance(Project project, AComponent parent, AComponent child)
				throws InvocationTargetException, IllegalAccessException, InstantiationException {

			// A child passed in is reused. Otherwise the child is built from the constructor
			// chosen when the class was inspected, which is either no-arg or takes a Project.
			if (child == null) {

				//
				// Pass the project only if the constructor takes it.
				//
				child = (AComponent) this.constructor.newInstance(this.constructor.getParameterTypes().length == 0 ? new Object[] {} : new Object[] { project });

			}

			// With ADD the parent receives the child before its attributes are set. ADD_CONFIGURED
			// defers this to storeInstance.
			if (this.behavior == ADD) {

				getMethod().invoke(parent, new Object[] { child });

			}

			return child;

		}

		/**
		 * Sets the local property of the component.
		 * 
		 * @param child
		 *            the component to set
		 */
		public void storeInstance(AComponent parent, AComponent child)
				throws InvocationTargetException, IllegalAccessException, InstantiationException {

			if (this.behavior == ADD_CONFIGURED) {

				getMethod().invoke(parent, new Object[] { child });

			}

		}

	}

	/**
	 * Creates components using a create...() method.
	 */
	private class CreateNestedCreator extends NestedCreator {

		/**
		 * Constructor.
		 * 
		 * @param method
		 *            the method to wrap.
		 */
		public CreateNestedCreator(Method method) {

			super(method);

		}

		/**
		 * Creates an child instance.
		 * 
		 * @param project
		 *            The project to work with. Must not be <code>null</code>.
		 * @param parent
		 *            The parent component. Must not be <code>null</code>.
		 * @param child
		 *            The component for which to defer component creation, or
		 *            null.
		 * @exception InvocationTargetException
		 *                If the underlying code throws an exception.
		 * @exception IllegalAccessException
		 *                If the underlying method does not allow access to the
		 *                method.
		 * @exception InstantiationException
		 *                For other errors.
		 * @return a component
		 */
		public AComponent createInstance(Project project, AComponent parent, AComponent child)
				throws InvocationTargetException, IllegalAccessException, InstantiationException {

			// The project and child arguments are ignored. A create method whose return value is
			// not an AComponent fails this cast, and the failure is reported by Creator.create().
			return (AComponent) getMethod().invoke(parent, new Object[] {});

		}

	}

	/**
	 * Creates a nested component through a method of the parent.
	 */
	static abstract class NestedCreator {

		/** The wrapped method. */
		private Method method = null;

		/**
		 * Constructor.
		 * 
		 * @param method
		 *            the method to wrap.
		 */
		public NestedCreator(Method method) {

			this.method = method;

		}

		/**
		 * Access to the wrapped method.
		 * 
		 * @return the method.
		 */
		public Method getMethod() {

			return method;

		}

		/**
		 * Determines if there are known subclasses
		 * 
		 * @return true if there are known subclasses
		 */
		public boolean isPolymorphic() {

			return false;

		}

		/**
		 * Returns the base class of the element.
		 * 
		 * @return the class that was passed as the element
		 */
		public Class getElementClass() {

			return null;

		}

		/**
		 * Creates an instance.
		 * 
		 * @param project
		 *            The project to work with. Must not be <code>null</code>.
		 * @param parent
		 *            The parent component. Must not be <code>null</code>.
		 * @param child
		 *            The component for which to defer component creation, or
		 *            null.
		 * @exception InvocationTargetException
		 *                If the underlying code throws an exception.
		 * @exception IllegalAccessException
		 *                If the underlying method does not allow access to the
		 *                method.
		 * @exception InstantiationException
		 *                For other errors.
		 * @return a component
		 */
		public abstract AComponent createInstance(Project project, AComponent parent, AComponent child)
				throws InvocationTargetException, IllegalAccessException, InstantiationException;

		/**
		 * Returns the instance of the component if there is one.
		 * 
		 * @return null
		 */
		public Object getComponent() {

			return null;

		}

		/**
		 * Sets the local property of the component.
		 * 
		 * @param child
		 *            the component to set
		 */
		public void storeInstance(AComponent parent, AComponent child)
				throws InvocationTargetException, IllegalAccessException, InstantiationException {
		}

	}

	/** Creates components for nested elements. */
	public static final class Creator {

		/** The project to work with. */
		private Project project;

		/** An introspection-specific creator. */
		private NestedCreator nested_creator;

		/** The parent of the child. */
		private AComponent parent;

		/** The generated component instance. */
		private AComponent component;

		/**
		 * Creates a creator.
		 * 
		 * @param project
		 *            The project to work with.
		 * @param parent
		 *            the parent of the child being created.
		 * @param nested_creator
		 *            the specific creator appropriate for this element type.
		 */
		private Creator(Project project, AComponent parent, NestedCreator nested_creator) {

			this.project = project;
			this.parent = parent;
			this.nested_creator = nested_creator;

		}

		/**
		 * Creates the child element but does not set it on the parent.
		 * 
		 * @exception InstallException
		 *                For other errors.
		 * 
		 * @return a component
		 */
		public AComponent create() throws InstallException {

			try {

				// On the first call the component is null. A second call on the same Creator
				// passes the earlier component back as the child.
				this.component = this.nested_creator.createInstance(this.project, this.parent, this.component);

				if (this.project != null) {

				}

				return this.component;

			} catch (Exception e) {

				throw new InstallException(new Status(this.parent, null, "Error occurred while creating child of component \""
						+ this.parent + "\"", 1, e));

			}

		}

		/**
		 * The component instance held by the nested creator.
		 * 
		 * @return a component instance, or null if the nested creator holds
		 *         none.
		 */
		public Object getInstance() {

			return this.nested_creator.getComponent();

		}

		/**
		 * Sets the local property of the component on the parent.
		 * 
		 * @exception InstallException
		 *                If something goes wrong while setting the attribute.
		 */
		public void storeInstance() throws InstallException {

			try {

				// This must follow create() and the configuration of the child, because
				// addConfigured methods attach the child only here.
				this.nested_creator.storeInstance(this.parent, this.component);

			} catch (Exception e) {

				throw new InstallException(new Status(this.component, null, "Unable to add child component \""
						+ this.component.getElementName() + "\" to parent component \""
						+ this.parent.getElementName() + "\"", 1, e));

			}

		}

	}

}
