/*
 * Links a component tag name to the Java class that implements it and instantiates that class on
 * demand. The class can be given directly or by name. A class given by name is loaded on first use
 * through the stored class loader, or through Class.forName when no loader is set, and is then
 * cached. create prefers a public no-argument constructor and falls back to one taking a Project,
 * then registers the new instance with the project.
 */
package belvidor.realtime.sdk.installfw.core;

import java.lang.reflect.Constructor;

/**
 * A component definition basically links an installation component (tag) to a java class. A component
 * defintion can use a class object or it's class name to dynamically locate the class. Namespaces 
 * are not dealt with the namespace need to be included in the name attribute.
 */  
public class ComponentDefinition {
    // Instance members ---------------------------------------------------------------------------
    
	private String          name = null;
	private Class           clazz = null;
	private ClassLoader     class_loader = null;
	private String          class_name = null;

    // Public Methods -----------------------------------------------------------------------------
	
	public void setName(String name) { this.name = name; }
	
	public String getName() { return name; }
	
	/**
	 * A class only fills in the loader and name that are still unset, so values given earlier
	 * through setClassLoader or setClassName take precedence.
	 */
	public void setClass(Class clazz) { 
        this.clazz = clazz;
		if (clazz == null) {
			return;
		}
		
		if (class_loader == null) {
			class_loader = clazz.getClassLoader();
		}	
		
		if (class_name == null) {
			class_name = clazz.getName();
		}
    }
	
	public void setClassName(String class_name) { 
		this.class_name = class_name; 
	}
	
	public String getClassName() { return class_name; }
	
	public void setClassLoader(ClassLoader class_loader) { this.class_loader = class_loader; }
	
	public ClassLoader getClassLoader() { return class_loader; }
	
	/**
	 * Any Throwable while loading is logged as an error against the project and null is returned.
	 * Because clazz stays null, the next call tries loading again.
	 */
	public Class getComponentClass(Project project) { 
		if (clazz != null)  {
			return clazz;
		}
		
		try {
			if (class_loader == null) {
				clazz = Class.forName(class_name);
			} else {
                clazz = class_loader.loadClass(class_name);
			}
		} catch (Throwable e) {
			project.log(
				"Unable to load a dependant class (" + e + ") for component type " + name, 
			    IStatus.ERROR
            );
		}
		
		return clazz;
	}

	public AComponent create(Project project) throws InstallException {
		Class clazz = getComponentClass(project);
		if (clazz == null) {
			return null;
		}

		try {
			Constructor constructor = null;
			boolean     no_arguments = false;
			
			// The no-argument form is tried first. getConstructor sees only public constructors,
			// and if neither form exists the second NoSuchMethodException reaches the generic
			// handler below.
			try {
				constructor = clazz.getConstructor();
				no_arguments = true;
			} catch (NoSuchMethodException e) {
				constructor = clazz.getConstructor(Project.class);
			}

			AComponent component = null;
			if (no_arguments) {
				component = (AComponent)constructor.newInstance();
			} else {
				component = (AComponent)constructor.newInstance(project);
			}

			// The component is tied to the project only after construction succeeds.
			project.setProjectReference(component);
			return component;
		} catch (java.lang.NoClassDefFoundError e) {
		    throw new InstallException(
		        new Status(
	                project,
	                null,
                        "Unable to create component \"" + name + "\". A class required by class \"" + class_name
                        + "\" could not be" + "found.",
	                IStatus.ERROR,
	                e
	            )
            );
	    } catch (Exception e) {
		    throw new InstallException(
		        new Status(
	                project,
	                null, 
	                "Error occurred while creating component \"" + name + "\"",
	                IStatus.ERROR, 
	                e
	            )
            );
	    }
	}
}
