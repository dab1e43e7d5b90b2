/*
 * Builds human-readable routing trace messages and records them as `TranmgrRoutingInformation`
 * events tied to the transaction number. `Title` and `Description` hold positional format
 * templates that the helper methods fill from one shared argument list: network, network program,
 * routing group, card product, then an extra detail message. The helpers first check `shouldLog`,
 * then assemble their text. All output flows through the core `log` overload, which prefixes the
 * routing type to the title.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.Network;
import belvidor.realtime.sdk.card.NetworkProgram;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrRoutingInformation;

class RoutingLog 
{
	/**
	 * The indices match the argument order used by the helpers. `INCLUDING_ALCR_CANDIDATE` uses
	 * argument 1 (network), 3 (routing group) and 4 (card product), skipping argument 2 (network
	 * program), which the description uses instead.
	 */
	public static class Title 
	{
		public static final String INCLUDING_PBR_CANDIDATE = "Including a route candidate via routing group '%s' using card product '%s'";
		public static final String ALCR_NOT_POSSIBLE = "Transaction cannot be routed using ALCR via routing group '%s' using card product '%s'";
		public static final String INCLUDING_ALCR_CANDIDATE = "Including a route candidate for network '%1$s' via routing group '%3$s' using card product '%4$s'";
		public static final String EXCLUDING_ALCR_CANDIDATE = "Excluding a route candidate for network '%1$s' via routing group '%3$s' using card product '%4$s'";
		public static final String BEST_CANDIDATE_SELECTED = "Selecting best route candidate";
		public static final String ROUTING_PER = "Routing per %1$s";
		public static final String MATCHING_PROFILE = "Matching against transaction profile '%1$s' via routing group '%2$s' is %3$s";
	}
	
	public static class Description
	{
		public static final String ALCR_NOT_POSSIBLE = "Transaction Manager is configured to apply Advanced Least Cost Routing " +
				"for this transaction, but Advanced Least Cost Routing to is not possible for this transaction.";
		
		public static final String PRIORITY_CONSIDERED = "Transaction Manager is not configured to apply Advanced Least Cost Routing " +
				"for this transaction. Priority Based Routing will be applied.";
		
		/**
		 * Needs at least five format arguments, because it refers to argument 5 for the maximum
		 * cashback amount.
		 */
		public static final String EXCLUDING_NETWORK_CASHBACK_EXCEEDED = "Excluding network '%1$s [%2$s]' because " +
				"the transaction exceeds the maximum cashback amount configured. The maximum cash back amount configured " +
				"for this network is %5$s.";
		
		public static final String EXCLUDING_NETWORK_RULE_NOT_FOUND = "Excluding network '%1$s [%2$s]' because " +
				"a pricing group rule could not be found for this network.";
		
		public static final String EXCLUDING_NETWORK_NO_CONVERSION = "Excluding candidate for network '%1$s [%2$s]' because account conversion is not possible: %5$s";
					
		public static final String INCLUDING_NETWORK = 
				"Including network %1$s [%2$s] as a candidate network for routing this transaction. %5$s";
		
		public static final String ROUTING_PER = "The transaction is being routed per %1$s.";
		
		public static final String MATCHING_PROFILE = "The transaction from routing group '%2$s' makes a %3$s match against transaction profile '%1$s'.";
	}
	
	/**
	 * Wraps a message so the recorded event receives a `PretagString` object rather than a plain
	 * `String`; `toString` gives back the text unchanged.
	 */
	static class PretagString
	{
		String output = "";
		
		public PretagString( String input )
		{
			output = input;
		}
		
		public String toString()
		{
			return output;
		}
	}
	
	public static boolean shouldLog()
	{
		return SystemProperties.shouldTraceRoutingInfo();
	}
	
	 /**
	  * The title gets the routing type in brackets; for example, routing type "ALCR" with title
	  * "Routing per X" becomes "[ALCR] Routing per X". The event carries exactly one transaction
	  * context, built from the proxy's transaction number.
	  */
	 public static void log( RouteTranProxy routeTranProxy, String routing_type, String title, String message, boolean pretag )
	 {
		 TransactionContext tranContext = new TransactionContext( routeTranProxy.getTranNr() );
		
		 Object event_title = "[" + routing_type + "] " + title;
		 Object event_message = message;
		 if ( pretag )
		 {
			 event_message = new PretagString( message );
		 }
		 TranmgrRoutingInformation routingInformation = new TranmgrRoutingInformation( new TransactionContext[]{tranContext}, new Object[] { event_title, event_message } );
		 EventRecorder.recordEvent( routingInformation );
	 }

        /**
         * Same as the formatting overload below, with `pretag` false.
         */
        public static void log( RouteTranProxy routeTranProxy, String route_type, String title, String message, Object... arguments )
        {
                log(routeTranProxy, route_type, title, message, false, arguments);
        }

	 /**
	  * Title and message are both formatted with the same argument array, so a given index means
	  * the same value in both templates. A template that refers to a missing index makes
	  * `String.format` throw.
	  */
	 public static void log( RouteTranProxy routeTranProxy, String routing_type, String title, String message, boolean pretag, Object... arguments )
	 {
		 log( routeTranProxy, routing_type, String.format( title, arguments ), String.format( message, arguments ), pretag );		 
	 }
	 
	/**
	 * Arguments go in the shared order network, network program, routing group, card product,
	 * conversion detail, so the description can refer to the detail as argument 5.
	 */
	static void logIncludedNetwork( RouteTranProxy route_tran_proxy, String routing_type, 
			 EConversionDecision conversion_decision,
			 NetworkProgram network_program, String routing_group_name, String card_product_name )
	{
		if ( shouldLog() )
		{
			String message = null;
			// A null decision throws a `NullPointerException` at this switch. A decision not
			// listed leaves the message null, which `%s` prints as "null".
			switch ( conversion_decision )
			{
				case CONVERSION_CREDIT_TO_DEBIT : 
					message = "If this route candidate is selected as the final route then the transaction account type will be converted from '30' (Credit, Default) to '00' (Default, Unspecified).";
					break;
				case CONVERSION_DEBIT_TO_CREDIT : 
					message = "If this route candidate is selected as the final route then the transaction account type will be converted from '00' (Default, Unspecified) to '30' (Credit, Default).";
					break;
				case NO_CONVERSION_REQUIRED :
					// Nothing is appended to the description
					message = "";
					break;
				default :
					break;
			}
			log( route_tran_proxy, routing_type,
					RoutingLog.Title.INCLUDING_ALCR_CANDIDATE,
					RoutingLog.Description.INCLUDING_NETWORK, 
					network_program.getNetwork(), network_program,
					routing_group_name, card_product_name,
					message );
		}		
	}
	
	/**
	 * Logs only for the six listed no-conversion reasons; any other decision leaves the message
	 * null and nothing is recorded.
	 */
	static void logExcludedNetworkNoConversion( RouteTranProxy route_tran_proxy, String routing_type,
			EConversionDecision conversion_decision,
			NetworkProgram network_program, PricingGroup pricing_group, CardScheme card_scheme, String routing_group_name )
	{
		if ( shouldLog() )
		{
			String message = null;				
			switch ( conversion_decision )
			{
				case NO_CONVERSION_EXCEEDS_PRICING_GROUP_MAX_CREDIT_AMOUNT : 
					// `pricing_group` is only dereferenced in the pricing-group cases, and
					// `network_program` in the network case.
					message = "Transaction amount exceeds the maximum credit amount configured on pricing group '" + pricing_group.getName() + "'.";
					break;
				
				case NO_CONVERSION_BIN_DOES_NOT_SUPPORT_PINLESS_DEBIT : 
					message = "The BIN candidate does not support PIN-less debit transactions.";
					break;
					
				case NO_CONVERSION_EXCEEDS_NETWORK_MAX_PINLESS_TRAN_AMOUNT :
					message = "Transaction amount exceeds the maximum PIN-less debit amount configured on network '" + network_program.getNetwork().getName() + "'.";		
					break;
					
				case NO_CONVERSION_EXCEEDS_PRICING_GROUP_MAX_PINLESS_TRAN_AMOUNT : 
					message = "Transaction amount exceeds the maximum PIN-less debit amount configured on pricing group " + pricing_group.getName() + ".";
					break;
					
				case NO_CONVERSION_EXCEEDS_PRICING_GROUP_RULE_MAX_PINLESS_TRAN_AMOUNT : 
					message =  "Transaction amount exceeds the maximum PIN-less debit amount configured on the pricing group rule under the '" + pricing_group.getName() + "' pricing group.";
					break;
					
				case NO_CONVERSION_NOT_GOODS_AND_SERVICES :  
					message = "The transaction type is not '00' (Goods and Services).";
					break;
					
				default : 
					break;
			}
			
			if ( message != null )
			{
				// The card product name comes from the card scheme and fills argument 4 of the
				// title.
				log( route_tran_proxy, routing_type,
						RoutingLog.Title.EXCLUDING_ALCR_CANDIDATE,
						RoutingLog.Description.EXCLUDING_NETWORK_NO_CONVERSION, 
						network_program.getNetwork(), network_program,
						routing_group_name, card_scheme.getCardProductName(),
						message );
			}
		}
	}
	
	/**
	 * The short form is the destination plus, when a network program is present, network, program
	 * and fee; for example, "destination (D1)" alone when the program is null. The detailed form
	 * is the candidate's own `toString`.
	 */
	static String getCandidateDescription( RouteCandidate candidate, boolean detailed )
	{
		if ( detailed )
		{
			return candidate.toString();
		}
		
		NetworkProgram network_program = candidate.getNetworkProgram();
		String network_detail = "";
		if ( network_program != null )
		{
			Network network = network_program.getNetwork();		
			network_detail = 
				", network (" + network + "), " +
				"network program (" + network_program + "), " +
				"network fee (" + candidate.getNetworkFee() + ")";
		}
		return "destination (" + candidate.getDestinationName() + ")" + network_detail;					
	}

        /**
         * Builds a summary section and a "DETAILED INFORMATION" section with the same layout,
         * using the short and detailed candidate descriptions. A null discarded list removes the
         * "discarded" wording and both discarded sections, while an empty list still prints the
         * headers with no entries.
         */
        static void logBestRouteCandidateSelected(RouteTranProxy route_tran_proxy, RouteCandidate best_candidate, 
        List<RouteCandidate> discarded_candidates)
        {
                if ( shouldLog() )
                {
                        String message = "Transaction Manager has selected the best route candidate";
                        if (discarded_candidates != null)
                        {
                                message += " and discarded the remaining route candidates";
                        }
                        message += ".\n";
                        
                        message += "\nBest route candidate:";
                        message += "\n\t" + getCandidateDescription(best_candidate, false) + ".";

                        if (discarded_candidates != null)
                        {
                                message += "\nDiscarded route candidates:";
                                // Numbers the entries from 1 while reading index `i - 1`; for
                                // example, three discarded candidates print as "1.", "2.", "3."
                                // for list indexes 0 to 2.
                                for (int i = 1; i <= discarded_candidates.size(); ++i)
                                {
                                        RouteCandidate discarded_candidate = discarded_candidates.get(i-1);

                                        message += "\n"  + i + ".\t" + getCandidateDescription(discarded_candidate, false);
                                }
                        }
                        
                        message += "\n";
                        message += "\nDETAILED INFORMATION";
                        message += "\n";
                        
                        message += "\nBest route candidate:";
                        message += "\n\t" + getCandidateDescription(best_candidate, true);
                        
                        if (discarded_candidates != null)
                        {
                                message += "\nDiscarded route candidates:";
                                for (int i = 1; i <= discarded_candidates.size(); ++i)
                                {
                                        RouteCandidate discarded_candidate = discarded_candidates.get(i-1);
                                        message += "\n"  + i + ".\t" + getCandidateDescription(discarded_candidate, true);
                                }
                        }
                 
                        // With no extra arguments this call resolves to the boolean `pretag`
                        // overload, so the message is never passed to `String.format`. Percent
                        // signs in candidate descriptions are therefore not read as format codes.
                        log(route_tran_proxy,  
                        best_candidate.getRoutingType(),
                        Title.BEST_CANDIDATE_SELECTED, 
                        message,
                        true);
                }
        }

}
