package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.EnvironmentHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Adds one element to a separator-delimited path variable, removing any existing equal element
 * (case-insensitive) so it appears only once.
 */
public class SetEnvironmentPath extends SetEnvironmentVariable {

	private boolean append = true;
	private String before = null;
	private String after = null;

	public void execute (IProgressMonitor monitor) throws InstallException {
		
		log(
			"Inserting environment variable \"" + this.getValue() + "\" into " + "\"" + getName() + "\"",
			monitor
		);
		try {
			// A before or after anchor takes priority over the append flag.
			if (before != null | after != null)
				insertVariable(getName(), getValue(), before, after);
			else 
				insertVariable(getName(), getValue(), append);
		} catch (Exception e) {
			String msg = 
				"Unable to insert the environment variable \"" + this.getValue() + "\" into " + "\"" + getName() + "\".";
			throw new InstallException(this, msg, 1, e);
		}
	}
	
	public String getAfter() {
		return after;
	}

	public String getAppend() {
		return Boolean.toString(append);
	}

	public String getBefore() {
		return before;
	}

	/**
	 * init checks the property-replaced values, while the parent checks the raw fields.
	 */
	public void init() throws InstallException {
		
		if (this.getName()==null)
			throw new AttributeNotSetException(this, "variable");
		
		if (this.getValue()==null)
			throw new AttributeNotSetException(this, "value");
		
		// Can't specify both attributes before and after.
		if (before != null && after != null) {
			String msg = "Cannot set both attributes \"before\" and \"after\".";
			throw new InstallException(this, msg, 1);
		}
		
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public void setAppend(String append) {
		// Any text other than "true" (ignoring case), including null, means prepend.
		this.append = new Boolean(append).booleanValue();
	}

	public void setBefore(String before) {
		this.before = before;
	}
	
	/**
	 * Example with separator ";": path "A;B;a" and value "a" gives "A;B;a" when appending and
	 * "a;A;B" when prepending. An empty separated element is dropped by the tokenizer.
	 */
	protected void insertVariable (
		String name, 
		String value, 
		boolean append) throws Exception {
		
		String path_separator = EnvironmentHelper.getInstance().getPathSeparator();
		
		// Get the current variable.
		String path = EnvironmentHelper.getInstance().getVariable(name);
		// If the variable does not exist, it becomes just the value, whatever the append flag
		// says.
		if (path == null) {
			// Just set the variable.
			EnvironmentHelper.getInstance().setVariable(name, value);
			return;
		}

		// Extract the path elements.
		StringTokenizer path_elements = new StringTokenizer(path, path_separator, false);
		
		ArrayList new_path_elements = new ArrayList();
		
		// If we are prepending to the path.
		if (!append) {
			new_path_elements.add(value);
		}
		
		// Copy elements to the new path.
		String path_element = null;
		while (path_elements.hasMoreElements()) {
			path_element = path_elements.nextToken();
			if (!path_element.equalsIgnoreCase(value))
				new_path_elements.add(path_element);
		}
		
		// If we are appending to the path.
		if (append) {
			new_path_elements.add(value);
		}
		
		// Construct the path from the list of elements.
		String new_path = "";
		for (int i=0; i<new_path_elements.size(); i++) {
			new_path += new_path_elements.get(i);
			if (i < new_path_elements.size()-1)
				new_path += path_separator;
		}
		EnvironmentHelper.getInstance().setVariable(name, new_path);	
	}
	
	/**
	 * Example: path "A;B;C", value "X", before "B" gives "A;X;B;C". If no anchor matches, the
	 * value is appended at the end.
	 */
	protected void insertVariable (
		String name, 
		String value, 
		String before, 
		String after) throws Exception {
		
		String path_separator = EnvironmentHelper.getInstance().getPathSeparator();
		
		// Get the current variable.
		String path = EnvironmentHelper.getInstance().getVariable(name);
		if (path == null) {
			// Just set the variable.
			EnvironmentHelper.getInstance().setVariable(name, value);
			return;
		}

		// Extract the path elements.
		StringTokenizer path_elements = new StringTokenizer(path, path_separator, false);
		
		// Copy elements to the new path.
		ArrayList new_path_elements = new ArrayList();
		String path_element = null;
		boolean inserted = false;
		int seen_tokens = 0;
		while (path_elements.hasMoreElements()) {
			path_element = path_elements.nextToken();
			
			// If we found the insertion point.
			if (path_element.equalsIgnoreCase(before)) {
				// If the anchor appears more than once, the value is inserted at each match.
				new_path_elements.add(value);
				inserted = true;
			}
			
			// Copy the current element.
			if (!path_element.equalsIgnoreCase(value))
				new_path_elements.add(path_element);
			
			// If we found the insertion point.
			if (path_element.equalsIgnoreCase(after)) {
				new_path_elements.add(value);
				inserted = true;
			}
			
			seen_tokens++;
		}
		
		// If no insertion has been made.
		if (!inserted)
			new_path_elements.add(value);
		
		// Construct the path from the list of elements.
		String new_path = "";
		for (int i=0; i<new_path_elements.size(); i++) {
			new_path += new_path_elements.get(i);
			if (i < new_path_elements.size()-1)
				new_path += path_separator;
		}
		EnvironmentHelper.getInstance().setVariable(name, new_path);	
	}
}
