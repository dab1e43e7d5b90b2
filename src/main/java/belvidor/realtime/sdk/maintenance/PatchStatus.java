package belvidor.realtime.sdk.maintenance;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the results of one patch validation into four lists; a patch is OK only if error,
 * not-found and too-old are all empty.
 */
public class PatchStatus {

	/** The ArrayList of successful checks */
	private List ok = new ArrayList();
	/** The ArrayList of exceptional checks */
	private List error = new ArrayList();
	/** The ArrayList of failed checks due to being too old */
	private List too_old = new ArrayList();
	/** The ArrayList of failed checks due to being not found */
	private List not_found = new ArrayList();

	/**
	 * Adds an object representing an OK (successful) check item
	 * 
	 * @param item A String for a file or class check reporting an OK
	 *             (successful) check
	 */
	public void addOk(Object item) {
		ok.add(item);
	}

	/**
	 * Adds an exceptional check item
	 * 
	 * @param item A String for a failed file or class check or reporting an
	 *             exceptional check
	 */
	public void addError(Object item) {
		error.add(item);
	}

	/**
	 * Adds an object representing a file too old to have been introduced by this
	 * patch
	 * 
	 * @param item the file whose date was checked
	 */
	public void addTooOld(Object item) {
		too_old.add(item);
	}

	/**
	 * Adds an object representing an item that could not be found
	 * 
	 * @param item the file whose presence was checked
	 */
	public void addNotFound(Object item) {
		not_found.add(item);
	}

	/**
	 * @return the error
	 */
	public List getError() {
		// The live list is returned, so callers that change it change this status.
		return error;
	}

	/**
	 * @return the not_found
	 */
	public List getNotFound() {
		return not_found;
	}

	/**
	 * @return the ok
	 */
	public List getOk() {
		return ok;
	}

	/**
	 * @return the too_old
	 */
	public List getTooOld() {
		return too_old;
	}

}
