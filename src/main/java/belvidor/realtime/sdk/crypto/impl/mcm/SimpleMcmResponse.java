/*
 * Marks a raw MCM message as a response; all behaviour comes from SimpleMcmMsg.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

public class SimpleMcmResponse extends SimpleMcmMsg
{
}
