/*
 * Decides whether one configured string is less than another, as text, as numbers or as versions,
 * depending on the type attribute. init requires both values. evaluate resolves project properties
 * through getValue1 and getValue2, optionally trims them, and chooses a branch by a
 * case-insensitive match on the stored type name.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

public class LessThan extends AComponent implements ICondition {
	/**
	 * The six type names accepted by setType, given to the enumerated attribute base.
	 */
	public static class TypeAttribute extends AEnumeratedAttribute {
		public final static String ALPHA = "alpha";

		public final static String NUMERIC = "numeric";

		public final static String VERSION = "version";

		public final static String VERSION_MAJOR = "version_major";

		public final static String VERSION_MINOR = "version_minor";

		public final static String VERSION_REALTIME = "version_realtime";

		@Override
		public String[] getValues() {
			return new String[] { ALPHA, NUMERIC, VERSION, VERSION_MAJOR,
					VERSION_MINOR, VERSION_REALTIME };
		}
	}
	private String value1 = null;

	private String value2 = null;

	/**
	 * Alphabetic comparison is used when no type is set.
	 */
	private String type = TypeAttribute.ALPHA;

	private boolean trim = false;

	private boolean case_sensitive = true;

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public void setType(TypeAttribute type) {
		this.type = type.getValue();
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	public void setCaseSensitive(boolean case_sensitive) {
		this.case_sensitive = case_sensitive;
	}

	public String getValue1() {
		// Substitution happens first and trimming second, so whitespace that a property value
		// brings in is removed too.
		return trim ? getProject().replaceProperties(value1).trim()
				: getProject().replaceProperties(value1);
	}

	public String getValue2() {
		return trim ? getProject().replaceProperties(value2).trim()
				: getProject().replaceProperties(value2);
	}

	@Override
	public void init() throws InstallException {
		// evaluate trims the raw fields, so both must be non-null before it runs.
		if (value1 == null) {
			throw new AttributeNotSetException(null, "value1");
		}
		if (value2 == null) {
			throw new AttributeNotSetException(null, "value2");
		}
	}

	/**
	 * Determine whether the first value is less than the second value.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		// These assignments change the stored raw values permanently; the getters trim again after
		// substitution.
		if (trim) {
			value1 = value1.trim();
			value2 = value2.trim();
		}
		if (type.equalsIgnoreCase(TypeAttribute.NUMERIC)) {
			double numeric_value1 = -1;
			double numeric_value2 = -1;
			try {
				// A parse failure throws at once with the offending text in the message. Example:
				// "2.5" and "10" give 2.5 < 10.0, true.
				numeric_value1 = Double.parseDouble(getValue1());
			} catch (NumberFormatException e) {
				throw new InstallException(this, "Unable to convert \""
						+ getValue1() + "\" to a numeric " + "value.", 1, e);
			}
			try {
				numeric_value2 = Double.parseDouble(getValue2());
			} catch (NumberFormatException e) {
				throw new InstallException(this, "Unable to convert \""
						+ getValue2() + "\" to a numeric " + "value.", 1, e);
			}
			return numeric_value1 < numeric_value2;
		}
		if (type.equalsIgnoreCase(TypeAttribute.VERSION)) {
			// Only a result of exactly -1 from compareVersions counts as less.
			return ApplicationHelper.getInstance().compareVersions(getValue1(),
					getValue2()) == -1;
		}
		// If an extracted major part is not an integer, parseInt throws NumberFormatException
		// uncaught by this method.
		if (type.equalsIgnoreCase(TypeAttribute.VERSION_MAJOR)) {
			ApplicationHelper app_helper = ApplicationHelper.getInstance();
			// Major parts are compared as numbers, so "9" sorts before "10".
			return Integer.parseInt(app_helper.getMajorVersion(getValue1())) < Integer
					.parseInt(app_helper.getMajorVersion(getValue2()));
		}
		if (type.equalsIgnoreCase(TypeAttribute.VERSION_MINOR)) {
			ApplicationHelper app_helper = ApplicationHelper.getInstance();
			return Integer.parseInt(app_helper.getMinorVersion(getValue1())) < Integer
					.parseInt(app_helper.getMinorVersion(getValue2()));
		}
		if (type.equalsIgnoreCase(TypeAttribute.VERSION_REALTIME)) {
			ApplicationHelper app_helper = ApplicationHelper.getInstance();
			// Each value is reduced to "major.minor" built from its realtime parts before the
			// version comparison.
			String realtime_version1 = app_helper
					.getRealtimeMajorVersion(getValue1())
					+ "."
					+ app_helper.getRealtimeMinorVersion(getValue1());
			String realtime_version2 = app_helper
					.getRealtimeMajorVersion(getValue2())
					+ "."
					+ app_helper.getRealtimeMinorVersion(getValue2());
			// Version comparison: "5.9" counts as less than "5.10".
			return app_helper.compareVersions(realtime_version1, realtime_version2) == -1;
		}
		// Character-code order: "10" is less than "9" because '1' sorts before '9'.
		if (case_sensitive) {
			return getValue1().compareTo(getValue2()) < 0;
		}
		// Ignoring case, "a" is less than "B"; with case sensitivity "a" is not less than "B",
		// because lowercase codes are higher.
		return getValue1().compareToIgnoreCase(getValue2()) < 0;
	}
}
