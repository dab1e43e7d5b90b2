package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineTransaction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineTransactionSystemMalfunction;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Exception signals that a message should be not be forwarded to the
 * destination as is; they should rather be return-to-sender'ed.  These
 * exceptioms are thrown in cases where the transaction is not malformed,
 * but invalid in some way.
 */
public class XTmDeclineTran extends XBelvidor
{
	/**
	 * Set by init; while it is null, initEventRecordContext adds no contexts.
	 */
	private Tran this_tran;
	private String rsp_code = null;
	/**
	 * Snapshots of tran.db taken by init before it writes anything, restored by reverseDecline and
	 * reverseAuthInfo.
	 */
	private String old_rsp_code;
	private int old_stand_in;
	private String old_auth_reason;
	private String old_auth_type;
	private String old_ext_rsp_code;
	private AEventRecord event_record;


	/**
	 * Leaves every field unset; the subclass must call init itself.
	 */
	XTmDeclineTran () {}; 


	/**
	 * Uses the default event class picked in the four-argument constructor, with details
	 * {rsp_code, card_seq_nr}.
	 */
	XTmDeclineTran (Tran tran, String rsp_code)
	{
		this (
			tran, 
			rsp_code, 
			null, 
			new String[]{rsp_code, tran.db.card_seq_nr}
		);
	} 
	public XTmDeclineTran (AuthorizingTranProxy tran, String rsp_code)
	{
		this (tran.getTran (), rsp_code);
	} 


	XTmDeclineTran (Tran tran, String rsp_code, Class event_class)
	{
		this (tran, rsp_code, event_class, null);
	} 


	XTmDeclineTran (Tran tran, String rsp_code, Class event_class, String detail[])
	{
		// Runs first so that this_tran is set before setEventRecord adds contexts.
		init (tran, rsp_code);

		AEventRecord event_record;

		/*
		 * use default decline event if none is specified
		 */
		try
		{
			if (event_class == null)
			{
				// use the specific SystemMalfunction subclass if the response code is 96 or 06
				if ("96".equals (this.rsp_code) || "06".equals (this.rsp_code))
					event_class = TranmgrDeclineTransactionSystemMalfunction.class;
				else
					event_class = TranmgrDeclineTransaction.class;
			}

			// Reflective creation needs an accessible no-argument constructor; a failure here, or
			// a class that is not an AEventRecord, falls to the catch below.
			event_record = (AEventRecord)event_class.newInstance ();

			if (detail != null)
			{
				// detail[i] goes to slot i, so the array order fixes the slot order.
				for (int i = 0; i < detail.length; i++)
				{
					event_record.setDetail (i, detail [i]);
				}
			}
		}
		catch (Exception e)
		{
			// init has already changed tran.db by this point, so the decline stands even when the
			// event falls back to a SoftwareFailure holding the exception.
			event_record = new SoftwareFailure(
				new AContext[]{new ExceptionContext(e)});
		}

		setEventRecord (event_record);
	} 
	public XTmDeclineTran (AuthorizingTranProxy tran, String rsp_code, Class event_class, String detail[])
	{
		this (tran.getTran (), rsp_code, event_class, detail);
	} 




	/**
	 * Order matters: the old values are copied before rsp_code_req_rsp is overwritten, otherwise
	 * reverseDecline would restore this decline's own code. Calling init twice on one exception
	 * replaces the snapshot with the first call's values.
	 */
	protected void init (Tran tran, String rsp_code)
	{
		this.rsp_code = rsp_code;
		this_tran = tran;

		old_rsp_code = tran.db.rsp_code_req_rsp;
		old_stand_in = tran.db.stand_in;
		old_auth_reason = tran.db.auth_reason;
		old_auth_type = tran.db.auth_type;
		old_ext_rsp_code = tran.db.extended_response_code_req_rsp;

		tran.db.rsp_code_req_rsp = rsp_code;

		initAuthInfo (tran);
	} 


	/**
	 * The extended code is written after init's snapshot, so old_ext_rsp_code keeps the value from
	 * before this decline.
	 */
	protected void init (Tran tran, String rsp_code, String ext_rsp_code)
	{
		init (tran, rsp_code);
		tran.db.extended_response_code_req_rsp = ext_rsp_code;
	} 


	/**
	 * A non-zero stand_in is left untouched, so an authorization already recorded keeps its reason
	 * and type; in both cases the old values are in the snapshot.
	 */
	protected void initAuthInfo (Tran tran)
	{
		// if the authorization (stand_in/auth_reason/auth_type) has not been set,
		// mark the response as a stand-in response with an auth_reason and
		// auth_type of 0
		if (tran.db.stand_in == 0)
		{
			tran.db.stand_in = 1;
			tran.db.auth_reason = "0";
			tran.db.auth_type = "0";
		}
	}


	/**
	 * retract the response code, extended response code and authorization
	 * information set by this decline.
	 */
	public void reverseDecline ()
	{
		// Requires init to have run, since this_tran is dereferenced; fields other than the five
		// snapshot ones keep whatever the decline wrote.
		this_tran.db.rsp_code_req_rsp = old_rsp_code;
		this_tran.db.extended_response_code_req_rsp = old_ext_rsp_code;
		reverseAuthInfo ();
	}

	

	protected void reverseAuthInfo ()
	{
		this_tran.db.stand_in = old_stand_in;
		this_tran.db.auth_reason = old_auth_reason;
		this_tran.db.auth_type = old_auth_type;
	}


	public String getRspCode ()
	{
		return rsp_code;
	}


