package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* A message factory for RG7000 HSM messages.
*/
public class RG7000MsgFactory extends AHsmMsgFactory
{
	/**
	 * Constructor.
	 */
	public RG7000MsgFactory()
	{
	}

	/**
	 * Creates a new request.
	 *
	 * @param request
	 *        The HSM request to parse.
	 *
	 * @return The new request message.
	 */
	public IHsmMessage newRequest (byte[] request) throws XBelvidor
	{
		// unpackRequest detects the two-byte length prefix and records it in the echo data, which
		// getResponseData relies on later.
		SimpleRG7000Request req = new SimpleRG7000Request();
		unpackRequest (request, req);
		return req;
	}

	/**
	 * Creates a new response.
	 *
	 * @param response
	 *        The HSM response to parse.
	 *
	 * @return The new response message.
	 */
	public IHsmMessage newResponse (byte[] response) throws XBelvidor
	{
		SimpleRG7000Response rsp = new SimpleRG7000Response();
		if (response != null)
		{
			rsp.fromMsg (response);
		}	
		return rsp;
	}

	/**
	 * Retrieves the data to be sent to client.
	 *
	 * @param response
	 *        The HSM native response to the original request.
	 * @param original_request
	 *        The original native request.
	 *
	 * @return The data to be sent to the client.
	 */
	public byte[] getResponseData (IHsmMessage response, IHsmMessage original_request) throws XBelvidor
	{
		int echo_offset = 0;
		byte[] echo_data = original_request.getEchoData();
		byte[] rsp_data = response.toMsg();
		
		if (echo_data != null &&
		    echo_data.length >= OLD_STYLE_MSG_TRIGGER.length &&
		    Compare.isEqualData (Pack.getData (echo_data, 0, OLD_STYLE_MSG_TRIGGER.length), OLD_STYLE_MSG_TRIGGER))
		{
			// Old style message. Prepend the 2 byte message length.

			int len = rsp_data.length;
			// Grows the array by two bytes at the end and then writes the length into bytes 0 and
			// 1 big-endian, for example 300 gives 0x01, 0x2C. The echo copy below starts at offset
			// 2, so it overwrites the start of the body rather than these two bytes.
			rsp_data = Pack.resizeData (rsp_data, len + 2, (byte)0x00, false);
			rsp_data[0] = (byte)(len>>>8);
			rsp_data[1] = (byte)(len & 0xff);
			echo_offset = 2;
			// Drops the "####" marker so only the caller's own echo prefix is copied back into the
			// response header.
			echo_data = Pack.getData (echo_data, OLD_STYLE_MSG_TRIGGER.length, echo_data.length - OLD_STYLE_MSG_TRIGGER.length);
		}
		
		int echo_len = echo_data != null ? echo_data.length : 0;
		if (echo_len > 0)
		{
			// At most a header's worth of echo bytes is copied, so a long echo cannot spill into
			// the command code or the data that follows it.
			if (echo_len > RG7000Msg.getMsgHeaderLength())
			{
				echo_len = RG7000Msg.getMsgHeaderLength();
			}
			System.arraycopy (echo_data, 0, rsp_data, echo_offset, echo_len);
		}		
		return rsp_data;
	}

	/**
	 * Creates a new detailed request.
	 *
	 * @param request
	 *        The HSM request to parse.
	 *
	 * @return The new request message.
	 */
	public IHsmMessage newDetailedRequest (byte[] request) throws XBelvidor
	{
		RG7000Request req = new RG7000Request();
		unpackRequest (request, req);
		return req;
	}

	/**
	 * Creates a new detailed response.
	 *
	 * @param response
	 *        The HSM response to parse.
	 *
	 * @return The new response message.
	 */
	public IHsmMessage newDetailedResponse (byte[] response) throws XBelvidor
	{
		RG7000Response rsp = new RG7000Response();
		if (response != null)
		{
			rsp.fromMsg (response);
		}	
		return rsp;
	}

	/**
	 * Retrieves a timeout response that corresponds with the specified request.
	 *
	 * @param request
	 *        The request to set the timeout error for.
	 *
	 * @return The timeout response.
	 */
	public IHsmMessage newTimeoutResponse (IHsmMessage request) throws XBelvidor
	{
		return newErrorResponse (request, ErrorCode._98_TIMEOUT_FAILURE);
	}

