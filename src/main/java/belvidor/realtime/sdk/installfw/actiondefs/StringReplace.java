package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Replaces text in the value of a project property.
 */
public class StringReplace extends AAction {

	private String property;
	private String searchfor;
	private String replacewith;
	private String safepaths;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getReplacewith() {
		return replaceProperties(replacewith);
	}

	public void setReplacewith(String replacewith) {
		this.replacewith = replacewith;
	}

	public String getSearchfor() {
		return replaceProperties(searchfor);
	}

	public void setSearchfor(String searchfor) {
		this.searchfor = searchfor;
	}

	public String getSafepaths() {
		return safepaths;
	}

	public void setSafepaths(String safepaths) {
		this.safepaths = safepaths;
	}

	@Override
	public void execute(IProgressMonitor monitor) throws InstallException {
		// A property that is not set gives null here; the regex branch then treats it as empty
		// text.
		String value = getProject().getProperty(property);
		// expand variables in search for and replace with
		String searchfor = getSearchfor();
		String replacewith = getReplacewith();

		String newValue = null;
		// Only the text "true" (any case) after no expansion selects path-aware replacement; null
		// or any other value falls through to a plain regex replace.
		if (Boolean.valueOf(getSafepaths())) {
			newValue = FileHelper.getInstance().replaceInPath(value, searchfor,
					replacewith);
		} else {
			// searchfor is a regular expression and replacewith may use group references, so
			// characters such as '.', '$' or '\' in the expanded values act as regex syntax unless
			// escaped.
			newValue = (value == null ? "" : value).replaceAll(searchfor, replacewith);
		}

		getProject().log(
				"Property '" + property + "' changed from '" + value + "' to '"
						+ newValue + "'", 3);
		getProject().setProperty(property, newValue);
	}
}
