/*
 * Holds the configuration of one card acceptor as read from a database row: currency, card set,
 * limits class, routing group, merchant type, pricing group, phone number and owning participant.
 * Every field is assigned only in the constructor and afterwards only read, either through the
 * getters or through getAsContext, which turns the acceptor into an event-recorder context.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;

final class CardAcceptor
{	
	//---------------------------------------------------------------------------------	
	public CardAcceptor(
		String 			id, 
		String 			currency_code, 
		String 			card_set, 
		String 			limits_class, 
		String 			routing_group,
		String 			merchant_type,
		PricingGroup	pricing_group,
		String 			phone_nr,
		Integer 		participant_id,
		String 			participant_name
    )
	{
		// Arguments are stored as given and never changed afterwards. id stays the acceptor's own
		// ID even when CardAcceptorManager also files this same object under additional IDs.
		// participant_id and participant_name are both null when the row's participant ID is
		// negative.
		this.id = id;
		this.currency_code = currency_code;
		this.card_set = card_set;
		this.limits_class = limits_class;
		this.routing_group = routing_group;
		this.merchant_type = merchant_type;
		this.pricing_group = pricing_group;
		this.phone_nr = phone_nr;
		this.participant_id = participant_id;
		this.participant_name = participant_name;
	}

	//---------------------------------------------------------------------------------	
	public final String getCurrencyCode()
	{
		return this.currency_code;
	}

	//---------------------------------------------------------------------------------	
	public final String getCardSet()
	{
		return this.card_set;
	}

	//---------------------------------------------------------------------------------	
	public final String getLimitsClass()
	{
		return this.limits_class;
	}

	//---------------------------------------------------------------------------------	
	public final String getRoutingGroup()
	{
		return this.routing_group;
	}

	//---------------------------------------------------------------------------------	
	public final String getMerchantType()
	{
		return this.merchant_type;
	}

	//---------------------------------------------------------------------------------	
	public final PricingGroup getPricingGroup()
	{
		return this.pricing_group;
	}

	//---------------------------------------------------------------------------------	
	AContext getAsContext(String card_acceptor_id)
	{
		// A null argument, or one equal to this acceptor's own ID, gives the short context. Any
		// other ID is recorded next to the real ID, for example an additional ID that
		// CardAcceptorManager mapped onto this same object. The comparison is case-sensitive.
		if ((card_acceptor_id == null) || this.id.equals(card_acceptor_id)) 
		{
			return new CardAcceptorContext(this.id, this.participant_name);
		}
		else 
		{			
			return new CardAcceptorContext(this.id, this.participant_name, card_acceptor_id);
		}
	}

	//---------------------------------------------------------------------------------
	public final String getPhoneNumber() 
	{
		return this.phone_nr;
	}

	//---------------------------------------------------------------------------------
	public final Integer getParticipantId()
	{
		// Null when the acceptor has no participant, so callers must not unbox it blindly.
		return this.participant_id;
	}

	//---------------------------------------------------------------------------------
	public final String getParticipantName()
	{
		return this.participant_name;
	}

	//---------------------------------------------------------------------------------	
	private String 			id = null;
	//---------------------------------------------------------------------------------	
	private String 			currency_code = null;
	//---------------------------------------------------------------------------------	
	private String 			card_set = null;
	//---------------------------------------------------------------------------------	
	private String 			limits_class = null;	
	//---------------------------------------------------------------------------------	
	private String 			routing_group = null;
	//---------------------------------------------------------------------------------	
	private String 			merchant_type = null;
	//---------------------------------------------------------------------------------	
	private String 			phone_nr = null;
	//---------------------------------------------------------------------------------	
	private	PricingGroup	pricing_group = null;
	//---------------------------------------------------------------------------------	
	private Integer 		participant_id = null;
	//---------------------------------------------------------------------------------	
	private String 			participant_name = null;
}
