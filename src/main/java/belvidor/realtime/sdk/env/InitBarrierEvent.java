/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package belvidor.realtime.sdk.env;

class InitBarrierEvent
{
	public InitBarrierEvent() { }
}
