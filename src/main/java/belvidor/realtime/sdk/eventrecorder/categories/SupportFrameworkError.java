package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Error encountered by Belvidor framework (relevant to support of any application).
 */

public class SupportFrameworkError extends Systemic
{
	/**
	 * Singleton Systemic category; it applies to framework errors, not to any one application.
	 */
	protected SupportFrameworkError() {}

	private static final SupportFrameworkError instance = new SupportFrameworkError();

	public static ACategory getInstance()
	{
		return instance;
	}
}
