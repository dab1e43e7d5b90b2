/*
 * Keeps one definition table per project, mapping lower-cased tag names to ComponentDefinitions,
 * and creates components from it. The table is seeded at construction from two bundled properties
 * resources, actions first and then types. getInstance caches one helper per project in a static
 * map. createComponent looks up the definition, instantiates it and stamps the element name and
 * location. For actions it also sets the action type and records a weak reference grouped by tag
 * name. Types load into the same table after actions, so a type with an action's name replaces
 * that action.
 */
package belvidor.realtime.sdk.installfw.core;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;

/**
 * The ComponentHelper is responsible for managing all component definitions within a project and
 * for creating new component instances from them.
 */
public class ComponentHelper {

    // Static members -----------------------------------------------------------------------------
    
    private static Map<Project, ComponentHelper> component_helpers = 
        new HashMap<Project, ComponentHelper>();

    // Instance members ---------------------------------------------------------------------------

    private Project                 project = null;
    /**
     * Maps a tag name to a list of WeakReferences to actions created under that name, so recording
     * an action does not keep it from being garbage collected.
     */
    private Map                     created_actions = new HashMap();
    /**
     * Holds action and type definitions together. setProject replaces it with an empty table.
     */
    private ComponentDefinitionMap  action_defn_table = null;
    
    // Constructors -------------------------------------------------------------------------------
    
    protected ComponentHelper(Project project) throws InstallException {
        // The order matters: setProject creates the table that initComponentDefinitions fills, and
        // supplies the project whose class loader each definition receives.
        setProject(project);
        initComponentDefinitions();
    }
    
    // Public Methods -----------------------------------------------------------------------------
    
    /**
     * Each project has a corresponding component helper.
     */
    public static ComponentHelper getInstance(Project project) throws InstallException {
        // The first call for a project builds a helper, which reads both resources. Later calls
        // return the cached helper; projects are matched by their equals and hashCode.
        ComponentHelper component_helper = component_helpers.get(project);
		if (component_helper == null) {
			component_helper = new ComponentHelper(project);
			component_helpers.put(project, component_helper);
		}
		
		return component_helper;
    }
    
    public void addComponentDefinition(String component_name, ComponentDefinition component_defn) {
        // The table lower-cases names, so "Copy" and "copy" share one entry and the later
        // definition wins.
        action_defn_table.put(component_name, component_defn);
    }
    
    public void setProject(Project project) {
        this.project = project;
        // The new table is empty, so calling this after construction drops the defaults until
        // initComponentDefinitions runs again.
        action_defn_table = new ComponentDefinitionMap(project);
    }
    
    /**
	 * Creates the component for an element, records its name and location and keeps track of
	 * created actions.
	 */
	public AComponent createComponent(String component_name, UnknownComponent unknown_element) 
        throws InstallException {
		// A null result, from an unknown tag or a class that failed to load, is returned as is and
		// nothing is stamped or recorded.
		AComponent component = createComponent(component_name);
		if (component != null) {
			component.setElementName(component_name);
			component.setLocation(unknown_element.getLocation());
		
			// Only actions get an action type and are tracked in created_actions.
			if (component instanceof AAction) {
				AAction action = (AAction)component;
				action.setActionType(component_name);
				addCreatedAction(component_name, action);
			}
		}

        return component;
	}
	
    /**
     * Returns null when no definition exists. Failures during creation surface as InstallException
     * from the definition.
     */
    public AComponent createComponent(String component_name) throws InstallException {
        ComponentDefinition component_defn = getComponentDefinition(component_name);		
		if (component_defn == null) {
			return null;
		}
		
        return component_defn.create(project);
    }
    
    public Class getComponentClass(String component_name) {
        ComponentDefinition type_defn = getComponentDefinition(component_name);
        if (type_defn == null) {
            return null;
        } else {
            return type_defn.getComponentClass(project);
        }
    }

    public ComponentDefinition getComponentDefinition(String component_name) {
		return action_defn_table.getDefinition(component_name);
	}
	
    public void initComponentDefinitions() throws InstallException {
        initActionDefinitions();
        initTypeDefinitions();
    }
    
    // Private/Protected Methods ------------------------------------------------------------------