	/**
	 * Retrieves a capacity error response that corresponds with the specified
	 * request.
	 *
	 * @param request
	 *        The request to set the capacity error for.
	 *
	 * @return The capacity error response.
	 */
	public IHsmMessage newCapacityErrorResponse (IHsmMessage request) throws XBelvidor
	{
		return newErrorResponse (request, ErrorCode._99_CAPACITY_FAILURE);
	}

	/**
	 * Retrieves a message that can be used to poll the device to see if it's
	 * still connected.
	 *
	 * @return A poll message.
	 */
	public IHsmMessage newPollRequest() throws XBelvidor
	{
		SimpleRG7000Request req = new SimpleRG7000Request();
		// The header is all '0' characters and has the length the HSM expects. The command follows
		// at CMD_OFFSET.
		String hdr = Pack.resize ("", RG7000Msg.getMsgHeaderLength(), '0', false);
		req.fromMsg (Transform.getData (hdr + "NO00"));
		return req;
	}

	/**
	 * Called to check whether the response to a poll request indicates that the
	 * poll request was successful.
	 *
	 * @param poll_rsp
	 *        The poll response.
	 *
	 * @return true if the response indicates that the poll was successful.
	 */
	public boolean isSuccessfulPollResponse (IHsmMessage poll_rsp)
	{
		if (poll_rsp == null)
		{
			return false;
		}

		try
		{
			SimpleRG7000Response rsp = (SimpleRG7000Response)poll_rsp;
			String rsp_cmd = rsp.getCommand();
			// Only NP and ND are accepted as answers to the NO poll.
			if (!"NP".equals (rsp_cmd) && !"ND".equals (rsp_cmd))
			{
				return false;
			}
			
			byte[] rsp_data = rsp.toMsg();
			// The two bytes after the response command code hold the error code. A response too
			// short to contain them counts as a failed poll.
			if (rsp_data.length < SimpleRG7000Msg.CMD_OFFSET + 4 ||
				!Compare.isEqualData (Transform.getData (ErrorCode._00_NO_ERRORS.getValue()), Pack.getData (rsp_data, SimpleRG7000Msg.CMD_OFFSET + 2, 2)))
			{
				return false;
			}			
		}

		catch (ClassCastException e)
		{
			// Any IHsmMessage that is not a SimpleRG7000Response is rejected as an invalid
			// parameter instead of being reported as an unsuccessful poll.
			throw new XInvalidParameter ("RG7000MsgFactory.isSuccessfulPollResponse(IHsmMessage)", "poll_rsp", poll_rsp.toString());
		}

		return true;
	}

	/**
	 * Called to check whether the response to a setup request indicates that the
	 * setup request was successful.
	 *
	 * @param rsp
	 *        The setup response.
	 *
	 * @return true if the response indicates that the setup was successful.
	 */
	public boolean isSuccessfulSetupResponse (IHsmMessage rsp)
	{
		return false;
	}

	/**
	 * Called to get the maximum time that this request should take to get a response from
	 * the HSM. The return values of this method should be one of the following for the
	 * respective timeouts:
	 * <UL>
	 * <LI> 0 : normal timeout
	 * <LI> 1 : medium timeout
	 * <LI> 2 : long timeout
	 * </UL>
	 *
	 * @param request
	 *        The HSM request to categorise.
	 *
	 * @return The time category of the command.
	 */
	public int getCommandTimeCategory (IHsmMessage request)
	{
		if (request == null)
		{
			throw new XInvalidParameter ("RG7000MsgFactory.getCommandTimeCategory(IHsmMessage)", "request", "null");
		}
		String req = request.toString();
		
		// A request too short to hold a command code gets the normal timeout rather than failing.
		if (req.length() < SimpleRG7000Msg.CMD_OFFSET + 2)
		{
			return 0;
		}
		String command = req.substring (SimpleRG7000Msg.CMD_OFFSET, SimpleRG7000Msg.CMD_OFFSET + 2);
		return getCommandTimeCategory (command);
	}

