/*
 * Marks a plain message as a request, inheriting all parsing behaviour.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

public class SimpleRG7000Request extends SimpleRG7000Msg
{
}
