/*
 * Abstract parent of the OperationalIssue and OperationalState singleton categories.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class Operational extends ACategory
{
	protected Operational() {}
}
