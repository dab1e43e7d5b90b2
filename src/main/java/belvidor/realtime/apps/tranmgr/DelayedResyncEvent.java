/*
 * Declares a class with no fields or methods beyond the default constructor.
 */
package belvidor.realtime.apps.tranmgr;

public class DelayedResyncEvent
{
}