	/**
	 * Each context is added only when the record lacks one of that class, so contexts a subclass
	 * set first take precedence and repeat calls add no duplicates of them.
	 */
	protected void initEventRecordContext (AEventRecord event)
	{
		if (this_tran == null) return;

		TransactionContext tran_context = null;
		if (event.getContext (TransactionContext.class) == null)
		{
			tran_context = new TransactionContext (this_tran.db);
			event.addContext (tran_context);
		}

		// Card sources are tried in this order: in-memory track 2, then stored track 2, then PAN;
		// when none is present, no card context is added.
		CardContext card_context = null;
		if (event.getContext (CardContext.class) == null)
		{
			// add PAN information to context (there is a hierarchy here)
			if (this_tran.mem.track2 != null)
			{
				card_context = new Track2Context (this_tran.mem.track2);
				event.addContext (card_context);
			}
			else if (this_tran.db.track2 != null)
			{
				card_context = new Track2Context (this_tran.db.track2);
				event.addContext (card_context);
			}
			else if (this_tran.db.pan != null)
			{
				card_context = new PanContext (this_tran.db.pan);	
				event.addContext (card_context);
			}
		}

		MessageContext msg_context = null;
		if (event.getContext (MessageContext.class) == null)
		{
			msg_context = new MessageContext (this_tran.db.msg_type);
			event.addContext (msg_context);
		}

		// add the source node information.
		SourceNodeContext src_node_context = null;
		if (this_tran.mem.source_node != null
			&& event.getContext (SourceNodeContext.class) == null)
		{
			src_node_context = (SourceNodeContext)this_tran.mem.source_node.getAsContext ();	
			event.addContext (src_node_context);
		}

		// add the sink node information.
		SinkNodeContext snk_node_context = null;
		if (this_tran.mem.sink_node != null	&& event.getContext (SinkNodeContext.class) == null)
		{
			snk_node_context = (SinkNodeContext)this_tran.mem.sink_node.getAsContext ();	
			event.addContext (snk_node_context);
		}

		// add the acquirer information
		AcquirerContext acquirer_context = null;
		if (this_tran.db.acquiring_inst != null && event.getContext (AcquirerContext.class) == null)
		{
			// An acquiring institution that the manager does not know still gets a context holding
			// just its identifier.
			Acquirer acquirer = Config.acquirer_mgr.get (this_tran.db.acquiring_inst);
			if (acquirer != null)
			{
				acquirer_context = (AcquirerContext)acquirer.getAsContext ();	
				event.addContext (acquirer_context);
			}
			else
			{
				acquirer_context = new AcquirerContext (this_tran.db.acquiring_inst);
				event.addContext (acquirer_context);
			}
		}


		String participant_name =
			Config.participant_config_manager.getParticipantName (this_tran.mem.participant_id);

		// add the card acceptor information
		CardAcceptorContext card_acceptor_context = null;
		if (this_tran.db.card_acceptor_id_code != null && event.getContext (CardAcceptorContext.class) == null)
		{
			// The lookup is keyed by both card acceptor id and participant id; on a miss the
			// static helper adds a context from the id and the participant name.
			CardAcceptor card_acceptor = Config.card_acceptor_mgr.get (
				this_tran.db.card_acceptor_id_code,
				this_tran.mem.participant_id
			);

			if (card_acceptor != null)
			{
				card_acceptor_context = (CardAcceptorContext)card_acceptor.getAsContext (this_tran.db.card_acceptor_id_code);

				event.addContext (card_acceptor_context);
			}
			else
			{
				CardAcceptorContext.initEventRecordContext (
					event,
					this_tran.db.card_acceptor_id_code,
					participant_name
				);
			}
		}

		// add the terminal id information.
		TerminalContext terminal_context = null;
		if (this_tran.db.card_acceptor_term_id != null && event.getContext (TerminalIdContext.class) == null)
		{
			TerminalIdContext.initEventRecordContext (
				event,
				this_tran.db.card_acceptor_term_id,
				participant_name
			);
		}

		// Each local holds a context only when this call built it by constructor or getAsContext;
		// contexts already present or added through static helpers are passed as null.
		if (event.getContext (TranInfoContext.class) == null)
		{ 
			event.addContext (new TranInfoContext (
				tran_context,
				card_context,
				msg_context,
				src_node_context,
				snk_node_context,
				acquirer_context,
				card_acceptor_context,
				terminal_context));
		}
	
		if (event.getContext (ExceptionContext.class) == null)
		{
			// add the exception contexts
			event.addContext (new ExceptionContext (this));
		}

		// The Declined category is added on every call, unlike the contexts, which are guarded.
		event.addCategory (Declined.getInstance ());
	}


	public AEventRecord getEventRecord ()
	{
		// Builds and caches a record only when none was set: a generic TranmgrDeclineTransaction
		// when the ID equals the given constant, otherwise the base class's record, and then adds
		// contexts.
		if (event_record == null)
		{
			// if no event associated with the class,
			// create a generic TranmgrDeclineTransaction event
			if (getID() == -2147478573)
			{
				event_record = new TranmgrDeclineTransaction ();
			}
			else event_record = super.getEventRecord ();

            // init the event record with some context
			initEventRecordContext (event_record);
		}
		return event_record;
	}


	protected void setEventRecord (AEventRecord event_record)
	{
		// Contexts go in before the record is stored, so a subclass must call init first for the
		// transaction-related contexts to appear.
		initEventRecordContext (event_record);
		this.event_record = event_record;
	}
}
