/*
 * Decides where a financial transaction is routed, using route tables, transaction groups and
 * routing-group priorities that load fills in. Callers ask for a route by sink institution,
 * receiving institution, DCC provider routing id, transaction profile or source card. Card routing
 * first gathers RouteCandidate objects per card scheme, account type and transaction group, then
 * ranks them pairwise with RouteCandidate.isBetterThan. When the transaction has a pricing group
 * and its BIN has network programs, candidates are expanded per network program with a fee and an
 * account-type conversion decision. Profile routing stores its match result on the transaction and
 * validateAidRouting reads it back, so profile routing must run first for AID checks to pass.
 * Every lookup reads fields set by load, which must be called before any of them.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.apps.tranmgr.tranprofile.AFieldMatcherPlugin;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchResult;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfile;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileFilter;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileFilterRule;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.apps.tranmgr.tranprofile.plugin.TranProxyFieldMatcher;
import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.Network;
import belvidor.realtime.sdk.card.NetworkProgram;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.card.PricingGroupRule;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.CaselessHashtable;

public class RouteProvider
{
	/**
	 * Maps a routing group name to its RoutingGroupPriorities; the entry under "NIL" is the
	 * fallback when a group has no entry or no priority for a BIN list supplier. Null until load
	 * runs.
	 */
	private CaselessHashtable							routing_group_priorities;
    /**
     * Routes keyed by routing group, totals group name and transaction group name through
     * RoutesPerTotalsGroups.getKey; the all-groups passes look up keys built with a null routing
     * group or null transaction group.
     */
    private RoutesPerTotalsGroups						routes_by_totals_group;
    /**
     * Routes keyed by receiving institution id and routing group, with a null routing group key as
     * the generic mapping.
     */
    private RoutesPerSourceInstitutions					routes_by_institution;
    /**
     * Routes looked up by DCC provider routing id and routing group, with null as the generic
     * routing group.
     */
    private RoutesPerDCCProviders						routes_by_dcc_providers;
    /**
     * Gives, per routing group (or null for all groups), an iterator of profile-based routes tried
     * in order by getRoutePerSourceTranProfile.
     */
    private RoutesPerTranProfiles						routes_by_tran_profiles;
    /**
     * Routes keyed by source node name and receiving institution id, read only by
     * getRoutePerSinkInstitution.
     */
    private RoutesPerSinkInstitutions					routes_to_source_node;
    /**
     * Values are TransactionGroup objects; getRouteQueryCandidates and getTranGroups enumerate
     * them in the table's own order.
     */
    private CaselessHashtable							tran_groups;

    /**
     * Rebuilds every table from the no-argument refresh methods: the five route tables first, then
     * priorities and transaction groups through internalLoad. An exception from any refresh stops
     * the sequence midway, leaving tables already replaced next to older ones.
     */
    public void load () 
    throws SQLException, XTmRouteConfigError
    {
    	routes_by_institution = RoutesPerSourceInstitutions.refresh ();        
        routes_by_totals_group = RoutesPerTotalsGroups.refresh ();
        routes_by_dcc_providers = RoutesPerDCCProviders.refresh ();
        routes_by_tran_profiles = RoutesPerTranProfiles.refresh ();
        routes_to_source_node = RoutesPerSinkInstitutions.refresh ();
        
        internalLoad ();
    }

    /**
     * Same sequence as the public load, but each route table is built from the supplied sink node
     * and sink node group configuration; priorities and transaction groups still come from
     * internalLoad.
     */
    void load (SinkNodeManager.ConfigData sink_node_mgr,
    		   SinkNodeGroupManager.ConfigData sink_node_grp_mgr) 
    throws SQLException, XTmRouteConfigError
    {
    	routes_by_institution = RoutesPerSourceInstitutions.refresh (sink_node_mgr, sink_node_grp_mgr);
        routes_by_totals_group = RoutesPerTotalsGroups.refresh (sink_node_mgr, sink_node_grp_mgr);
        routes_by_dcc_providers = RoutesPerDCCProviders.refresh (sink_node_mgr, sink_node_grp_mgr);
        routes_by_tran_profiles = RoutesPerTranProfiles.refresh (sink_node_mgr, sink_node_grp_mgr);
        routes_to_source_node = RoutesPerSinkInstitutions.refresh (sink_node_mgr, sink_node_grp_mgr);

        internalLoad ();
    }


    /**
     * Refreshes the two tables that take no sink node configuration; both load variants call it
     * last.
     */
    private void internalLoad ()
    throws SQLException
    {
        routing_group_priorities = RoutingGroupPriorities.refresh ();        
        tran_groups = TransactionGroup.refresh ();
    }

    /**
     * Looks up a route by the pair of source node name and receiving institution id; returns null
     * when either is missing, since no key can be built, or when the pair has no route.
     */
    RoutePerSinkInstitution getRoutePerSinkInstitution (RouteTranProxy route_tran_proxy)
    {
    	if ( (route_tran_proxy.getSourceNodeName() == null) ||
    	     (route_tran_proxy.getReceivingInstId() == null) )
    	{
    		return null;
    	}
    	
    	String key = RoutesPerSinkInstitutions.getKey(route_tran_proxy.getSourceNodeName(),
    			                                      route_tran_proxy.getReceivingInstId ());
    	return routes_to_source_node.getRoute(key);
    }

    /**
     * Builds candidates against every configured transaction group, not only those containing the
     * transaction's type; the candidate builder adds the null, all-groups pass itself.
     */
    public List<RouteCandidate> getRouteQueryCandidates (RouteTranProxy route_tran_proxy)
    throws Exception
    {
    	// The array follows the hashtable's enumeration order, which sets the order transaction
    	// groups are tried and so which group counts as matched first under the most-specific
    	// setting.
    	TransactionGroup[] tran_groups = new TransactionGroup[this.tran_groups.size()];
    	Enumeration tran_group_enum = this.tran_groups.elements();
    	int i = 0;
    	while ( tran_group_enum.hasMoreElements() )
    	{
    		TransactionGroup tran_group = (TransactionGroup)tran_group_enum.nextElement();
    		tran_groups[i++] = tran_group;
    	}
    	    	    	    	
        return getRoutePerSourceCardCandidates (route_tran_proxy, tran_groups);
    }

    /**
     * Picks one candidate: null for a null or empty list, the sole entry for a one-element list
     * (logged as selected with no discarded list), otherwise the winner of pairwise comparison.
     * Only the multi-candidate path uses the error handler, where a failed comparison can make it
     * throw.
     */
    RouteCandidate getRoutePerSourceCard (RouteTranProxy route_tran_proxy, List<RouteCandidate> route_candidates)
    throws Exception
    {
        NoRouteExceptionHandler exception_handler = new MostSpecificRoutingErrorHandler (route_tran_proxy);

        if ( (route_candidates == null) ||
        	 (route_candidates.size() == 0) )
        {
        	return null;
        }
        else if (route_candidates.size() == 1)
        {
        	RouteCandidate route_candidate = route_candidates.get(0);
            if (RoutingLog.shouldLog ())
            {
                RoutingLog.logBestRouteCandidateSelected (route_tran_proxy, route_candidate, null);
            }
            return route_candidate;
        }

        return getBestRoutePerSourceCardCandidate (route_tran_proxy, route_candidates, exception_handler);
    }


    /**
     * Walks routing group, card scheme, account type and transaction group in nested loops,
     * collecting a RouteCandidate for each route found in the totals-group table. The outer loop
     * runs twice, first with the transaction's routing group and then with null for all routing
     * groups; the transaction-group loop likewise runs once per group plus once with a null group.
     * Exceptions from the least cost routing helpers propagate to the caller.
     */
    List<RouteCandidate> getRoutePerSourceCardCandidates (RouteTranProxy                 route_tran_proxy,
                                                          TransactionGroup[]             tran_groups)
    throws Exception
	{
    	/**
    	 * We check for routing group match first, followed by
    	 * transaction group match
    	 */
    	List<RouteCandidate> route_candidates = new LinkedList<RouteCandidate> ();

    	// get the routing group (pan mask)
        String[]          routing_group_names = {route_tran_proxy.getRoutingGroup()};
         
        // Each card scheme of the card is evaluated on its own, so a card matching two schemes can
        // yield candidates from both.
        CardScheme[]       card_schemes = route_tran_proxy.getCardResult().getCardSchemes();

        // Set once any totals-group route is found for any scheme; under the most-specific setting
        // it cancels the second, all-routing-groups pass.
        boolean matched_routing_group = false;
        // The <= bound gives one extra iteration at index == length, the null all-routing-groups
        // pass. Example: with one routing group name, index 0 uses that name and index 1 uses
        // null.
        for (int routing_group_index = 0; 
             routing_group_index <= routing_group_names.length; 
             routing_group_index++)
        {
             String routing_group_name = null;
             if (routing_group_index == routing_group_names.length)
             {
            	 // With most-specific routing on and a route already found for the specific group,
            	 // the list is returned without trying all-groups mappings; otherwise
            	 // routing_group_name stays null for the generic pass.
            	 if ( SystemProperties.shouldPbrChooseMostSpecific() &&
            	      matched_routing_group)
            	 {
            		 return route_candidates;
            	 }
            	 // otherwise try matching all pan masks
             }
             else
             {
            	 routing_group_name = routing_group_names[routing_group_index];
             }
             
         
             // Text used in the least cost routing log messages, where a null name is shown as
             // [ALL].
             String routing_group_display_name = (routing_group_name != null) ? routing_group_name : "[ALL]";
             
             for (int card_scheme_index = 0;
                  card_scheme_index < card_schemes.length;
                  card_scheme_index++)
             {
                 CardScheme card_scheme = card_schemes[card_scheme_index];
                 String card_product_name = card_scheme.getCardProductName ();
                 
                 // Least cost routing is wanted when a pricing group exists and the BIN has
                 // network programs, and possible when message class, transaction type, pricing
                 // currency and requested amount allow it. Wanted but impossible still labels the
                 // routing type ALCR, is logged, and below produces no candidates for this scheme
                 // even when a route matches.
                 boolean should_apply_least_cost_routing = shouldApplyLeastCostRouting (route_tran_proxy, card_scheme);
                 boolean can_apply_least_cost_routing = canApplyLeastCostRouting (route_tran_proxy);
                 String routing_type = RouteManager.ERoutingType.CARD_TRAN.getValue ();
                 if (should_apply_least_cost_routing)
                 {                    
                     routing_type = RouteManager.ERoutingType.ALCR.getValue ();

                	 if ( !can_apply_least_cost_routing &&
                		  RoutingLog.shouldLog () )
                	 {
                    	  RoutingLog.log (route_tran_proxy, 
                    		   		      routing_type,
                    		   		      "Transaction cannot be routed using ALCR via routing group '%s' using card product '%s'",
                          					  "Transaction Manager is configured to apply Advanced Least Cost Routing for this transaction, but Advanced Least Cost Routing to is not possible for this transaction.",
                          					  new Object[]{routing_group_display_name, card_product_name});
                	 }
                 }
                 else
                 {
                     routing_type = RouteManager.ERoutingType.CARD_TRAN.getValue ();
                 }                     

                 // Account type to totals group for this scheme; the TreeMap processes the
                 // original and converted account types in sorted key order, not insertion order.
                 Map<String /*PTSA*/, TotalsGroup> totals_groups = new TreeMap<String, TotalsGroup> ();
                 // The transaction's own account type is entered first; if the scheme has no
                 // totals group for it, only a converted account type can produce candidates.
                 TotalsGroup tran_totals_group = card_scheme.getTotalsGroup (route_tran_proxy.getAccountType ());
                 if (tran_totals_group != null)
                 {
                	 totals_groups.put (route_tran_proxy.getAccountType (), tran_totals_group);
                 }

                 // When least cost routing applies, a converted account type is added: "30" when
                 // the transaction affects a debit account, "00" when it affects a credit account,
                 // nothing otherwise. If that type equals the original one, the put replaces the
                 // same key and no converted entry exists.
                 if (should_apply_least_cost_routing &&
                	 can_apply_least_cost_routing)
                 {                        	 
                	 String converted_account_type = null;
                	 TotalsGroup converted_totals_group = null;
                	 
                	 if (route_tran_proxy.affectsDebitAccount ())
                	 {
                		 converted_account_type = "30";
                		 
                		 converted_totals_group = card_scheme.getTotalsGroup (converted_account_type);
                	 }
                	 else if (route_tran_proxy.affectsCreditAccount ())
                	 {
                		 converted_account_type = "00"; // use 00 (generic) totals group when converting to unspecified
                		 converted_totals_group = card_scheme.getTotalsGroup (converted_account_type);
                	 }

                	 // A scheme without a totals group for the converted type adds nothing here.
                	 if (converted_totals_group != null)
                	 {
                		 totals_groups.put (converted_account_type, converted_totals_group);
                	 }
                 }
                 
                 // A scheme with no totals group for either account type contributes no
                 // candidates.
                 if (!totals_groups.isEmpty ())
                 { 
                     for (String account_type : totals_groups.keySet ())
                     {
                    	 // determine if the processing account type for the transaction is being converted to another account type
                    	 // e.g. from credit to signature_debit
                    	 boolean is_converted_account_type = !account_type.equals (route_tran_proxy.getAccountType ()); 
                         // Per account type: whether any transaction group produced a route, and
                         // whether the first group lacking the transaction type has been seen;
                         // both drive early exits under the most-specific setting.
                         boolean matched_transaction_group = false;
                         boolean processed_generic_tran_group = false;
                         
                		 // Runs tran_groups.length + 1 times; the last pass uses a null
                		 // transaction group, the all-transaction-groups mapping.
                		 for (int tran_group_index = 0; 
                			  tran_group_index <= tran_groups.length; 
                			  tran_group_index++)
                		 { 
                			 TransactionGroup tran_group = null;
                			 String tran_group_name = null;
                			 
                			 if (tran_group_index == tran_groups.length)
                			 {
	                			 // Under most-specific routing, a route found through a named
	                			 // group skips the null-group pass.
	                			 if ( SystemProperties.shouldPbrChooseMostSpecific() &&
	                		      	  matched_transaction_group)
	                			 {
	                				 break;
	                			 }
	                			 // otherwise try matching all transaction groups
                			 }   
                			 else
                			 {  
	                			 tran_group = tran_groups[tran_group_index];
	                			 tran_group_name = tran_group.getName ();
                			 }
                			 
                		     // A missing extended type is tested as NONE; the candidate records
                		     // NIL unless the group contains the pair of transaction type and
                		     // extended type.
                		     String ext_tran_type = route_tran_proxy.getExtendedTranType (); 
                		     String matched_extended_tran_type = "NIL"; // if an extended tran type is defined in the matched mapping, use that, else use NIL
                		     if (ext_tran_type == null)
                		     {
                		    	 ext_tran_type = "NONE";
                		     }

            				 if (tran_group != null)
	                		 {                		     	                		     
	                		     // When this named group lacks the transaction type and
	                		     // most-specific routing is on, the first such group ends the loop
	                		     // if a route was already found through an earlier group; later
	                		     // non-containing groups do not end it.
	                		     if (!tran_group.contains (route_tran_proxy.getTranType (), ext_tran_type))
	                		     {
	                		    	 if (SystemProperties.shouldPbrChooseMostSpecific () &&
	                		    		 !processed_generic_tran_group)
	                		    	 {
	                		    		 if (matched_transaction_group)
	                		    		 {
	                		    			 break;
	                		    		 }
	                		    		 processed_generic_tran_group = true;
	                		    	 }
	                		     }
	                		     else
	                		     {
	                		    	 matched_extended_tran_type = ext_tran_type;
	                		     }
	                		 }
                			 
        					 /**
        					  * Lets check if there is a route for source card candidates
        					  */ 
   							 Route route = routes_by_totals_group.getRoute (RoutesPerTotalsGroups.getKey (routing_group_name,
																									      totals_groups.get (account_type).getTotalsGroupName (),
																									      tran_group_name));
   							 	
   							 // A route found here marks both routing group and transaction group
   							 // as matched, even if least cost routing then yields no candidate for
   							 // it.
   							 if (route != null)
    						 {
   								 matched_routing_group = true;
   								 matched_transaction_group = true;	                        				
   								 
   								 // Priority uses the transaction's routing group even during the
   								 // all-groups pass, with the scheme's BIN list supplier; -1 means
   								 // none is configured.
   								 int priority = getRoutingGroupPriority (route_tran_proxy.getRoutingGroup (), card_scheme.getBinListSupplier ());
   	
   		                        if (should_apply_least_cost_routing)
   		                        {
   		                        	// if we cannot apply ALCR, no route candidate can be created at this point
   		                        	if (can_apply_least_cost_routing)
   		                        	{
			                        	// at this point we have a standard route ... now we need to check for ALCR network requirements
			                        	PricingGroup pricing_group = route_tran_proxy.getPricingGroup();
			                        	// One candidate per BIN network program that passes the
			                        	// cashback limit, pricing group rule and conversion
			                        	// checks; a failed check skips only that program.
			                        	Collection<NetworkProgram> bin_network_programs = card_scheme.getBinNetworkPrograms();
			                        	for (NetworkProgram network_program : bin_network_programs)
			                        	{	
			                        		// check the cash back amount against the network program
		            				        if (!network_program.isValidForCashBackAmount (getCashBackAmount (route_tran_proxy)))
		            						{
		            			        		// Exclusions are logged only on the original account
		            			        		// type entry, not on the converted one.
		            			        		if (RoutingLog.shouldLog () &&
		            			        			!is_converted_account_type)
		            			        		{
		            			        			RoutingLog.log (route_tran_proxy, 
		                    		       							routing_type,
		                    		       							"Excluding a route candidate for network '%1$s' via routing group '%3$s' using card product '%4$s'",
		                    		       							"Excluding network '%1$s [%2$s]' because the transaction exceeds the maximum cashback amount configured. The maximum cash back amount configured for this network is %5$s.",
		                    		       							new Object[]{network_program.getNetwork(), network_program, routing_group_display_name, card_product_name, network_program.getMaxCashBackAmount()});
		            			        		}
		            			        		
		            			        		continue;  // try the next network program
		            						}
		            				        
			        		        		// The rule is chosen by network id, network program
			        		        		// id, merchant type and PAN entry mode; without one no
			        		        		// fee can be computed, so the program is skipped.
			        		        		PricingGroupRule pricing_group_rule = pricing_group.getPricingGroupRule(network_program.getNetwork().getId(), network_program.getId (), route_tran_proxy.getMerchantType(), route_tran_proxy.getPanEntryMode());
			        		        		if (pricing_group_rule == null)
			        		        		{
			        		        			if (RoutingLog.shouldLog () &&
			        		        				!is_converted_account_type)
			        		        			{
			        		        				RoutingLog.log (route_tran_proxy, 
			        		        						routing_type,
			        		   		      					"Excluding a route candidate for network '%1$s' via routing group '%3$s' using card product '%4$s'",
			        		   		      					"Excluding network '%1$s [%2$s]' because a pricing group rule could not be found for this network.",
			        		   		      					new Object[]{network_program.getNetwork(), network_program, routing_group_display_name, card_product_name});
			        		        			}
			        		        			
			        		        			continue; // try the next network program
			        		        		}
			        		        		
			        		            	// typical standard pin->credit, nopin->pin_debit conversions
			        		        		EConversionDecision conversion_decision = EConversionDecision.NO_CONVERSION_REQUIRED;			            					
			        		        		EConversionType conversion_type = EConversionType.NO_CONVERSION;
			        		        		// Example: on the original account type entry, a
			        		        		// network whose kind differs from the account type
			        		        		// gets
			        		        		// NETWORK_TYPE_AND_ACCOUNT_TYPE_COMBINATION_INVALID
			        		        		// and is skipped without logging; the same network
			        		        		// reached through the converted entry may return a
			        		        		// CONVERSION_ decision instead.
			        		        		conversion_decision = determineRequiredConversion (route_tran_proxy, pricing_group, pricing_group_rule, card_scheme, is_converted_account_type);
		        		        		
	            							// Inside this switch, continue applies to the
	            							// enclosing network-program loop, so the invalid and
	            							// NO_CONVERSION_ reason cases drop this program; break
	            							// keeps it and goes on to build the candidate.
	            							switch (conversion_decision)
	            							{
	        									case CONVERSION_CREDIT_TO_DEBIT:
	        										conversion_type = EConversionType.SIGNATURE_CREDIT_TO_PINLESS_DEBIT;
	        										break;
		        		        				case CONVERSION_DEBIT_TO_CREDIT:
		        		        					conversion_type = EConversionType.DEBIT_TO_SIGNATURE_CREDIT;
		        		        					break;		        		        				
		        		        				case NO_CONVERSION_REQUIRED:
		        		        					conversion_type = EConversionType.NO_CONVERSION;
	        										break;		        		        				
	        									case NETWORK_TYPE_AND_ACCOUNT_TYPE_COMBINATION_INVALID:
	        										continue; // Debit network with credit account type (or vice versa)			        		        				
	        									// Each NO_CONVERSION_ reason from
	        									// determineRequiredConversion other than
	        									// NO_CONVERSION_REQUIRED lands here; unlike the
	        									// exclusions above it is logged without checking
	        									// RoutingLog.shouldLog, then the program is skipped.
	        									default:
	        										RoutingLog.logExcludedNetworkNoConversion(route_tran_proxy,
	        								    												routing_type,
	        								    												conversion_decision,         
	        								    												network_program,
	        								    												pricing_group,
	        								    												card_scheme,
	        								    												routing_group_display_name);
	        										conversion_type = EConversionType.NO_CONVERSION;
		        		        					continue; // try the next network program
	            							}

				        		        	// Fee for the requested and cashback amounts, both
				        		        	// taken in the pricing-group currency through
				        		        	// getRequestedAmount and getCashBackAmount.
				        		        	double network_fee = pricing_group_rule.calculateFee (getRequestedAmount (route_tran_proxy), getCashBackAmount (route_tran_proxy));
				        		        	RouteCandidate route_candidate = new RouteCandidate (route, 
				        		        			card_scheme, 
				        		        			totals_groups.get (account_type),
				        		        			tran_group,
				        		        			matched_extended_tran_type,
				        		        			priority,
				        		        			network_program,
				        		        			network_fee,
				        		        			pricing_group);
				        		        	route_candidate.setConversionType (conversion_type);
				        		        	route_candidate.setRoutingType (routing_type);
				        		        	
				        		        	RoutingLog.logIncludedNetwork (route_tran_proxy, 
				        		        			routing_type, 
				        		        			conversion_decision, 
				        		        			network_program,
				        		        			routing_group_display_name,
				        		        			card_product_name);
				        		        	
				        		        	// we found a valid route .. lets have a look if its better than others in the list
				        		        	route_candidates.add (route_candidate);
			        		        	}
		        		        	}		        			        	
		        		        } // if (should_apply_least_cost_routing)
		        		        else
		        		        {
		        		        	// Priority-based candidate: route, scheme, totals group,
		        		        	// transaction group, extended type and priority only, with no
		        		        	// network program, fee or pricing group.
		        		        	if (RoutingLog.shouldLog ())
		        		        	{
		        		        		RoutingLog.log (route_tran_proxy, 
		        		        						routing_type,
                    							 		"Including a route candidate via routing group '%s' using card product '%s'",
                    							 		"Transaction Manager is not configured to apply Advanced Least Cost Routing for this transaction. Priority Based Routing will be applied.",
                    							 		new Object[]{routing_group_name, card_product_name});
		        		        	}
		        		        	
		        		        	RouteCandidate route_candidate = new RouteCandidate (route, 
	            							card_scheme, 
	            							totals_groups.get (account_type),
	            							tran_group,
	            							matched_extended_tran_type,
	            							priority);
		        		        	route_candidate.setRoutingType (routing_type);
		        		        			        		        	
		        		        	// we found a valid route .. lets have a look if its better than others in the list
		        		        	route_candidates.add (route_candidate);
		        		        }
							}
                		 }   
	                 }
                 }
             }
        }        
		
        // Candidates are in discovery order and may hold several for the same route, one per
        // accepted network program.
        return route_candidates;
    }

    /**
     * False when the message class is null or one of the listed classes, the transaction type is
     * an inquiry, transfer or administration, there is no pricing-group currency, or the requested
     * amount equals Double.MIN_VALUE. Checks run in that order and the first failure decides.
     */
    static boolean canApplyLeastCostRouting (RouteTranProxy route_tran_proxy)
	{
    	// Module Payments or TXN_GEN_IDLE_MLI_AUTH_BALANCE, TXN_GEN_IDLE_MLI_BALANCE_QUERY, ISO_CA_GEN_IDLE_MLI_AUTH_BALANCE etc ... do not authorize
    	Integer msg_class = route_tran_proxy.getMsgClass ();
    	// Null is tested first because the comparisons that follow unbox the Integer.
    	if ( (msg_class == null) ||
    		 ( (msg_class == 0x01)      || /* ISO_AU_ADF_AUTH_BAL                   */
		 	   (msg_class == 0x03)      || /* ISO_AU_ADF_AUTH_BAL_AGAINST_DEBIT_ACCT */
		 	   (msg_class == 0x05)      || /* ISO_AU_ADF_AUTH_BAL_AGAINST_CREDIT_ACCT*/
		 	   (msg_class == 0x06)      || /* ISO_CA_ADF_AUTH_BAL                   */
		 	   (msg_class == 0x08) ) ) /*ISO_CA_ADF_AUTH_BAL_AGAINST_CREDIT_ACCT */
    	{
    		return false;
    	}
    	
    	String tran_type = route_tran_proxy.getTranType ();
    	
    	// e.g. 01, 31 - Client account must be a pin capturing client
    	if (Iso8583.TranType.isInquiry (tran_type) || 
    		Iso8583.TranType.isTransfer (tran_type) ||
    		Iso8583.TranType.isAdministration(tran_type))
    	{
    		return false;
    	}		    		
    	
    	// check that there is a pricing group currency
		if (!route_tran_proxy.hasPricingGroupCurrency ())
		{
			return false;
		}
		
		// check that there is a source amount requested
		if (getRequestedAmount (route_tran_proxy) == Double.MIN_VALUE)
		{
			return false;
		}
		
        return true;
	}

    /**
     * Wanted when the transaction has a pricing group and the card scheme lists at least one BIN
     * network program; null and empty collections both count as none. Whether it is possible is
     * decided separately by canApplyLeastCostRouting.
     */
    static boolean shouldApplyLeastCostRouting (RouteTranProxy route_tran_proxy, CardScheme card_scheme)
    throws XTmCurrencyNotFoundInTran
	{
		/**
		 * Check for pricing group to be able to handle the transaction ...
		 */
		if (route_tran_proxy.getPricingGroup () == null)
		{
			return false;
		}		
		
		// need to have networks configured for the bin
		if ( (card_scheme.getBinNetworkPrograms () == null) ||  
			 (card_scheme.getBinNetworkPrograms ().isEmpty ()) )
		{
			return false;
		}		
			
	    return true;
	}
    
    /**
     * Decides whether a network can take the transaction and which conversion that needs. A
     * network kind that differs from the account type is accepted only on the converted entry and
     * only for transaction type 00. Debit to credit then needs the pricing group's credit limit;
     * credit to debit needs BIN pinless support and the network, pricing group and rule pinless
     * limits, checked in that order with the first failure naming the reason.
     */
    static EConversionDecision determineRequiredConversion (RouteTranProxy route_tran_proxy,
    		                                                PricingGroup pricing_group, 
    		                                                PricingGroupRule pricing_group_rule,
    		                                                CardScheme card_scheme,
    		                                                boolean is_converted_account_type)
    throws XTmCurrencyNotFoundInTran, XFieldUnableToConstruct
	{
    	/**
		 * Check if the network requires us to convert the card's account type
		 */
    	Network network = pricing_group_rule.getNetwork();
    	// Resolved up front, so XTmCurrencyNotFoundInTran is thrown when no amount is in the
    	// pricing currency even if no limit check is reached.
    	double requestedAmount = getRequestedAmount(route_tran_proxy);
        if ( network.isCredit() && 
       	     route_tran_proxy.isDebitAccountType () )
        {					        		        	  
       	 	if (!is_converted_account_type)
       	 	{
       	 		return EConversionDecision.NETWORK_TYPE_AND_ACCOUNT_TYPE_COMBINATION_INVALID;
       	 	}            	 
       	 	
       	 	// if the original tran type is not goods and services (00), return no conversion
       	 	if (!"00".equals (route_tran_proxy.getTranType ()))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_NOT_GOODS_AND_SERVICES;
       	 	}
       	 	
       	 	if (!pricing_group.isValidForCreditConversion(requestedAmount))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_EXCEEDS_PRICING_GROUP_MAX_CREDIT_AMOUNT;
       	 	}
       	 	
       	 	return EConversionDecision.CONVERSION_DEBIT_TO_CREDIT;       	
        }
        else if ( network.isDebit() && 
   	              route_tran_proxy.isCreditAccountType ())
        {                    	  
       	 	if (!is_converted_account_type)
       	 	{
       	 		return EConversionDecision.NETWORK_TYPE_AND_ACCOUNT_TYPE_COMBINATION_INVALID;
       	 	}
       	 	
       	 	// if the original tran type is not goods and services (00), return no conversion
       	 	if (!"00".equals (route_tran_proxy.getTranType ()))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_NOT_GOODS_AND_SERVICES;
       	 	}
       	 	
       	 	// Example: a credit-account transaction of type 00 on the converted entry, reaching a
       	 	// debit network, becomes CONVERSION_CREDIT_TO_DEBIT only if all four checks pass;
       	 	// failing the network limit returns its reason without testing the pricing limits.
       	 	if (!card_scheme.binSupportsPinlessTrans())
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_BIN_DOES_NOT_SUPPORT_PINLESS_DEBIT;
       	 	}

       	 	if (!network.isPinlessConversionAllowed(requestedAmount))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_EXCEEDS_NETWORK_MAX_PINLESS_TRAN_AMOUNT;
       	 	}
       	 	
       	 	if (!pricing_group.isValidForPinlessConversion(requestedAmount))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_EXCEEDS_PRICING_GROUP_MAX_PINLESS_TRAN_AMOUNT;
       	 	}
       	 	
       	 	if (!pricing_group_rule.isValidForPinlessConversion(requestedAmount))
       	 	{
       	 		return EConversionDecision.NO_CONVERSION_EXCEEDS_PRICING_GROUP_RULE_MAX_PINLESS_TRAN_AMOUNT;
       	 	}
       	 	
       	 	return EConversionDecision.CONVERSION_CREDIT_TO_DEBIT;
        }        
        else 
       	// network type matches the account type - a converted account type is not valid here
        if (is_converted_account_type)
        {
        	return EConversionDecision.NETWORK_TYPE_AND_ACCOUNT_TYPE_COMBINATION_INVALID;
        }
        
        return EConversionDecision.NO_CONVERSION_REQUIRED;		        	
	}

       
    /**
     * Compares each candidate with the current best (null at first) via isBetterThan, putting the
     * loser into discarded_candidates for logging. A comparison throwing XCouldNotCompareRoutes
     * leaves the best unchanged, adds neither candidate to the discarded list, and records the
     * best, the challenger and the exception; only the latest failure is kept.
     */
    private RouteCandidate getBestRoutePerSourceCardCandidate (RouteTranProxy route_tran_proxy, 
                                                               List<RouteCandidate> route_candidates, 
                                                               NoRouteExceptionHandler no_route_exception_handler)
    throws Exception 
    {
        RouteCandidate best_route_candidate = null;
        List<RouteCandidate> discarded_candidates = new ArrayList<RouteCandidate> ();
    	RouteCandidate pre_exception_best_candidate = null;
    	RouteCandidate pre_exception_route_candidate = null;
    	RouteCandidate.XCouldNotCompareRoutes comparison_exception = null;
        for (RouteCandidate route_candidate : route_candidates)
        {
        	try
        	{
	            if (route_candidate.isBetterThan (best_route_candidate))
	            {
	            	if (best_route_candidate != null)
	            	{
	            		 discarded_candidates.add (best_route_candidate);
	            	}
	                
	                best_route_candidate = route_candidate;
	            }
	            else
	            {
	            	 discarded_candidates.add (route_candidate);	            	 
	            }
        	}
        	catch (RouteCandidate.XCouldNotCompareRoutes e)
        	{
    	    	pre_exception_best_candidate = best_route_candidate;
    	    	pre_exception_route_candidate = route_candidate;
    	    	comparison_exception = e;
        	}
        }
        
    	// The handler runs when the final best is the one that was best at the latest failed
    	// comparison. Example: A, B, C; A becomes best, comparing B fails, C loses to A, so best
    	// is still A and the handler runs. Had C beaten A, no error would be raised.
    	if ( (no_route_exception_handler != null) &&
             (best_route_candidate == pre_exception_best_candidate) )
    	{
    		no_route_exception_handler.handleException (best_route_candidate, pre_exception_route_candidate, comparison_exception);
        }
        
        if (best_route_candidate != null)
        {
        	// Logs the winner together with every candidate it beat.
        	RoutingLog.logBestRouteCandidateSelected (route_tran_proxy, best_route_candidate, discarded_candidates);
        }
        
        return best_route_candidate;
	}
    
	/**
	 * Receiving institution routing, most specific first: the key with the transaction's routing
	 * group, then the key with a null routing group. Null when either input is missing or neither
	 * key is mapped.
	 */
	public Route getRoutePerSourceInstitution (RouteTranProxy route_tran_proxy)
	{        
		if ( (route_tran_proxy.getReceivingInstId () == null) ||
		     (route_tran_proxy.getRoutingGroup () == null) )
		{
			return null;
		}
        
		// check if receiving institution is mapped to a specific or a generic pan mask
		String key = RoutesPerSourceInstitutions.getKey (route_tran_proxy.getReceivingInstId (), route_tran_proxy.getRoutingGroup ());
        Route route = routes_by_institution.getRoute (key);
		if (route != null)
		{
			return route;
		}
		
		// check receiving institution mapped to generic pan mask
		key = RoutesPerSourceInstitutions.getKey (route_tran_proxy.getReceivingInstId (), null);
        route = routes_by_institution.getRoute (key);
		return route; // can be null
	}
	
    /**
     * Same two-step lookup as receiving institution routing, keyed by DCC provider routing id: the
     * specific routing group first, then null for all groups.
     */
    public Route getRoutePerSourceDCCProvider (RouteTranProxy route_tran_proxy)
	{        
		if ( (route_tran_proxy.getDCCProviderRoutingId () == null) ||
		     (route_tran_proxy.getRoutingGroup () == null) )
		{
			return null;
		}
        
		// route by dcc provider, check if it is mapped to a specific pan mask
        Route route = routes_by_dcc_providers.getRoute (route_tran_proxy.getDCCProviderRoutingId (), route_tran_proxy.getRoutingGroup ());		
		if (route != null)
		{
			return route;
		}
		
		// route by dcc provider, check if it is mapped to generic pan mask 	
        route = routes_by_dcc_providers.getRoute (route_tran_proxy.getDCCProviderRoutingId (), null);
		return route; // can be null		
	}
	
    /**
     * Tries each profile-based route for the transaction's routing group, then for null (all
     * groups), in iterator order, and returns the first whose profile matches. The match result is
     * stored on tran.mem for validateAidRouting; when nothing matches, that field is left
     * unchanged.
     */
    public Route getRoutePerSourceTranProfile (RouteTranProxy route_tran_proxy)
	{
        String routing_group = route_tran_proxy.getRoutingGroup (); 
        
    	if ( (routing_group == null) )
    	{
    		return null;
    	}
    	
        Tran tran = route_tran_proxy.tran;
        AuthorizingTranProxy authorizing_tran_proxy = tran.getAuthorizingTranProxy ();
        TranmgrMsg           tranmgr_msg = tran.msg;
        
        // Built once and reused for every profile match below.
        TransactionData transaction_data = new TransactionData (authorizing_tran_proxy, tranmgr_msg);

        /**  
         * Find if there is a tran profile mapped to the pan mask first,
         * then to all pan masks
         */
		for (String next_routing_group : new String[]{routing_group, null})
		{
            Iterator<RoutesPerTranProfiles.ProfileBasedRoute> routes = routes_by_tran_profiles.getRoutes(next_routing_group);
            if (routes != null)
            {
            	while(routes.hasNext ())
                {
            		RoutesPerTranProfiles.ProfileBasedRoute profile_based_route = routes.next ();
                    String profile_name = profile_based_route.getProfile ();
                    TranProfile tran_profile = Config.tran_profile_mgr.get (profile_name);
                    
                    TranMatchResult match_result = tran_profile.matches(transaction_data);
                    boolean match_found = match_result.isMatch ();
                    if (RoutingLog.shouldLog())
                    {
                    	RoutingLog.log (route_tran_proxy,  
										RouteManager.ERoutingType.TRAN_PROFILE.getValue (), 
										"Matching against transaction profile '%1$s' via routing group '%2$s' is %3$s", 
										"The transaction from routing group '%2$s' makes a %3$s match against transaction profile '%1$s'.", 
										new Object[]{profile_name, next_routing_group != null ? next_routing_group : "ALL", match_found ? "positive" : "negative"});
                    }
                    
                    if (match_found)
                    {
                        // Kept for validateAidRouting, which needs a positive result whose matched
                        // filter tests the routing AID.
                        tran.mem.tran_profile_routing_result = match_result;
                        return profile_based_route.getRoute ();
                    }                    
                }
            }
		}
		
		return null; // must have profile mapping per pan mask or null pan mask		
	}

	/**
	 * getHighestPriorityBinListSupplier
	 * 
	 * <br><br>
	 * Determines the highest priority BinListSupplier for a card based on the supplied routingGroup and card tokens. 
	 * 
	 * @param routingGroup
	 * @param cardResult
	 */
	String getHighestPriorityBinListSupplier(String routingGroup, CardResult cardResult)
	{
		// Falls back to the "NIL" entry when the routing group has none; returns null only when
		// neither exists.
		RoutingGroupPriorities routingGroupPriorities = (RoutingGroupPriorities)routing_group_priorities.get(routingGroup);
		if (routingGroupPriorities == null)
		{
			routingGroupPriorities = (RoutingGroupPriorities)routing_group_priorities.get("NIL");
            if (routingGroupPriorities == null)
            {
                return null;
            }
		}
		
		return routingGroupPriorities.getHighestPriorityBinListSupplier(cardResult);
	}
	
    /**
     * Priority of a BIN list supplier within a routing group with "NIL" as fallback: a null group
     * goes straight to NIL, a named group falls back when it has no entry or returns -1. Example:
     * group X lacks supplier S, so X yields -1, NIL is consulted and its value for S, possibly -1
     * again, is returned.
     */
    private int getRoutingGroupPriority (String routing_group, String bin_list_supplier)
    {
        RoutingGroupPriorities routing_priorities = null;
        int priority = -1;

        if (routing_group == null)
        {
            routing_priorities = (RoutingGroupPriorities)routing_group_priorities.get ("NIL");
        }
        else
        {
            routing_priorities = (RoutingGroupPriorities)routing_group_priorities.get (routing_group);
            if (routing_priorities != null)
            {
                priority = routing_priorities.getBinListSupplierPriority (bin_list_supplier);
            }

            if ( (routing_priorities == null) ||
                 (priority == -1) )
            {
                routing_priorities = (RoutingGroupPriorities)routing_group_priorities.get ("NIL");
            }
        }

        // The priority is read again from whichever table was chosen, recomputing it for a named
        // group that kept its own entry.
        if (routing_priorities != null)
        {
            return routing_priorities.getBinListSupplierPriority (bin_list_supplier);
        }
        
        // -1 when neither the group nor "NIL" has priorities.
        return -1;
    }
    
    /**
     * Returns groups containing the transaction type with its extended type first, then groups
     * containing it under the generic NIL extended type. A group matching in both passes appears
     * twice; within each pass order follows the hashtable enumeration.
     */
    TransactionGroup[] getTranGroups (String tran_type, String extended_tran_type)
    {
    	// cant have null keys ... and extended table of null will never be found
    	if (extended_tran_type == null)
    	{
    		extended_tran_type = "NONE";
    	}
    	
    	// lets do more specific tran group match first ... then the generic tran type
    	List<TransactionGroup> valid_tran_groups = new ArrayList<TransactionGroup> ();
    	Enumeration tran_group_enum = tran_groups.elements();
    	while ( tran_group_enum.hasMoreElements() )
    	{
    		TransactionGroup tran_group = (TransactionGroup)tran_group_enum.nextElement();
    		if ( tran_group.contains(tran_type, extended_tran_type) )
    		{
    			valid_tran_groups.add (tran_group);
    		}
    	}

    	// .. then the generic tran type
    	extended_tran_type = "NIL";
    	tran_group_enum = tran_groups.elements();
    	while ( tran_group_enum.hasMoreElements() )
    	{
    		TransactionGroup tran_group = (TransactionGroup)tran_group_enum.nextElement();
    		if ( tran_group.contains(tran_type, extended_tran_type) )
    		{
    			valid_tran_groups.add (tran_group);
    		}
    	}   	
    	
    	TransactionGroup[] result = new TransactionGroup[valid_tran_groups.size()];
    	valid_tran_groups.toArray (result);
    	return result;
    }   
       
    
    /**
     * Requires a transaction needing AID routing to have been routed by a profile whose matched
     * filter tests the routing AID. Linked transactions and those whose authorizing proxy needs no
     * AID routing return at once; otherwise a missing result, a negative match or a filter without
     * a routing-AID rule throws XTmRouteNotFoundPerAID.
     */
    public void validateAidRouting (RouteTranProxy route_tran_proxy)
    throws XTmRouteNotFoundPerAID
    {
        Tran tran = route_tran_proxy.tran;
        
    	if (tran.isLinkedTransaction ())
    	{
    		return;  // a linked transaction will never need aid based routing
    	}
    	
    	AuthorizingTranProxy authTranProxy = tran.getAuthorizingTranProxy ();
        if (!authTranProxy.isAidRoutingRequired ())
        {
        	return; // aid based routing is not required for this transaction
        }
        
        // The transaction profile that routed this transaction must match on the routing AID
        TranMatchResult match_result = tran.mem.tran_profile_routing_result;
        if (match_result == null)
    	{
    		throw new XTmRouteNotFoundPerAID (route_tran_proxy);
    	}
    	
    	if (!match_result.isMatch ())
    	{
    		throw new XTmRouteNotFoundPerAID (route_tran_proxy);
    	}
    	
    	TranProfileFilter filter = match_result.getMatchedFilter ();
    	if (!isAidRoutingFilter (filter))
    	{
            throw new XTmRouteNotFoundPerAID (route_tran_proxy);    		
    	}
    }
    
    /**
     * True when any filter of the profile passes isAidRoutingFilter; stops at the first one that
     * does.
     */
    private boolean isAidRoutingProfile (TranProfile profile)
    {
    	Iterator<TranProfileFilter> filters = profile.getFilters ();
    	while (filters.hasNext ())
    	{
    		TranProfileFilter filter = filters.next ();
    		if (isAidRoutingFilter (filter))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * A rule counts only when its plugin is a TranProxyFieldMatcher and its field id maps to
     * ROUTING_AID; rules with other plugins are passed over whatever their field id.
     */
    private boolean isAidRoutingFilter (TranProfileFilter filter)
    {
    	Iterator<TranProfileFilterRule> rules = filter.getRules ();
    	while (rules.hasNext ())
    	{
    		TranProfileFilterRule rule = rules.next ();
    		FieldMatchParams field_match_params = rule.getFieldMatchParams ();
    		// Resolved before the plugin check, so every rule's field match parameters are read,
    		// including rules that are then skipped.
    		TranProxyFieldMatcher.ETranField field_id = TranProxyFieldMatcher.ETranField.get (field_match_params.getFieldID ());
    		AFieldMatcherPlugin plugin = rule.getFieldMatcherPlugin ();
    		
    		if (!(plugin instanceof TranProxyFieldMatcher))
    		{
    			continue;
    		}
    		
    		if (field_id == TranProxyFieldMatcher.ETranField.ROUTING_AID)
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Amount in the pricing-group currency: the transaction amount if the transaction currency is
     * that currency, else the source node amount if the source node currency is, else
     * XTmCurrencyNotFoundInTran. The cashback helper uses the same order, so both amounts come
     * from the same side.
     */
    static double getRequestedAmount (RouteTranProxy route_tran_proxy) 
    throws XTmCurrencyNotFoundInTran
    {
        Currency targetCurrency = PricingGroupRule.getCurrencyCode();
        if ( route_tran_proxy.isTranCurrencyInTargetCurrency(targetCurrency))
        {
            return route_tran_proxy.getAmountTranRequested ();
        }
        else if ( route_tran_proxy.isSourceNodeCurrencyInTargetCurrency(targetCurrency))
        {
            return route_tran_proxy.getSourceNodeAmountRequested ();
        }
        else
        {
            throw new XTmCurrencyNotFoundInTran ("The transaction did not contain the currency used for pricing group rules.");            	
        }
	}

    /**
     * Cashback counterpart of getRequestedAmount, with the same currency order and the same
     * exception.
     */
    static double getCashBackAmount (RouteTranProxy route_tran_proxy)
    throws XTmCurrencyNotFoundInTran
	{
        Currency targetCurrency = PricingGroupRule.getCurrencyCode();
        if ( route_tran_proxy.isTranCurrencyInTargetCurrency(targetCurrency))
        {
            return route_tran_proxy.getAmountCashRequested ();
        }
        else if ( route_tran_proxy.isSourceNodeCurrencyInTargetCurrency(targetCurrency))
        {
            return route_tran_proxy.getSourceNodeCashRequested ();
        }
        else
        {
            throw new XTmCurrencyNotFoundInTran ("The transaction did not contain the currency used for pricing group rules.");            	
        }
	}
	
	/**
	 * Called after ranking when a failed comparison left the earlier best candidate in place;
	 * implementations report it by throwing.
	 */
	static interface NoRouteExceptionHandler
	{
		public void handleException (RouteCandidate best_candidate,
                                     RouteCandidate pre_exception_route_candidate,
                                     Throwable cause)
		throws Exception;
	}
	
	/**
	 * Always throws: XTmNoRoutingPriorities under the most-specific setting,
	 * XTmRoutesIndistinguishable otherwise, each carrying the comparison exception as cause.
	 */
	static class MostSpecificRoutingErrorHandler implements NoRouteExceptionHandler
	{
		private RouteTranProxy route_tran_proxy = null;
		
		public MostSpecificRoutingErrorHandler (RouteTranProxy route_tran_proxy)
		{
			this.route_tran_proxy = route_tran_proxy;
		}
		
		public void handleException (RouteCandidate best_candidate,
                                     RouteCandidate pre_exception_route_candidate,
                                     Throwable cause) 
		throws Exception
		{			
			if (SystemProperties.shouldPbrChooseMostSpecific())
			{
		    	// initCause returns Throwable, so the result is cast back to the concrete
		    	// exception type before throwing.
		    	throw (XTmNoRoutingPriorities)(new XTmNoRoutingPriorities (route_tran_proxy, best_candidate, pre_exception_route_candidate).initCause (cause));						
			}
			else
			{			
		    	throw (XTmRoutesIndistinguishable)(new XTmRoutesIndistinguishable (route_tran_proxy, best_candidate, pre_exception_route_candidate).initCause (cause));
			}
		}
	};
}
