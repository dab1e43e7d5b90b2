package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * The DeleteRegistryKey class represents the &lt;DeleteRegistryKey&gt; XML tag.
 */
public class DeleteRegistryKey
extends AAction {

	/** The name of the registry root to delete the key/value from. */
	private String root = null;
	
	/** The key to delete. */
	private String key = null;
	
	/** The value to delete. */
	private String value = null;
	
	/** The List object containing the subkeys to delete. */
	private ListType subkey_list = null;

	/**
	 * Replace any property attributes in the root with their values and return it.
	 * 
	 * @return The name of the registry root that the key is located under.
	 */
	public String getRoot() {
		return replaceProperties(this.root);		
	}

	/**
	 * Replace any property attributes in the key with their values and return it.
	 * 
	 * @return The key which specifies the registry or registry key which should be deleted.
	 */
	public String getKey() {
		// Replace any property attributes in the key.
		String key = replaceProperties(this.key);
		
		// If the key ends with a slash then strip it out.
		if (key.endsWith("\\")) {
			// Only one trailing backslash is removed, so "A\B\\" becomes "A\B\" and still ends
			// with a separator.
			key = key.substring(0, key.length() - 1);
		}
		
		return key;
	}

	/**
	 * Replace any property attributes in the value with their values and return it.
	 * 
	 * @return The registry value which should be deleted.
	 */
	public String getValue() {
		return replaceProperties(this.value);
	}

	/**
	 * Set the name of the registry root to delete the key/value from.
	 * 
	 * @param root The name of the registry root to delete the key/value from.
	 */
	public void setRoot(String root) {
		this.root = root;
	}

	/**
	 * Set the key to delete.
	 * 
	 * @param key The key to delete.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Set the value to delete.
	 * 
	 * @param value The value to delete.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Set the List object containing the subkeys to delete. Rather than calling this
	 * method directly, it is used when the element tag, List, is present in the XML.
	 * 
	 * @param subkey_list The ListType object containing the subkeys to delete.
	 */
	public void addList(ListType subkey_list) {
		this.subkey_list = subkey_list;
	}

	/**
	 * Initialize this task.
	 * 
	 * @throws InstallException This class detects the following failure conditions:
	 * belvidor.realtime.sdk.installfw.core.AttributeNotSetException, if either of the following
	 * attributes were not set:
	 * <UL><LI>root</LI>
	 * <LI>key</LI></UL>.
	 */
	public void init()
	throws InstallException {
		
		// Validate input.
		if (this.root == null) {
			throw new AttributeNotSetException(this, "root");			
		}
		
		if (this.key == null) {
			throw new AttributeNotSetException(this, "key");
		}
	}

	/**
	 * This method contains the code to perform the operations this task should carry out during
	 * the actual installation phase.
	 * 
	 * @param monitor The progress monitor which should be used during this operation. Note that this
	 * method should not call IProgressMonitor#done().
	 * 
	 * @throws InstallException This class does not throw any explicit exceptions.
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException {

		// Get the value that is to be deleted.
		String value = getValue();
		
		// Get the name of the registry root that the key is located under.
		String root = getRoot();
		
		// Get the full key path of the value to be deleted.
		String key = getKey();
		
		// If the List object wasn't defined then delete the registry key/value.
		if (this.subkey_list == null) {

			// Log the fact that we are deleting a value.
			if (this.value == null) {
				// The log text is chosen by the raw field, while the delete call below uses the
				// property-replaced value; both are null only when no value attribute was set.
				log("Deleting registry key \"" + root + "\\" + key + "\"", monitor);
			}
			else {
				log("Deleting registry value \"" + root + "\\" + key + "\\" + value + "\"", monitor);	
			}
	
			// Attempt to delete the registry value.
			try {			
				// A null value tells the helper to delete the whole key rather than a single value
				// under it.
				RegistryHelper.getInstance().deleteRegistryKey(root, key, value);
			}
			catch (Exception e) {
				// Failures are logged as errors and not rethrown, so a missing key or value never
				// stops the install.
				if (value == null) {
					log("Unable to delete registry key \"" + root + "\\" + key + "\". The " +
						"following exception occurred: " + e.getMessage(), 1);					
				}
				else {
					log("Unable to delete registry value \"" + root + "\\" + key + "\\" + value + "\". The " +
						"following exception occurred: " + e.getMessage(), 1);	
				}
			}
		}
		
		// The List object was defined therefore delete multiple values.
		else {
			
			// Delete each of the subkeys specified.
			Iterator subkeys_iter = this.subkey_list.getIterator();
			// Each list entry is treated as a subkey under the key, and the value attribute is
			// ignored in this branch.
			while (subkeys_iter.hasNext()) {

				// Get the value that is to be deleted.
				String subkey = (String) subkeys_iter.next();
				
				// Log the fact that we are deleting a value.
				log("Deleting registry value \"" + root + "\\" + key + "\\" + subkey + "\"", monitor);
				
				// Attempt to delete the registry key.
				try {			
					// The path is built as "key\subkey"; for example, key "Soft\App" and subkey
					// "Cfg" delete "Soft\App\Cfg" as a whole key.
					RegistryHelper.getInstance().deleteRegistryKey(root, key + "\\" + subkey, null);
				}
				catch (Exception e) {
					log("Unable to delete registry value \"" + root + "\\" + key + "\\" + subkey + "\". The " +
						"following exception occurred: " + e.getMessage(), 1);		
				}
			}
		}
	}
}
