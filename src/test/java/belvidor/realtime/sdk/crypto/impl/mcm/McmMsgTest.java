package belvidor.realtime.sdk.crypto.impl.mcm;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Packing of MCM requests.
 */
public class McmMsgTest
{
	private static byte[] packGenerate(String msg_code) throws Exception
	{
		McmRequest request = new McmRequest(McmMsg.MAX_REQ_SIZE, McmMsg.mcm_request);
		request.putField("CRC 16", "0000");
		request.putField("Message Code", msg_code);
		request.putField("Key space", "1");
		request.putField("Parent key", "0123456789ABCDEF");
		request.putField("Parent parity", "2");
		request.putField("Parent check value", "89ABCDEF");
		request.putField("Key type", "01");
		request.putField("Key parity", "1");
		byte[] msg = request.toMsg();
		return Arrays.copyOfRange(msg, 3, msg.length);
	}

	@Test
	public void doubleKeyUnderSingleParentHasTheParentFieldsOfASingleKey() throws Exception
	{
		assertArrayEquals(packGenerate("003"), packGenerate("005"));
	}
}
