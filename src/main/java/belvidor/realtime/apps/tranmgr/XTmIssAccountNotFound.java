/*
 * Declines a transaction whose issuer account was not found, using the caller's response code. The
 * event carries the account id as context and the account type and response code as detail, and
 * the getters return the stored values.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AccountIdContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineIssAccountNotFound;

public class XTmIssAccountNotFound	extends				XTmDeclineTran
{
	private String account_type;
	private String account_id;

	public XTmIssAccountNotFound (AuthorizingTranProxy tran, String account_type, String account_id, String response_code)
	{
		// A null account id or type is stored as "not specified" before the event is built, so
		// both the event and the getters give that text instead of null.
		if (account_id == null)
		{
			this.account_id = "not specified";
		}
		else
		{
			this.account_id = account_id;
		}

		if (account_type == null)
		{
			this.account_type = "not specified";
		}
		else
		{
			this.account_type = account_type;
		}

		super.init (tran.getTran(), response_code);

		AEventRecord event_record = new TranmgrDeclineIssAccountNotFound
		(
			new AContext[] { new AccountIdContext (this.account_id) },
			new String[] { this.account_type, response_code }
		);

		super.setEventRecord (event_record);
	}

	String getAccountType()
	{
		return account_type;
	}

	String getAccountId()
	{
		return account_id;
	}
}
