/*
 * Singleton Systemic category, a sibling of DatabaseError and SoftwareError. getInstance returns
 * the shared static instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Systemic errors.
 */
public class SystemicAlert extends Systemic
{
	protected SystemicAlert() {}

	private static final SystemicAlert instance = new SystemicAlert();

	public static ACategory getInstance()
	{
		return instance;
	}
}
