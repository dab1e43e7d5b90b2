package belvidor.realtime.sdk.jdbc;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * <code>SQLUtility</code> contains helper methods related to SQL and Java. It supports platform specific identifier
 * validation and sanitization.
 */
@SuppressWarnings("hiding")
public class SQLUtility {

	/**
	 * Sanitizes the given <code>identifier</code> for the specified <code>platform</code> by substituting the invalid characters with an
	 * underscore.
	 * <p>
	 * Supported database platforms are:
	 * <ul>
	 * <li><code>DatabasePlatform.SQL_SERVER</code>
	 * <li><code>DatabasePlatform.DB2LUW</code>
	 * </ul>
	 * 
	 * @param platform the supported database platform.
	 * @param identifier the SQL identifier to sanitize.
	 * @return the sanitized identifier, or <code>null</code> if <code>identifier</code> is <code>null</code>.
	 */
	public static String sanitizeIdentifier(JdbcManager.DatabasePlatform platform, String identifier) {
		// Any other platform, including null, falls through to the XSoftwareFailure below.
		if (platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
			return sanitizeIdentifierSQLServer(identifier);
		} else if (platform == JdbcManager.DatabasePlatform.DB2LUW) {
			return sanitizeIdentifierDB2(identifier);
		}

		throw new XSoftwareFailure("Unsupported database platform: "+platform);
	}

	/**
	 * Checks if given <code>identifier</code> string is valid for the specified <code>platform</code>.
	 * <p>
	 * For SQL Server a valid identifier can start with a letter, underscore, <code>@</code> or <code>#</code>, and subsequent characters can
	 * be a letter, decimal digit, <code>@</code>, <code>$</code>, <code>#</code>, or underscore. For DB2 a valid identifier can start with a
	 * letter or underscore, and subsequent characters can be a letter, decimal digit or underscore. Letters and digits are interpreted in
	 * the Unicode sense, so letters of double-byte character sets are accepted.
	 * 
	 * <p>
	 * Supported database platforms are:
	 * <ul>
	 * <li><code>DatabasePlatform.SQL_SERVER</code>
	 * <li><code>DatabasePlatform.DB2LUW</code>
	 * </ul>
	 * 
	 * @param platform the supported database platform.
	 * @param identifier the identifier to validate.
	 * @return <code>true</code> if given identifier is a valid SQL identifier for the specified <code>platform</code> and
	 *         <code>false</code> otherwise.
	 */
	public static boolean validateIdentifier(JdbcManager.DatabasePlatform platform, String identifier) {
		if (platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
			return validateIdentifierSQLServer(identifier);
		} else if (platform == JdbcManager.DatabasePlatform.DB2LUW) {
			return validateIdentifierDB2(identifier);
		}

		throw new XSoftwareFailure("Unsupported database platform: "+platform);
	}

	/**
	 * Replaces, never removes, so the output has the same length as the input; an empty string
	 * comes back empty.
	 */
	private static String sanitizeIdentifierSQLServer(String identifier) {
		if (identifier == null) {
			return null;
		}

		char[] idCharArr = identifier.toCharArray();
		int indentifierLength = identifier.length();

		for (int i = 0; i < indentifierLength; i++) {
			// Reads a full code point, but i still steps one char at a time. For a surrogate pair
			// the second half is then read alone and is not a letter, so it becomes '_'.
			int codePoint = Character.codePointAt(idCharArr, i);
			if (i == 0) {
				/*
				 * SQL Server identifiers must begin with a letter, underscore, at sign or num sign.
				 * Cannot start with a $ symbol.
				 */
				if (codePoint == '$') {
					// '$' passes isAllowedSpecialCharSQLServer, so it has to be handled before
					// that check to stay invalid in first position.
					idCharArr[i] = '_';
				} else if (!Character.isLetter(codePoint) && !isAllowedSpecialCharSQLServer(codePoint)) {
					idCharArr[i] = '_';
				}
			} else {
				/*
				 * Subsequent characters can include letters, digits, at sign, dollar sign, num sign, or underscore.
				 */
				if (!Character.isLetter(codePoint) && !isAllowedSpecialCharSQLServer(codePoint) && !Character.isDigit(codePoint)) {
					idCharArr[i] = '_';
				}
			}
		}

		String sanitizedIdentifier = new String(idCharArr);
		return sanitizedIdentifier;
	}