	protected void initActionDefinitions() throws InstallException {
		// The absolute path makes getResourceAsStream look it up from the classpath root.
		String      action_defn_path = "/belvidor/realtime/sdk/installfw/actiondefs/default.properties";
		InputStream input_stream = null;

		try {
			Properties properties = new Properties();
			input_stream = this.getClass().getResourceAsStream(action_defn_path);
			// A missing resource aborts helper construction with an error, since no default
			// actions could be registered.
			if (input_stream == null) {
		        throw new InstallException(
		            new Status(
                        project,
                        null,
                        "Unable to load the default action list from resource \"" + action_defn_path
                            + "\"",
		                IStatus.ERROR
		            )
                );
			}
			
			properties.load(input_stream);
			// Each key is a tag name and its value a class name. Classes are not loaded here but
			// on first use, through the project's class loader.
			Enumeration property_enum = properties.propertyNames();
			while (property_enum.hasMoreElements()) {
				String               property_name = (String)property_enum.nextElement();
				String               class_name = properties.getProperty(property_name);
		        ComponentDefinition  component_defn = new ComponentDefinition();
				
				component_defn.setName(property_name);
				component_defn.setClassName(class_name);
				component_defn.setClassLoader(project.getProjectClassLoader());
		
				action_defn_table.put(property_name, component_defn);
			}
		} catch (IOException e) {
		    throw new InstallException(
		        new Status(
                    project,
                    null,
                        "Error occurred while loading default action list from resource \""
		                + action_defn_path + "\"",
                    IStatus.ERROR,
                    e
                )
            );
		} finally {
			// The stream is closed on success and on failure, and an IOException from close is
			// swallowed.
			if (input_stream != null) {
				try {
					input_stream.close();
				} catch (IOException e) { }
			}
		}
	}

    /**
     * Loads the default type definitions into the same definition table as the actions.
     */
    protected void initTypeDefinitions() throws InstallException {
        // Entries go into the same table as the actions and are read after them, so an entry whose
        // name matches an action replaces it.
        String      type_defn_path = "/belvidor/realtime/sdk/installfw/typedefs/default.properties";
        InputStream input_stream = null;
        try {
            Properties     properties = new Properties();
            input_stream = this.getClass().getResourceAsStream(type_defn_path);
            if (input_stream == null) {
                throw new InstallException(
                    new Status(
                        project,
                        null,
                            "Unable to load the default type list from resource \"" + type_defn_path
                    + "\"",
                        IStatus.ERROR
                    )
                    );
            }
            properties.load(input_stream);
                Enumeration property_enum = properties.propertyNames();
            while (property_enum.hasMoreElements()) {
                String               property_name = (String)property_enum.nextElement();
                String               class_name = properties.getProperty(property_name);
                ComponentDefinition  component_defn = new ComponentDefinition();
                    
                component_defn.setName(property_name);
                component_defn.setClassName(class_name);
                component_defn.setClassLoader(project.getProjectClassLoader());
                    
                action_defn_table.put(property_name, component_defn);
            }
        } catch (IOException e) {
            throw new InstallException(
                new Status(
                    project,
                    null,
                        "Error occurred while loading default type list from resource \""
                    + type_defn_path + "\"",
                    IStatus.ERROR,
                        e
                )
                );
        } finally {
            if (input_stream != null) {
                try {
                    input_stream.close();
                } catch (IOException e) { }
            }
        }
    }

    protected void addCreatedAction(String type, AAction action) {
		// Locking the map keeps two callers from each creating a list for the same type, or from
		// adding to one list at once.
		synchronized (created_actions) {
			List actions = (List)created_actions.get(type);
			if (actions == null) {
				actions = new ArrayList();
				created_actions.put(type, actions);
			}
			
			// Each creation adds one entry, so the same action created twice under a type appears
			// twice.
			actions.add(new WeakReference(action));
		}
	}

    // Inner classes ------------------------------------------------------------------------------

	/**
	 * Definition table of a single project; names are stored in lower case so lookups ignore case.
	 */
	private static class ComponentDefinitionMap extends HashMap {
		/**
		 * String keys are lower-cased on insert, and getDefinition lower-cases the query, so
		 * lookups ignore case; e.g. put("MkDir", d) followed by getDefinition("mkdir") returns d.
		 */
		private Project project = null;
		
		public ComponentDefinitionMap(Project project) {
			this.project = project;
		}
		
		@Override
		public Object put(Object key, Object value) {
			if (key instanceof String) {
				key = ((String)key).toLowerCase();
			}
			
			return super.put(key, value);
		}
		
		public ComponentDefinition getDefinition(String name) {
			return (ComponentDefinition)super.get((name).toLowerCase());
		}

		public Object getComponentClass(String name) {
			ComponentDefinition type_defn = getDefinition(name);
			if (type_defn == null) {
				return null;
			} else {
				return type_defn.getComponentClass(project);
			}
		}
	}
}