	/**
	 * Called to get the maximum time that this request should take to get a response from
	 * the HSM based on the request's command code. The return values of this method
	 * should be one of the following for the respective timeouts:
	 * <UL>
	 * <LI> 0 : normal timeout
	 * <LI> 1 : medium timeout
	 * <LI> 2 : long timeout
	 * </UL>
	 *
	 * @param command
	 *        The HSM command.
	 *
	 * @return The time category of the command.
	 */
	public static int getCommandTimeCategory (String command)
	{
		// Commands that need the medium timeout...
		//
		if ("NC".equals (command))
		{
			return 1;
		}
			
		// Commands that need the long timeout...
		//
		if (CommandCode.EI_GENERATE_PUBLIC_PRIVATE_PAIR.value.equals (command))
		{
			return 2;
		}

		return 0;
	}

	private static int last_msg_key = 0;
	
	/**
	 * Called to set an internal key in an HSM request that can be used to identify
	 * the request's corresponding response.
	 * <p>
	 * When asynchronous HSM commands are used, their matching responses are not
	 * guaranteed to be received in the same order sent in the request. Therefore,
	 * there needs to be a way of identifying which HSM response corresponds with
	 * which HSM request. This method is used to ensure that a specific part of an
	 * HSM request is unique so that it can be identified in the HSM response.
	 * <p>
	 * <b> WARNING: this method MAY modify the request you give it. </b>
	 *
	 * @param request
	 *        The request to set the message key on.
	 *
	 * @return The new key that was added to the request.
	 */
	public String setKey (IHsmMessage request) throws XBelvidor
	{
		if (request == null)
		{
			throw new XInvalidParameter ("RG7000MsgFactory.setKey(IHsmMessage)", "request", null);
		}
		
		String id_str = null;
		byte[] req_data = request.toMsg();

		if (req_data.length >= SimpleRG7000Msg.CMD_OFFSET + 2)
		{
			int id;
			synchronized (getClass())
			{
				// Cycles through 1..9999 and never produces 0. For example, 9999 % 9999 + 1 gives
				// 1. The class lock makes this sequence shared by all instances.
				last_msg_key = (last_msg_key % 9999) + 1;
				id = last_msg_key;
			}
			// Left-pads the key with zeros to four digits (for example 7 becomes "0007") and then
			// writes it over the first four header bytes.
			id_str = Pack.resize (Integer.toString (id), 4, '0', false);
			System.arraycopy (Transform.getData (id_str), 0, req_data, 0, 4);
			// The echo data is saved before fromMsg and restored after it, because reparsing the
			// message could otherwise lose it.
			byte[] echo_data = request.getEchoData();
			request.fromMsg (req_data);
			request.setEchoData (echo_data);
		}

		return id_str;	
	}

	/**
	 * Retrieves the key that the HSM used to uniquely identify the specified
	 * response.
	 *
	 * @param response
	 *        The response to retrieve the key from.
	 *
	 * @return The key that identifies the request that the specified response
	 *         responded to.
	 */
	public String getKey (IHsmMessage response)
	{
		if (response == null)
		{
			throw new XInvalidParameter ("RG7000MsgFactory.setKey(IHsmMessage)", "response", "null");
		}
		
		String id_str = null;
		String rsp = response.toString();
		
		// Only the first four characters are taken as the key, matching what setKey writes.
		if (rsp.length() >= SimpleRG7000Msg.CMD_OFFSET)
		{
			id_str = rsp.substring (0, 4);
		}
		return id_str;	
	}

	/**
	 * Called to check whether this response is a part of a multi-part response.
	 *
	 * @param response
	 *        The next response.
	 *
	 * @return true if this response is a part of a multi-part response.
	 */
	public boolean isMultiPartResponse (IHsmMessage response) throws XBelvidor
	{
		if (response == null)
		{
			return false;
		}
		
		try
		{
			SimpleRG7000Response rsp = (SimpleRG7000Response)response;
			String rsp_cmd = rsp.getCommand();
			if (!MultipartResponseCode.OF_GENERATE_AND_PRINT_KEY_RESPONSE1.equals (rsp_cmd) &&
			    !MultipartResponseCode.OD_GENERATE_AND_PRINT_ZMK_RESPONSE1.equals (rsp_cmd) &&
			    !MultipartResponseCode.PF_PRINT_PIN_RESPONSE1.equals (rsp_cmd) &&
			    !MultipartResponseCode.OB_PRINT_PIN_RESPONSE1.equals (rsp_cmd))
			{
				return false;
			}

			byte[] rsp_data = rsp.toMsg();
			// A multi-part response counts only if its error code is 00. An error reply ends the
			// exchange.
			if (rsp_data.length < SimpleRG7000Msg.CMD_OFFSET + 4 ||
				!Compare.isEqualData (Transform.getData (ErrorCode._00_NO_ERRORS.getValue()), Pack.getData (rsp_data, SimpleRG7000Msg.CMD_OFFSET + 2, 2)))
			{
				return false;
			}			
		}

		catch (ClassCastException e)
		{
			throw new XInvalidParameter ("RG7000MsgFactory.isMultiPartResponse(IHsmMessage)", "response", response.toString());
		}

		return true;
	}

