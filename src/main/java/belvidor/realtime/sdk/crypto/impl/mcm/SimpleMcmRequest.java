/*
 * Marks a raw MCM message as a request; all behaviour comes from SimpleMcmMsg.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

public class SimpleMcmRequest extends SimpleMcmMsg
{
}
