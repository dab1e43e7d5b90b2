/*
 * Singleton Systemic category, a sibling of SoftwareError and SystemicAlert. getInstance returns
 * the single instance built at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Database error encountered by application.
 */

public class DatabaseError extends Systemic
{
	protected DatabaseError() {}

	private static final DatabaseError instance = new DatabaseError();

	public static ACategory getInstance()
	{
		return instance;
	}
}