	/**
	 * Creates an error response for the specified error and request.
	 *
	 * @param request The request that was sent up to the RG7000 HSM.
	 * @param error_code The RG7000 error code for the error that occured.
	 *
	 * @return The new error response message.
	 */
	private IHsmMessage newErrorResponse (IHsmMessage request, ErrorCode error_code) throws XCrypto
	{
		SimpleRG7000Request req = (SimpleRG7000Request)request;
		SimpleRG7000Response rsp = new SimpleRG7000Response();

		try
		{
			String rsp_str;
			byte[] req_data = req.toMsg();
			if (req_data.length >= SimpleRG7000Msg.CMD_OFFSET + 2)
			{
				// Incrementing the second command character turns a request code into its response
				// code, for example NO becomes NP.
				req_data[SimpleRG7000Msg.CMD_OFFSET + 1]++;
				String req_str = Transform.getString (req_data);
				rsp_str = req_str.substring (0, SimpleRG7000Msg.CMD_OFFSET + 2) + error_code.getValue();
				int eom;
				// Everything from the last end-of-message delimiter onward is carried over into
				// the error response.
				if ((eom = req_str.lastIndexOf (RG7000Msg.END_MESSAGE_DELIMITER)) > 0)
				{
					rsp_str += req_str.substring (eom);
				}
			}

			else
			{
				// A request too short to hold a command code is padded with '0' up to CMD_OFFSET
				// and answered with the fixed code ZZ and error 92.
				String hdr = Pack.resize (Transform.getString (req_data), SimpleRG7000Msg.CMD_OFFSET, '0', true);
				rsp_str = hdr + "ZZ92";
			}
			rsp.fromMsg (Transform.getData (rsp_str));
		}

		catch (Throwable t)
		{
			// Any failure while building the error response, including a bad cast or an index
			// error, is wrapped as a crypto message failure.
			throw new XCryptoMessageFailure (t);
		}
	
		return rsp;
	}

	private void unpackRequest (byte[] req_data, IHsmMessage req) throws XBelvidor
	{
		if (req_data != null)
		{
			// A first byte below 0x20, a control character, marks a binary two-byte length prefix
			// rather than a printable header.
			if (req_data[0] < 0x20)
			{
				// Old style message. Strip the 2 byte message length and put
				// into an echo prefix.

				req.fromMsg (Pack.getData (req_data, 2, req_data.length - 2));

				byte[] echo_data = req.getEchoData();
				if (echo_data == null)
				{
					echo_data = OLD_STYLE_MSG_TRIGGER;
				}
				else
				{
					// Puts "####" in front of any existing echo data, so getResponseData can
					// detect the old style and put the length prefix back.
					echo_data = Pack.resizeData (echo_data, echo_data.length + OLD_STYLE_MSG_TRIGGER.length, (byte)0x00, false);
					System.arraycopy (OLD_STYLE_MSG_TRIGGER, 0, echo_data, 0, OLD_STYLE_MSG_TRIGGER.length);
				}
				req.setEchoData (echo_data);
			}
			
			else
			{
				req.fromMsg (req_data);
			}
		}
	}

	private static final byte[] OLD_STYLE_MSG_TRIGGER = Transform.getData ("####");

	private static class MultipartResponseCode
	{
	    public static final String OF_GENERATE_AND_PRINT_KEY_RESPONSE1 = "OF";
	    
	    public static final String OD_GENERATE_AND_PRINT_ZMK_RESPONSE1 = "OD";

	    public static final String PF_PRINT_PIN_RESPONSE1 = "PF";

	    public static final String OB_PRINT_PIN_RESPONSE1 = "OB";
	}

}
