/*
 * Holds one parsed XML element until its component can be configured. It keeps the component, its
 * attributes in the order set, the accumulated text, the child wrappers, and the creator that
 * stores a configured child in its parent. configure pushes attributes and text into the component
 * through the IntrospectionHelper for its class. It then configures and stores each child that has
 * a creator, and finally registers the component under its "id" attribute. A configured flag turns
 * repeat calls into no-ops until setComponent or reconfigure clears it.
 */
package belvidor.realtime.sdk.installfw.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;

/**
 * A component wrapper provides the wrapper necessary to construct the component object tree in
 * memory one xml element at a time.
 */
public class ComponentWrapper {
    // Instance members ---------------------------------------------------------------------------

    private String    element_name = null;
    private List      children = new ArrayList();
    private AComponent component = null;
    private IntrospectionHelper.Creator  creator = null;
    /**
     * The name list keeps attributes in the order they were set. A repeated name appears twice in
     * the list but maps to its last value, so that value is applied twice.
     */
    private List      attribute_names = new ArrayList();
    private Map       attribute_map = new HashMap();
    private StringBuffer	characters = null;
	private boolean         configured = false;
    
    // Constructors -------------------------------------------------------------------------------

    public ComponentWrapper(AComponent component, String element_name) {
        this.component = component;
        // Actions get a link back to the wrapper that holds them.
        if (component instanceof AAction) {
            ((AAction)component).setActionWrapper(this);
        }
        this.element_name = element_name;
    }
    
    // Public Methods -----------------------------------------------------------------------------
    
    public void setComponent(AComponent component) {
        this.component = component;
        // A replacement component has not yet received the stored attributes, text or children, so
        // the next configure call must run in full.
        configured = false;
    }

    public void setCreator(IntrospectionHelper.Creator creator) {
		this.creator = creator;
	}
	
    public IntrospectionHelper.Creator getCreator() {
		return creator;
	}
    
    public AComponent getComponent() {
        return component;
    }
    
    public void setAttribute(String name, String value) {
        attribute_names.add(name);
        attribute_map.put(name, value);
    }
    
    public void addChild(ComponentWrapper child) {
        children.add(child);
    }
    
    public ComponentWrapper getChild(int index) {
        return (ComponentWrapper)children.get(index);
    }
    
    public Iterator getChildren() {
        return children.iterator();
    }
    
    public void addText(String data) {
		// Empty input leaves characters null, so getText still returns "" and configure skips the
		// text step.
		if (data.length() == 0) {
			return;
		} else if (characters == null) {
			characters = new StringBuffer(data);
		} else {
			characters.append(data);
		}
	}
	
	public void addText(char[] buffer, int start, int count) {
		if (count == 0) {
			return;
		}
		
		if (characters == null) {
			// The buffer starts with room for count characters; append then copies buffer[start]
			// through buffer[start + count - 1].
			characters = new StringBuffer(count);
		}
		
		characters.append(buffer, start, count);
	}
	
	public String getText() {
		if (characters == null) {
			return "";
		} else {
			return characters.toString();
		}
	}

	public String getElementName() {
		return element_name;
	}
	
    public void configure(Project project) throws InstallException {
        configure(project, true);
    }
	
	/**
	 * Applies the attributes and text to the component and configures the nested components.
	 */
	public void configure(Project project, boolean configure_children) throws InstallException {
		if (configured) {
			return;
		}
		
		String ref_id = null;
		
		IntrospectionHelper introspection_helper = IntrospectionHelper.getInstance(component.getClass());
		
		// Handle the attributes
		if (attribute_names != null) {
			Iterator attribute_iter = attribute_names.iterator();
			while (attribute_iter.hasNext()) {
				String name = (String)attribute_iter.next();
				String value = (String)attribute_map.get(name);
				
				// Any failure other than one on "id" aborts with configured still false, so a
				// later call starts again from the first attribute.
				try {
					introspection_helper.setAttibute(project, component, name, value);
				} catch (InstallException e) {
					if (name.equals("id")) {
						// An "id" the component doesn't accept is still registered as a reference below.
					} else {
						throw e;
					}
				}
			}
			
			ref_id = (String)attribute_map.get("id");
		}
		
		// Handle the text
		if (characters != null) {
			try {
				// Any exception from adding text is wrapped in an error status attributed to this
				// component.
				introspection_helper.addText(project, component, getText().toString());
			} catch (Exception e) {
				throw new InstallException(
					new Status(
                        getComponent(),
                        null,
                        "Error occurred while adding text to the component \""
                        + getComponent().getElementName() + "\"",
						IStatus.ERROR,
						e
                    )
                );
			}
		}
		
		// Handle all the nested elements
		Iterator children_iter = getChildren();
		while (children_iter.hasNext()) {
			ComponentWrapper child = (ComponentWrapper)children_iter.next();
			// Each child action is re-linked to its wrapper even when the child is not configured
			// here.
			if (child.getComponent() instanceof AAction) {
				((AAction)child.getComponent()).setActionWrapper(child);
			}
			
			// Children without a creator, or all children when configure_children is false, stay
			// unconfigured. storeInstance runs only after the child is fully configured.
			if (child.getCreator() != null && configure_children) {
				child.configure(project);
				child.creator.storeInstance();
			}
		}

		if (ref_id != null) {
			// The reference is registered last, once the component and its children are
			// configured.
			project.addReference(ref_id, component);
		}
	
		// Reached only when every step succeeded, so a failed call can be retried.
		configured = true;
	}
	
	public void reconfigure(Project project) throws InstallException {
		// Clearing the flag forces attributes, text and children to be applied again, with
		// children always included.
		configured = false;
		configure(project);
	}
}
