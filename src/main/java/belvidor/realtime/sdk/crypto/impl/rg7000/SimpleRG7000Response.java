/*
 * Marks a plain message as a response, with no behaviour of its own.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

public class SimpleRG7000Response extends SimpleRG7000Msg
{
}
