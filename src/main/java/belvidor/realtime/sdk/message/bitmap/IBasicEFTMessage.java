/*
 * Declares what a basic EFT message offers: its ISO 8583 message type and response code, an
 * approval test, and building decline-response and reversal-request messages.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

public interface IBasicEFTMessage
{
    int getISO8583MessageType() throws belvidor.realtime.sdk.util.XBelvidor;
    String getResponseCode() throws belvidor.realtime.sdk.util.XBelvidor;
    boolean isApprovedResponse() throws belvidor.realtime.sdk.util.XBelvidor;
    String getResponseMessageType() throws XBelvidor;
    IBasicEFTMessage getDeclineResponse() throws belvidor.realtime.sdk.util.XBelvidor;
    IBasicEFTMessage getReversalRequest() throws belvidor.realtime.sdk.util.XBelvidor;
}
