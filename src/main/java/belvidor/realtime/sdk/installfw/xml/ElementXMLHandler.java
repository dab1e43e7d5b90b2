package belvidor.realtime.sdk.installfw.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.installfw.core.ComponentWrapper;
import belvidor.realtime.sdk.installfw.core.Location;
import belvidor.realtime.sdk.installfw.core.ProjectHelper;
import belvidor.realtime.sdk.installfw.core.UnknownComponent;

/**
 * Element XML Handler. 
 * Called for every element to be created
 * 
 * Creates an instance of a {@link belvidor.realtime.sdk.installfw.core.UnknownComponent} (either as a child 
 * or top-level action depending on context), wraps it using a {@link ComponentWrapper}, and 
 * adds its attributes to the wrapper.
 * 
 *  <ul>
 * 	<li>{@link ProjectXMLHandler#onStartChild} returns this handler to go through 
 *  {@link #onStartElement} if the tag is other than "import".</li>
 * 	<li>{@link ImportXMLHandler#onStartChild} returns this handler to go through 
 *  {@link #onStartElement} if the tag is other than "import".</li>
 *  </ul> 
 */
public class ElementXMLHandler extends AXMLHandler {

	/**
	 * Handles onStartElement events for any element, other than "project" since its created directly by 
	 * ProjectXMLHandler
	 *
	 * @param qualified_name The tag name of the next element to process
	 * @param attribs The attributes for the currently processed element
	 * @param context XMLContext 
	 * @throws SAXParseException 
	 */
	public void onStartElement(String uri, String local_name, String qualified_name, Attributes attribs, 
			XMLContext context) throws SAXParseException {
		
		// Null when this element is top level, so the component goes to the project's action list
		// instead of a parent.
		ComponentWrapper parent_wrapper = context.getCurrentWrapper();
		Object parent = null;
		if (parent_wrapper != null) {
			parent = parent_wrapper.getComponent();
		}

		// Create an instance of an action
		UnknownComponent unknown_element = new UnknownComponent(qualified_name);		
		unknown_element.setElementName(qualified_name);
		unknown_element.setProject(context.getProject());
		unknown_element.setQualifiedName(qualified_name);
		unknown_element.setActionType(qualified_name);
		// Captures the locator's current position, so it must be built while this element's start
		// event is being handled.
		unknown_element.setLocation(new Location(context.getLocator()));
		
		// Add the action to the parent
		if (parent != null) {
			((UnknownComponent)parent).addChild(unknown_element);
		}
		else {
			// With no parent wrapper, the element becomes a top-level project action.
			context.getProject().addAction(unknown_element);
		}

		// wrap the Component in a wrapper
		ComponentWrapper wrapper = new ComponentWrapper(unknown_element, unknown_element.getElementName());
		
		// Add all the attributes to the wrapper
		for (int i = 0; i < attribs.getLength(); i++) {
			// Qualified names are used as keys, so prefixed attributes keep their prefix.
			wrapper.setAttribute(attribs.getQName(i), attribs.getValue(i));
		}
		
		if (parent_wrapper != null) {
			parent_wrapper.addChild(wrapper);
		}
		
		// Pushed last so that nested elements see this wrapper as their parent; onEndElement pops
		// it again.
		context.pushWrapper(wrapper);
		
	}

	
	/**
	 * Handles onCharacters event. Adds the text inside the element to the most recently processed element
	 * 
	 * @param buffer
	 * @param start
	 * @param length
	 * @param context
	 * @throws SAXParseException 
	 */
	public void onCharacters(char[] buffer, int start, int length, XMLContext context) throws SAXParseException {
		// Text may come in several chunks for one element; each chunk is appended to the top
		// wrapper.
		context.getCurrentWrapper().addText(buffer, start, length);
	}


	/**
	 * Handles onStartChild event. Dynamically determines the appropriate child XMLHandler to
	 * apply for the given tag identifier
	 *
	 * @param qualified_name The tag name of the next element to process
	 * @param attribs Attributes 
	 * @param context XMLContext
	 */
	public AXMLHandler onStartChild(String uri, String local_name, String qualified_name, Attributes attribs, 
			XMLContext context) throws SAXParseException {
		// Nested import elements are handled the same way as at project level; every other child
		// gets a new component.
		if (qualified_name.equalsIgnoreCase("import")) {
			return ProjectHelper.getInstance().getImportXMLHandler();
		}
		return ProjectHelper.getInstance().getElementXMLHandler();
	}

	/**
	 * Handles onEndElement event. Removes the most recently encountered wrapper for an open element
	 * @param context XMLContext
	 */
	public void onEndElement(String uri, String local_name, String qualified_name, XMLContext context) throws SAXParseException {
		// Must balance the push in onStartElement, or later siblings would attach to the wrong
		// parent.
		context.popWrapper();
	}


}
