/*
 * Abstract parent of the database, software, framework and alert error categories.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class Systemic extends ACategory
{
	protected Systemic() {}
}
