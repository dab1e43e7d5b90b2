package belvidor.realtime.sdk.installfw.xml;

import java.io.File;
import java.util.Stack;

import org.xml.sax.Locator;

import belvidor.realtime.sdk.installfw.core.ComponentWrapper;
import belvidor.realtime.sdk.installfw.core.Project;

/**
 * The XML context stores various information used during XML parsing which is needed by various 
 * {@link AXMLHandler}s. These include the current {@link Project} and its file, a {@link Locator} 
 * and a stack of {@link ComponentWrapper}s.<br/>
 * 
 * <br/>
 * The constructor initializes the XMLContext with an instance of {@link Project}; an optional 
 * {@link ComponentWrapper} gets added to the stack of wrappers.<br/>
 * 
 * <br/>
 * It provides methods to set and get the information of the current project <br/>
 * 
 * <br/>
 * Methods to push and read the stack of wrappers. 
 * Unlike the getter methods, <code>popWrapper()</code> removes the top of the stack of 
 * {@link ComponentWrapper} and returns it.  
 * 
 */
public class XMLContext {
	
	private Project project = null;
	private File project_file = null;
	private boolean ignore_project_element = false;
	private Locator locator = null;
	/**
	 * Stack of wrappers for the open elements; its top is the parent for the next new element.
	 */
	private Stack wrappers = new Stack();


	/**
	 * Constructor. Sets current project
	 * 
	 * @param project
	 */
	public XMLContext(Project project) {
		this(project, null);
	}


	/**
	 * Constructor. Sets current project and adds component, if supplied to wrapper stack
	 * 
	 * @param project
	 * @param componentWrapper
	 */
	public XMLContext(Project project, ComponentWrapper componentWrapper) {
		this.project = project;
		if (componentWrapper != null) {
			// An initial wrapper lets a parse attach top-level elements under an existing
			// component.
			wrappers.add(componentWrapper);
		}
	}


	/**
	 * 
	 * @param project current project
	 */
	public void setProject(Project project) {
		this.project = project;
	}


	public Project getProject() {
		return this.project;
	}


	/**
	 * Set Project file
	 * @param project_file
	 */
	public void setProjectFile(File project_file) {
		this.project_file = project_file;
	}


	public File getProjectFile() {
		return this.project_file;
	}
	

	public void setIgnoreProjectElement(boolean ignore_project_element) {
		this.ignore_project_element = ignore_project_element;
	}


	public boolean shouldIgnoreProjectElement() {
		return this.ignore_project_element;
	}


	public void setLocator(Locator locator) {
		this.locator = locator;
	}


	public Locator getLocator() {
		return this.locator;
	}


	public void pushWrapper(ComponentWrapper component) {
		this.wrappers.push(component);
	}


	/**
	 * Remove & return a ComponentWrapper from the top of the stack
	 * @return
	 */
	public ComponentWrapper popWrapper() {
		// Returns null rather than throwing when the stack is empty, so extra pops are harmless.
		if (wrappers.isEmpty()) {
			return null;
		}
		return (ComponentWrapper) wrappers.pop();
	}


	public ComponentWrapper getCurrentWrapper() {
		if (wrappers.isEmpty()) {
			return null;
		}
		return (ComponentWrapper) wrappers.peek();
	}


	public ComponentWrapper getParentWrapper() {
		// Needs at least two entries: the current wrapper and the one below it.
		if (wrappers.size() < 2) {
			return null;
		}
		return (ComponentWrapper) wrappers.elementAt(wrappers.size() - 2);
	}


}
