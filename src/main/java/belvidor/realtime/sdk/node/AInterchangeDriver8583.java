/*
 * Routes each ISO 8583 message that arrives from the remote side to a handler chosen by its
 * message type. processMsgFromRemote casts the message to Iso8583 and hands it to the private
 * dispatcher. The dispatcher switches on getMsgType and calls exactly one
 * process...FromInterchange method. Each of those handlers returns null unless a subclass
 * overrides it, so a concrete driver overrides only the message types it handles. Types with no
 * case go to the inherited processMsgFromInterchange.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

public abstract class AInterchangeDriver8583 extends AInterchangeDriver {

	/**
	 * Reached only for MTI 0x9330 (37680). Like every handler in this class it returns null unless
	 * a subclass overrides it.
	 */
	public Action processAcquirerFileUpdateNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for acquirer file update advices, 0x0320 and its repeat 0x0321 (800 and 801). The
	 * response 0x0330 (816) goes to processAcquirerFileUpdateAdvRspFromInterchange.
	 */
	public Action processAcquirerFileUpdateAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for acquirer file update requests 0x0300/0x0301 (768, 769). The issuer-side
	 * 0x0302/0x0303 (770, 771) go to processCardIssuerFileUpdateReqFromInterchange instead, split
	 * on the last MTI digit.
	 */
	public Action processAcquirerFileUpdateReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for acquirer reversal advices 0x0420/0x0421 (1056, 1057). Its response 0x0430 (1072)
	 * has a separate handler.
	 */
	public Action processAcquirerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for acquirer reversal requests 0x0400/0x0401 (1024, 1025). Issuer-origin reversals
	 * 0x0402/0x0403 (1026, 1027) go to processCardIssuerRevReqFromInterchange.
	 */
	public Action processAcquirerRevReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for administrative requests 0x0600/0x0601 (1536, 1537). There is no acquirer/issuer
	 * split for this class, so origin digits 2 and 3 fall through to the fallback.
	 */
	public Action processAdminReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for authorization requests 0x0100 and the repeat 0x0101 (256, 257). The response
	 * 0x0110 (272) goes to processAuthReqRspFromInterchange.
	 */
	public Action processAuthReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for issuer file update advices 0x0322/0x0323 (802, 803). 0x0332 (818) is their
	 * response.
	 */
	public Action processCardIssuerFileUpdateAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for network management requests 0x0800/0x0801 (2048, 2049). The response 0x0810
	 * (2064) goes to processNwrkMngReqRspFromInterchange.
	 */
	public Action processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Reached only for MTI 0x9430 (37936).
	 */
	public Action processRevNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Reached only for MTI 0x9630 (38448). No 0x95xx case exists, so the reconciliation class has
	 * no notification-response handler and such types reach the fallback.
	 */
	public Action processAdminNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for 0x0202/0x0203 (514, 515). Their response 0x0212 (530) goes to
	 * processTranCmpRspFromInterchange.
	 */
	public Action processTranCmpFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranCmpRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	/**
	 * Called for 0x0200/0x0201 (512, 513). The response 0x0210 (528) goes to
	 * processTranReqRspFromInterchange.
	 */
	public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	@Override
	public Action processMsgFromRemote(AInterchangeDriverEnvironment interchange, IMessage msg) throws Exception {
		// A message of another IMessage type throws ClassCastException here. A null message passes
		// the cast and then fails in the dispatcher when getMsgType is called.
		return processIso8583MsgFromInterchange(interchange, (Iso8583)msg);
	}

	/**
	 * Dispatches the message to the handler for its message type. The message
	 * type values are the MTI digits read as a hexadecimal number, e.g. 256 is
	 * 0x0100. Unknown types go to processMsgFromInterchange(...).
	 */
	private Action processIso8583MsgFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		// The code decodes this as four hex nibbles. The nibbles are the MTI version, class,
		// function and origin digits; for example 0x0421 is class 4, function 2, origin 1.
		int msg_type = msg.getMsgType();
		// Requests and advices accept origin digits 0 and 1 (acquirer and its repeat) in one case.
		// Issuer-side classes also accept 2 and 3. For example, 0x0101 = 257 reaches the same
		// handler as 0x0100 = 256.
		switch (msg_type) {
			case 256 :
			case 257 :
				return processAuthReqFromInterchange(interchange, msg);
			// Responses are matched only for origin digit 0 here (or 2 on issuer paths). For
			// example, 0x0111 = 273 has no case and goes to the fallback.
			case 272 :
				return processAuthReqRspFromInterchange(interchange, msg);
			case 288 :
			case 289 :
				return processAuthAdvFromInterchange(interchange, msg);
			case 304 :
				return processAuthAdvRspFromInterchange(interchange, msg);
			case 512 :
			case 513 :
				return processTranReqFromInterchange(interchange, msg);
			case 514 :
			case 515 :
				return processTranCmpFromInterchange(interchange, msg);
			case 528 :
				return processTranReqRspFromInterchange(interchange, msg);
			case 530 :
				return processTranCmpRspFromInterchange(interchange, msg);
			case 544 :
			case 545 :
				return processTranAdvFromInterchange(interchange, msg);
			case 560 :
				return processTranAdvRspFromInterchange(interchange, msg);
			case 768 :
			case 769 :
				return processAcquirerFileUpdateReqFromInterchange(interchange, msg);
			// Origin digits 2 and 3 select the card-issuer handler. For example, 0x0302 = 3*256 +
			// 2 = 770 and 0x0303 = 771.
			case 770 :
			case 771 :
				return processCardIssuerFileUpdateReqFromInterchange(interchange, msg);
			case 784 :
				return processAcquirerFileUpdateReqRspFromInterchange(interchange, msg);
			case 786 :
				return processCardIssuerFileUpdateReqRspFromInterchange(interchange, msg);
			case 800 :
			case 801 :
				return processAcquirerFileUpdateAdvFromInterchange(interchange, msg);
			case 802 :
			case 803 :
				return processCardIssuerFileUpdateAdvFromInterchange(interchange, msg);
			case 816 :
				return processAcquirerFileUpdateAdvRspFromInterchange(interchange, msg);
			case 818 :
				return processCardIssuerFileUpdateAdvRspFromInterchange(interchange, msg);
			case 1024 :
			case 1025 :
				return processAcquirerRevReqFromInterchange(interchange, msg);
			case 1026 :
			case 1027 :
				return processCardIssuerRevReqFromInterchange(interchange, msg);
			case 1040 :
				return processAcquirerRevReqRspFromInterchange(interchange, msg);
			case 1042 :
				return processCardIssuerRevReqRspFromInterchange(interchange, msg);
			case 1056 :
			case 1057 :
				return processAcquirerRevAdvFromInterchange(interchange, msg);
			case 1058 :
			case 1059 :
				return processCardIssuerRevAdvFromInterchange(interchange, msg);
			case 1072 :
				return processAcquirerRevAdvRspFromInterchange(interchange, msg);
			case 1074 :
				return processCardIssuerRevAdvRspFromInterchange(interchange, msg);
			case 1280 :
			case 1281 :
				return processAcquirerReconReqFromInterchange(interchange, msg);
			case 1282 :
			case 1283 :
				return processCardIssuerReconReqFromInterchange(interchange, msg);
			case 1296 :
				return processAcquirerReconReqRspFromInterchange(interchange, msg);
			case 1298 :
				return processCardIssuerReconReqRspFromInterchange(interchange, msg);
			case 1312 :
			case 1313 :
				return processAcquirerReconAdvFromInterchange(interchange, msg);
			case 1314 :
			case 1315 :
				return processCardIssuerReconAdvFromInterchange(interchange, msg);
			case 1328 :
				return processAcquirerReconAdvRspFromInterchange(interchange, msg);
			case 1330 :
				return processCardIssuerReconAdvRspFromInterchange(interchange, msg);
			case 1536 :
			case 1537 :
				return processAdminReqFromInterchange(interchange, msg);
			case 1552 :
				return processAdminReqRspFromInterchange(interchange, msg);
			case 1568 :
			case 1569 :
				return processAdminAdvFromInterchange(interchange, msg);
			case 1584 :
				return processAdminAdvRspFromInterchange(interchange, msg);
			case 2048 :
			case 2049 :
				return processNwrkMngReqFromInterchange(interchange, msg);
			case 2064 :
				return processNwrkMngReqRspFromInterchange(interchange, msg);
			case 2080 :
			case 2081 :
				return processNwrkMngAdvFromInterchange(interchange, msg);
			case 2096 :
				return processNwrkMngAdvRspFromInterchange(interchange, msg);
			// The five 0x9xx30 cases carry a leading 9. Traced: 0x9130 = 9*4096 + 1*256 + 3*16 + 0
			// = 37168, which selects the authorization notification response.
			case 37168 :
				return processAuthNotificationRspFromInterchange(interchange, msg);
			case 37424 :
				return processTranNotificationRspFromInterchange(interchange, msg);
			case 37680 :
				return processAcquirerFileUpdateNotificationRspFromInterchange(interchange, msg);
			case 37936 :
				return processRevNotificationRspFromInterchange(interchange, msg);
			case 38448 :
				return processAdminNotificationRspFromInterchange(interchange, msg);
		}
		// Reached for every value with no case, including undefined combinations. The overridable
		// handlers are skipped for these, and the inherited method decides the result.
		return processMsgFromInterchange(interchange, msg);
	}

}