	private static String sanitizeIdentifierDB2(String identifier) {
		if (identifier == null) {
			return null;
		}

		// Same length-preserving replacement as for SQL Server, with '_' the only special
		// character allowed.
		char[] idCharArr = identifier.toCharArray();
		int indentifierLength = identifier.length();

		for (int i = 0; i < indentifierLength; i++) {
			int codePoint = Character.codePointAt(idCharArr, i);
			if (i == 0) {
				/*
				 * DB2 identifiers must begin with a letter or underscore.
				 */
				if (Character.isDigit(codePoint)) {
					// Digits fail isLetter anyway, so this branch gives the same result as the
					// next one.
					idCharArr[i] = '_';
				} else if (!Character.isLetter(codePoint) && !isAllowedSpecialCharDB2(codePoint)) {
					idCharArr[i] = '_';
				}
			} else {
				/*
				 * Subsequent characters can include letters, digits, or underscore.
				 */
				if (!Character.isLetter(codePoint) && !Character.isDigit(codePoint) && !isAllowedSpecialCharDB2(codePoint)) {
					idCharArr[i] = '_';
				}
			}
		}

		String sanitizedIdentifier = new String(idCharArr);
		return sanitizedIdentifier;
	}

	private static boolean validateIdentifierSQLServer(String identifier) {
		// Null is invalid, but an empty string skips the loop and is reported valid.
		if (identifier == null) {
			return false;
		}

		char[] idCharArr = identifier.toCharArray();
		int indentifierLength = identifier.length();

		for (int i = 0; i < indentifierLength; i++) {
			// As in sanitizing, a supplementary character is rejected because its low surrogate is
			// checked on its own.
			int codePoint = Character.codePointAt(idCharArr, i);

			if (i == 0) {
				/*
				 * SQL Server identifiers must begin with a letter, underscore, at sign or num sign.
				 * Cannot start with a $ symbol.
				 */
				if (codePoint == '$') {
					return false;
				}

				if (!Character.isLetter(codePoint) && !isAllowedSpecialCharSQLServer(codePoint)) {
					return false;
				}
			} else {
				/*
				 * Subsequent characters can include letters, digits, at sign, dollar sign, num sign, or underscore.
				 */
				if (!Character.isLetter(codePoint) && !isAllowedSpecialCharSQLServer(codePoint) && !Character.isDigit(codePoint)) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean validateIdentifierDB2(String identifier) {
		// Null is rejected; an empty string is accepted, as for SQL Server.
		if (identifier == null) {
			return false;
		}

		char[] idCharArr = identifier.toCharArray();
		int indentifierLength = identifier.length();

		for (int i = 0; i < indentifierLength; i++) {
			int codePoint = Character.codePointAt(idCharArr, i);
			if (i == 0) {
				/*
				 * DB2 identifiers must begin with a letter or underscore.
				 */
				if (Character.isDigit(codePoint)) {
					return false;
				}

				if (!Character.isLetter(codePoint) && !isAllowedSpecialCharDB2(codePoint)) {
					return false;
				}
			} else {
				/*
				 * Subsequent characters can include letters, digits, or underscore.
				 */
				if (!Character.isLetter(codePoint) && !Character.isDigit(codePoint) && !isAllowedSpecialCharDB2(codePoint)) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean isAllowedSpecialCharSQLServer(int codePoint) {
		return (codePoint == '_' || codePoint == '@' || codePoint == '#' || codePoint == '$');
	}

	private static boolean isAllowedSpecialCharDB2(int codePoint) {
		return (codePoint == '_');
	}
}
