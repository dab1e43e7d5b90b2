/*
 * Singleton Activity category. getInstance hands out the one instance built at class
 * initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class BatchProcess extends Activity
{
	protected BatchProcess() {}

	private static final BatchProcess instance = new BatchProcess();

	public static ACategory getInstance()
	{
		return instance;
	}
}
