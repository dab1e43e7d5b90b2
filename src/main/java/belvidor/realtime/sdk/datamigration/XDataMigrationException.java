package belvidor.realtime.sdk.datamigration;

/**
 * This exception should be thrown if there is a recoverable or unrecoverable error in
 * migrating the data.
 */
public class XDataMigrationException extends Exception {
	/** Default constructor create a new <code>XDataMigrationException</code> */
	public XDataMigrationException() {
		super();
	}

	/**
	 * @param e
	 *            the throwable that was encountered and responsible for this
	 *            exception being thrown during the migration. This may be null.
	 */
	public XDataMigrationException(Throwable e) {
		super();
		// Uses initCause instead of super(e) so the message stays null rather than taking the
		// cause's toString.
		initCause(e);
	}

	/**
	 * @param e
	 *            a <code>String</code> object that defines the exception
	 *            message.
	 */
	public XDataMigrationException(String e) {
		super(e);
	}

	/**
	 * @param e
	 *            String object that defines the exception message.
	 * @param source
	 *            the throwable that was encountered and responsible for this
	 *            exception being thrown during the migration. This may be null.
	 */
	public XDataMigrationException(String e, Throwable source) {
		super(e, source);
	}
}
