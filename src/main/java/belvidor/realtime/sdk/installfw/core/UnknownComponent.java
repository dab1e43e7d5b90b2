/*
 * Stands in for a script element, known only by its element name, until configure turns it into a
 * real component through ComponentHelper. Configuring hands the shared ComponentWrapper to that
 * component and then walks the nested UnknownComponent children. Each child the parent class
 * supports as a nested element is created through IntrospectionHelper, recursively; the others are
 * passed to an IActionContainer parent as actions. Configure must run before init, shouldExecute
 * and execute: until then they throw InstallException, and afterwards they delegate to the
 * component when it is an AAction.
 */
package belvidor.realtime.sdk.installfw.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.actiondefs.IActionContainer;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class UnknownComponent extends AAction
{
	private String qualified_name = null;
	
	/**
	 * Null until the first addChild, so getChildren returns null for an element with no children.
	 */
	private List children = null;
	
	/**
	 * Set by configure and null until then; the lifecycle methods check for that null.
	 */
	private AComponent component = null;

	
	/**
	 * @param element_name
	 */
	public UnknownComponent(String element_name)
	{
		setElementName(element_name);
	}

	
	/**
	 * @param child
	 */
	public void addChild(UnknownComponent child)
	{
		if (children == null) children = new ArrayList();
		
		children.add(child);
	}

	public void configure() throws InstallException
	{
		// Creates the component from this element's own name, then configures it.
		configure(createComponent(this));
	}

	/**
	 * @throws InstallException
	 */
	public void configure(AComponent component) throws InstallException
	{
		this.component = component;
		
		// The wrapper is given its component before the children are processed, because
		// handleChildren fills in the wrapper's indexed children.
		getActionWrapper().setComponent(component);
		
		AAction action = null;
		if (this.component instanceof AAction)
		{
			action = (AAction)this.component;
			
			action.setActionWrapper(getActionWrapper());
		}
		
		// Children are attached first, so the component's own configure runs only after its nested
		// components and actions are in place.
		handleChildren(this.component, getActionWrapper());
		
		if (action != null)
		{
			action.configure();
		}
		else
		{
			// A component that is not an action is configured through the wrapper instead, using
			// this element's project.
			getActionWrapper().configure(getProject());
		}
	}

	public void execute(IProgressMonitor monitor) throws InstallException
	{
		if (component == null)
		{
			throw new InstallException(new Status(getProject(), null, "Unable to execute component of type \"" + getElementName() + "\"", IStatus.ERROR));
		}
		// A component that is not an action has nothing to run, so for it execute only checks that
		// configure happened.
		if (component instanceof AAction)
		{
			((AAction)component).execute(monitor);
		}
	}

	public List getChildren() { return children; }
	
	public Object getComponent() { return component; }
	
	
	public String getQualifiedName() { return qualified_name; }
	
	public String getProgress()
	{
		if (component instanceof AAction)
		{
			return ((AAction)component).getProgress();
		}
		return "Executing \"" + getElementName() + "\" component ...";
	}

	public int getProgressSize()
	{
		if (component instanceof AAction)
		{
			return ((AAction)component).getProgressSize();
		}
		return super.getProgressSize();
	}


	public void init() throws InstallException
	{
		if (component == null)
		{
			throw new InstallException(new Status(getProject(), null, "Unable to initialize component of type \"" + getElementName() + "\"", IStatus.ERROR));
		}
		if (component instanceof AAction) 
		{
			((AAction)component).init();
		}
	}
	
	/**
	 * @param qualified_name
	 */
	public void setQualifiedName(String qualified_name) { this.qualified_name = qualified_name; }
	
	public boolean shouldExecute() throws InstallException
	{
		if (component == null)
		{
			throw new InstallException(new Status(getProject(), null, "Unable to execute component of type \"" + getElementName() + "\"", IStatus.ERROR));
		}
		if (component instanceof AAction)
		{
			return ((AAction)component).shouldExecute();
		}
		// A component that is not an action is always treated as needing execution.
		return true;
	}
	
	/**
	 * @throws InstallException
	 */
	protected AComponent createComponent(UnknownComponent unknown_component) throws InstallException
	{
		ComponentHelper component_helper = ComponentHelper.getInstance(getProject());
		
		String component_name = unknown_component.getElementName();
		
		AComponent component = component_helper.createComponent(component_name, unknown_component); 
		// A null result from the helper means no component is known under this name. It becomes an
		// InstallException that carries this element's location.
		if (component == null)
		{
			throw new InstallException(new Status(getProject(), null, unknown_component.getLocation(), null, "Unable to create component \"" + component_name + "\".", IStatus.ERROR));				
		}
		return component;					
	}

	
	/**
	 * Creates the nested children of the given parent; children that are not
	 * supported as nested elements are added as actions to a container parent.
	 * 
	 * @param parent
	 * @param wrapper 
	 * @throws InstallException
	 */
	protected void handleChildren(AComponent parent, ComponentWrapper wrapper) throws InstallException
	{
		Class parent_class = parent.getClass();
		
		IntrospectionHelper introspection_helper = IntrospectionHelper.getInstance(parent_class);
		if (children != null)
		{
			Iterator child_iter = children.iterator();
			// The counter pairs the i-th script child with the wrapper's i-th child, so the
			// wrapper's children must follow the same order as the children list.
			for (int i = 0; child_iter.hasNext(); ++i)
			{
				ComponentWrapper child_wrapper = wrapper.getChild(i);
				
				UnknownComponent child = (UnknownComponent)child_iter.next();
				
				if (createChildComponent(introspection_helper, parent, child, child_wrapper) == false)
				{
					// A child the parent cannot nest is added unchanged, still an
					// UnknownComponent, as an action if the parent can hold actions; otherwise the
					// element is rejected.
					if (parent instanceof IActionContainer)
					{
						((IActionContainer)parent).addAction(child);
					}
					else
					{
						throw new InstallException(new Status(child, null, "Unsupported element \"" + child.getElementName() + "\"", IStatus.ERROR));
					}
				}
			}
		}
	}


	/**
	 * @param introspection_helper
	 * @param parent
	 * @param child
	 * @param child_wrapper
	 * @return
	 * 			<code>true</code> if the child was created as a nested element
	 * @throws InstallException
	 */
	private boolean createChildComponent(IntrospectionHelper introspection_helper, AComponent parent, UnknownComponent child, ComponentWrapper child_wrapper) throws InstallException
	{
		String child_component_name = child.getElementName();
		
		if (introspection_helper.supportsNestedElement(child_component_name))
		{
			IntrospectionHelper.Creator creator = introspection_helper.getElementCreator(getProject(), parent, child_component_name, child);
			
			AComponent child_instance = creator.create();
			
			child_wrapper.setCreator(creator);
			
			child_wrapper.setComponent(child_instance);
			
			// The new instance takes its project, element name and location from the placeholder.
			// An action also gets its wrapper, with the element name as its action type.
			child_instance.setProject(getProject());
			
			child_instance.setElementName(child_component_name);
			
			child_instance.setLocation(child.getLocation());
			
			if (child_instance instanceof AAction)
			{
				AAction child_task = (AAction)child_instance;
				
				child_task.setActionWrapper(child_wrapper);
				
				child_task.setActionType(child_component_name);
			}

			// The recursion runs the child's own children list against the new instance, so
			// grandchildren are checked against the child's class, not the parent's.
			child.handleChildren(child_instance, child_wrapper);
			
			return true;
		}
		return false;
	}
}
