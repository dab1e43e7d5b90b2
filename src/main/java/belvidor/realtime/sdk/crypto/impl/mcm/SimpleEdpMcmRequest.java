/*
 * Raw EDP-wrapped McM request; it adds nothing to SimpleEdpMcmMsg.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

public class SimpleEdpMcmRequest extends SimpleEdpMcmMsg{

}
