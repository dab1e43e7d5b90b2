package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileManager;
import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.Network;
import belvidor.realtime.sdk.card.NetworkProgram;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Determines Route for a specific Tran.
 */
class RouteManager extends belvidor.realtime.sdk.util.ConfigManager.AConfig
{
    /* ATTRIBUTES */
    private ConfigData config_data = null;

    //--------------------------------------------------------------------------
    /* METHODS */

    /** This is the constructor to use. */
    public RouteManager()
    {
        // Passes ConfigData.class to the base config. config_data stays null until activate()
        // runs, so every routing method below throws NullPointerException if called before the
        // first activation.
        super(ConfigData.class);
    }

    //--------------------------------------------------------------------------
    /**
     * Initialize the RouteManager.
     * 
     * Here is the standard code to initialize a CustomClass.  It is missing the
     * audit logging (parm_mgr.log()).  Module writers may wish to write a
     * message to the .audit file during initialization.
     * 
     * RouteManager parm_mgr = new RouteManager();
     * try {
     *     CustomClassParameters params = new CustomClassParameters( class_name );
     *     parm_mgr.init( params );
     * }
     * catch ( Exception e ) {...}
     * 
     * @param params contains all the parm=value pairs for this RouteManager.
     */
    protected void init(CustomClassParameters params)
    {
    }

    //--------------------------------------------------------------------------
    /* METHODS */

    String getHighestPriorityBinListSupplier(String routing_group, CardResult card_result)
    {
        // Delegates to the currently active configuration, which activate() may replace between
        // calls.
        return config_data.getHighestPriorityBinListSupplier(routing_group, card_result);
    }

    //--------------------------------------------------------------------------
    /* METHODS */

    //..........................................................................
    /**
     * Determines if the RouteManager returns a route for the specified Tran.
     * If it does return a Route (and not null) we know that the Tran should be
     * handled by the TM and, if necessary, start the SendDestThread in order
     * to deliver the Tran to the destination.
     * <p>
     * The RouptePerSink Route is also internal to the TM so only the
     * RouteManager determines if the TM should handle the Tran.
     * @see setRouteForTran for about how Route details are copied to the Tran.
     * @param tran Tran to find Route for 
     * @return true if Tran was routed; false if it should be routed in some other 
     * way.
     */
    public boolean applyRoutePerSinkInstitution(Tran tran)
    {
        // Returns false when no RoutePerSinkInstitution matches, so the caller must route the Tran
        // some other way.
        return config_data.applyRoutePerSinkInstitution(tran);
    }

    //..........................................................................
    /**
     * Determines Route for the specified Tran if and only if the Route is per
     * Source Institution.
     * 
     * @param tran Tran to apply Route 
     * @throws Exception if Route is not per Source Institution or there was 
     * any other problem while applying Route
     * @see setRouteForTran for about how Route details are copied to the Tran.
     */
    public void applyRoutePerSourceInstitution(Tran tran) throws Exception
    {
        RouteTranProxy route_tran_proxy = new RouteTranProxy(tran);
        // Reads the field once so that the apply and validate steps both use the same ConfigData,
        // even if activate() swaps the field in between.
        ConfigData config_data = this.config_data;

        // apply route
        config_data.applyRoutePerSourceInstitution(route_tran_proxy);
        // validate route for tran 
        config_data.validateRoutePerSource(route_tran_proxy);
    }

    //..........................................................................
    /**
     * Determines Route for the specified Tran if and only if the Route is per
     * Source.
     * <p>
     * Priority for Route determination for an incoming request
     *    1.   Route per request (ONLY APPLIES to query tran)
     *    2.   Route per DCC Provider
     *    3.   Route per TranProfile
     *    4.   Route per Insitution
     *    5.   Route per Card/Total Group/Transaction
     * <p>
     * Priority for Route determination for an incoming response
     *    1.   Route per request
     * @param tran Tran to apply Route 
     */
    public void applyRoute(Tran tran) throws Exception
    {
        // The proxy wraps the Tran, so every setter called through it changes this Tran.
        RouteTranProxy route_tran_proxy = new RouteTranProxy(tran);
        // Takes one snapshot of the active configuration for the whole call, so that routing and
        // validation cannot see two different configurations.
        ConfigData config_data = this.config_data;

        // Validation runs only after a route is applied. If applyRoute throws, validation is
        // skipped.
        config_data.applyRoute(route_tran_proxy);
        // Runs even when applyRoute set no route, which happens when a sink node and card product
        // are already present but there is no routing group.
        config_data.validateRoutePerSource(route_tran_proxy);
    }

    //--------------------------------------------------------------------------
    //.......................................
    /**
     * Used by the ConfigManager to configure the RouteManager.
     * 
     * @param new_config_data
     */
    @Override
    public void activate(ConfigManager.AConfigData new_config_data)
    {
        // Replaces the whole configuration in one reference assignment. Calls already running keep
        // the ConfigData they read at their start.
        this.config_data = (ConfigData) new_config_data;
    }

    //.......................................
    /**
     * Used by the ConfigManager to help determine if the provided 
     * config_data is suitable for running after a change to the 
     * configuration.
     * 
     * @return a new instance of ConfigData
     */
    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception
    {
        // The returned instance holds an empty RouteProvider until loadConfiguration fills it.
        return new ConfigData();
    }

    //.......................................
    /**
     * Establish dependencies for the ConfigManager. 
     * 
     * @param manager
     */
    @Override
    protected void registerDependencies(ConfigManager manager)
    {
        // These managers are registered so that the sink node and sink node group configuration
        // read in loadConfiguration can be found in the ConfigSet.
        manager.register(new CardsConfigurationManager());
        manager.register(new SinkNodeManager());
        manager.register(new SinkNodeGroupManager());
        manager.register(new TranProfileManager());
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    /* INNER CLASSES */

    //..........................................................................
    //..........................................................................
    public enum ERoutingType
    {
        /**
         * The string values match the constant names. These strings are what RoutingLog records as
         * the routing type.
         */
        ORIGINAL_TRAN("ORIGINAL_TRAN"), DCC_PROVIDER("DCC_PROVIDER"), TRAN_PROFILE("TRAN_PROFILE"), INSTITUTION("INSTITUTION"), CARD_TRAN("CARD_TRAN"), ALCR("ALCR");

        private String value = null;

        private ERoutingType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * The match ignores case, so "dcc_provider" resolves to DCC_PROVIDER. Unknown text and
         * null both give null, because equalsIgnoreCase(null) is false.
         */
        public static ERoutingType get(String value)
        {
            for (ERoutingType enum_value : ERoutingType.values())
            {
                if (enum_value.getValue().equalsIgnoreCase(value))
                {
                    return enum_value;
                }
            }
            return null;
        }
    }

    //..........................................................................
    //..........................................................................
    public static class ConfigData extends ConfigManager.AConfigData
    {
        /**
         * Each ConfigData owns its own provider, so loading a new configuration never changes the
         * one that is active.
         */
        private RouteProvider route_provider = new RouteProvider();

        /**
         * Performs all the necessary steps to configure this RouteManager.
         *   
         * @param current_config is ConfigSet used by the currently active
         *        config data. This is used to copy config information from
         *        the current config data where necessary
         * @param new_config is ConfigSet which may contain changes to be re-configured.
         *        It is important to only reload a module when the module itself
         *        notices that the new config is different from the current config
         * @throws Exception
         */
        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
        {
            // Only the new ConfigSet is read. current_config is ignored, so the provider is always
            // rebuilt in full.
            SinkNodeManager.ConfigData new_sink_node_mgr = (SinkNodeManager.ConfigData) new_config.getConfig(Config.sink_node_mgr.getKey());

            SinkNodeGroupManager.ConfigData new_sink_node_grp_mgr = (SinkNodeGroupManager.ConfigData) new_config.getConfig(Config.sink_node_grp_mgr.getKey());

            // Both lookups are cast without a null check. A missing entry is passed to load as
            // null.
            route_provider.load(new_sink_node_mgr, new_sink_node_grp_mgr);
        }

        String getHighestPriorityBinListSupplier(String routing_group, CardResult card_result)
        {
            return route_provider.getHighestPriorityBinListSupplier(routing_group, card_result);
        }

        /** Get the highest priority RoutePerSinkInstitution for the routing_group in the RouteTranProxy. */
        private RoutePerSinkInstitution getRoutePerSinkInstitution(RouteTranProxy route_tran_proxy)
        {
            return route_provider.getRoutePerSinkInstitution(route_tran_proxy);
        }

        /** If Tran is being routed per Sink Institution, apply the RoutePerSinkInstitution. */
        public boolean applyRoutePerSinkInstitution(Tran tran)
        {
            // Writes made through the proxy change the Tran the caller passed in.
            RouteTranProxy route_tran_proxy = new RouteTranProxy(tran);

            // Get RoutePerSinkInsitution for the SourceNode
            RoutePerSinkInstitution route = getRoutePerSinkInstitution(route_tran_proxy);

            // If there is a RoutePerSinkInstitution, apply to the Tran 
            if (route != null)
            {
                String sink_node = route.getSinkNode();
                // The sink node name is set before the source node is looked up, and that lookup
                // uses the same name.
                route_tran_proxy.setSinkNodeName(sink_node);
                // The route's node name is also used as the key for the source node lookup.
                route_tran_proxy.setSourceNode(Config.source_node_mgr.get(sink_node));
                return true;
            }
            else
            {
                return false;
            }
        }

        /** 
         * Get Route for the specified Tran if and only if the Route is per
         * Source Institution.
         */
        private Route getRoutePerSourceInstitution(RouteTranProxy route_tran_proxy)
        {
            return route_provider.getRoutePerSourceInstitution(route_tran_proxy);
        }

        /** Apply Route for the specified Tran if and only if the Route is per Source Institution. */
        public void applyRoutePerSourceInstitution(RouteTranProxy route_tran_proxy) throws XTmRouteNotFoundPerInstitution
        {
            Route route = getRoutePerSourceInstitution(route_tran_proxy);
            if (route == null)
            {
                // A missing route is reported as an exception, never as a null return, so
                // setRouteForTran never receives null here.
                throw new XTmRouteNotFoundPerInstitution(route_tran_proxy);
            }
            setRouteForTran(route_tran_proxy, route);
        }

        /** 
         * Determines Route for the specified Tran if and only if the Route is
         * per Source Card/Total Group/Card Scheme.
         * 
         * @return the Route, or null if no candidate was found
         * @throws Exception if there was a problem while determining the Route
         */
        private Route getRoutePerSourceCardTransaction(RouteTranProxy route_tran_proxy) throws Exception
        {
            // The same transaction groups are computed again at line 498, to report them when no
            // route is found.
            TransactionGroup[] tran_groups = route_provider.getTranGroups(route_tran_proxy.getTranType(), route_tran_proxy.getExtendedTranType());

            List<RouteCandidate> route_candidates = route_provider.getRoutePerSourceCardCandidates(route_tran_proxy, tran_groups);

            // The best candidate is picked from the same list that is later scanned for the min
            // and max network fees.
            RouteCandidate best_candidate = route_provider.getRoutePerSourceCard(route_tran_proxy, route_candidates);

            if (best_candidate == null)
            {
                return null;
            }

            // Set the Total Group and Card Scheme on the tran.
            route_tran_proxy.setTotalsGroup(best_candidate.getTotalsGroup());
            route_tran_proxy.setTotalsGroupName(best_candidate.getTotalsGroupName());
            route_tran_proxy.setCardScheme(best_candidate.getCardScheme());
            // getCardScheme() must not be null here, because it is dereferenced with no check.
            route_tran_proxy.setCardProductName(best_candidate.getCardScheme().getCardProductName());
            route_tran_proxy.setCardType(best_candidate.getCardScheme().getCardType());

            // Conversion and network data only apply when the best candidate
            // has a NetworkProgram.
            if (best_candidate.getNetworkProgram() != null)
            {
                // Conversion is only evaluated with a NetworkProgram, so the conversion type stays
                // unset on routes that have none.
                doConversionIfRequired(route_tran_proxy, best_candidate);

                // update actual, minimum and maximum cost network data on Tran
                setNetworkDataForTran(route_tran_proxy, route_candidates, best_candidate);
            }

            return best_candidate.getRoute();
        }

        /** Get Route per DCCProvider. */
        private Route getRoutePerSourceDCCProvider(RouteTranProxy route_tran_proxy)
        {
            return route_provider.getRoutePerSourceDCCProvider(route_tran_proxy);
        }

        /** Get Route per TranProfile. */
        private Route getRoutePerSourceTranProfile(RouteTranProxy route_tran_proxy)
        {
            return route_provider.getRoutePerSourceTranProfile(route_tran_proxy);
        }

        /**
         * Copies the draft capture and sink node details of the Route to the Tran.
         */
        private void setRouteForTran(RouteTranProxy route_tran_proxy, Route route)
        {
            // The draft capture value is copied first. The sink node of the route must be
            // non-null, because it is dereferenced with no check.
            route_tran_proxy.setDraftCapture(route.getDraftCapture());

            SinkNode sink_node = route.getSinkNode();
            route_tran_proxy.setSinkNode(sink_node);
            route_tran_proxy.setSinkNodeName(sink_node.getNodeName());
            // The store-and-forward queue always comes from the chosen sink node, so changing the
            // route also changes the queue.
            route_tran_proxy.setSfwdQueue(sink_node.getStoreAndForwardQueue());
        }

        /**
         * Despite its name, this only applies AID routing validation. It runs after every
         * applyRoute and applyRoutePerSourceInstitution.
         */
        public void validateRoutePerSource(RouteTranProxy route_tran_proxy) throws Exception
        {
            route_provider.validateAidRouting(route_tran_proxy);
        }

        public void applyRoute(RouteTranProxy route_tran_proxy) throws Exception
        {
            // A full search runs when either the sink node or the card product is missing. With
            // both present, only the original-tran route at line 519 is possible.
            if ((route_tran_proxy.getSinkNode() == null) || route_tran_proxy.getCardProductName() == null)
            {
                Route route = null;
                // An accepted DCC offer must route per DCC provider. It never falls back to the
                // later priorities and throws if no provider route exists.
                if (route_tran_proxy.tran.isAcceptedDCCOffer())
                {
                    ///////////////////////////////////////////
                    //  Route per DCCProvider  ///////////////
                    /////////////////////////////////////////
                    route = getRoutePerSourceDCCProvider(route_tran_proxy);
                    if (route == null)
                    {
                        throw new XTmRouteNotFoundPerDCCProvider(route_tran_proxy);
                    }

                    if (RoutingLog.shouldLog())
                    {
                        RoutingLog.log(route_tran_proxy, ERoutingType.DCC_PROVIDER.getValue(), "Routing per %1$s", "The transaction is being routed per %1$s.", new Object[]{"DCC provider"});
                    }
                    setRouteForTran(route_tran_proxy, route);
                    if (route_tran_proxy.getPan() != null)
                    {
                        // The card and account are set from the routing group only when there is a
                        // PAN.
                        route_tran_proxy.setTranCardAndAccountUsingRoutingGroup();
                    }
                }
                else
                {
                    // Priority order: transaction profile first, then institution, then
                    // card/totals group/transaction.
                    Route route_per_source_tran_profile = getRoutePerSourceTranProfile(route_tran_proxy);

                    if (route_per_source_tran_profile != null)
                    {
                        ///////////////////////////////////////////
                        //  Route per TranProfile  ////////////////
                        /////////////////////////////////////////
                        if (RoutingLog.shouldLog())
                        {
                            RoutingLog.log(route_tran_proxy, ERoutingType.TRAN_PROFILE.getValue(), "Routing per %1$s", "The transaction is being routed per %1$s.", new Object[]{"transaction profile"});
                        }
                        setRouteForTran(route_tran_proxy, route_per_source_tran_profile);
                        if (route_tran_proxy.getPan() != null)
                        {
                            route_tran_proxy.setTranCardAndAccountUsingRoutingGroup();
                        }
                    }
                    else
                    {
                        Route route_per_source_institution = getRoutePerSourceInstitution(route_tran_proxy);

                        if (route_per_source_institution != null)
                        {
                            //////////////////////////////////////////////////
                            //  Route per SourceInstitution  ////////////////
                            ////////////////////////////////////////////////

                            if (RoutingLog.shouldLog())
                            {
                                RoutingLog.log(route_tran_proxy, ERoutingType.INSTITUTION.getValue(), "Routing per %1$s", "The transaction is being routed per %1$s.", new Object[]{"institution ID"});
                            }
                            setRouteForTran(route_tran_proxy, route_per_source_institution);
                            if (route_tran_proxy.getPan() != null)
                            {
                                route_tran_proxy.setTranCardAndAccountUsingRoutingGroup();
                            }
                        }
                        else
                        {
                            // Message type 0x300 is only routed per institution
                            if (Iso8583.MsgType.getOriginalMsgType(route_tran_proxy.getMsgType()) == 768)
                            {
                                throw new XTmRouteNotFoundPerInstitution(route_tran_proxy);
                            }

                            /////////////////////////////////////////////////////
                            //  Route per Card/TotalsGroup/Transaction  ////////
                            ///////////////////////////////////////////////////
                            //
                            // For non-Route-per-Source-Institution routing continue.
                            CardResult card_result = null;
                            if (route_tran_proxy.getPan() != null)
                            {
                                card_result = route_tran_proxy.getCardResult();

                                if (card_result != null)
                                {
                                    // The card route is attempted only when there is both a PAN
                                    // and a CardResult. Otherwise the code goes straight to
                                    // building the error.
                                    Route route_per_source_card_tran = getRoutePerSourceCardTransaction(route_tran_proxy);

                                    if (route_per_source_card_tran != null)
                                    {
                                        //
                                        // Routing Per Card/TotalsGroup/Transaction
                                        //
                                        if (RoutingLog.shouldLog())
                                        {
                                            RoutingLog.log(route_tran_proxy, ERoutingType.CARD_TRAN.getValue(), "Routing per %1$s", "The transaction is being routed per %1$s.", new Object[]{"card/transaction"});
                                        }
                                        setRouteForTran(route_tran_proxy, route_per_source_card_tran);
                                        // Unlike the other branches, only the account is set here,
                                        // because getRoutePerSourceCardTransaction already set the
                                        // card scheme and product.
                                        route_tran_proxy.setTranAccount();
                                        // The return keeps execution from reaching the
                                        // XTmRouteNotFound built below.
                                        return;
                                    }
                                }
                            }

                            // 
                            // If the preceeding determined that a Card/TotalsGroup/TransactionGroup
                            // Route could not be found then we track the reason for throwing an XTmRouteNotFound.
                            // 
                            // The following is the order of preference for displaying the Totals Group
                            // to the user:
                            //
                            // 1.  If a Totals Group was explicitly set on the Tran, then use it.
                            // 2.  If there is a Card, then build a list of Totals Groups represented
                            //     by the Account on the Tran.
                            // 3.  If a Totals Group could not be determined (ie there is no Card), then
                            //     a blank field is reported.
                            String totals_group_error = "";
                            // An empty name counts as unset, so the scheme-based list below is
                            // used instead.
                            if (route_tran_proxy.getTotalsGroupName() != null && !route_tran_proxy.getTotalsGroupName().equals(""))
                            {
                                totals_group_error = route_tran_proxy.getTotalsGroupName();
                            }
                            else
                            {
                                String account_type = route_tran_proxy.getAccountType();
                                if (card_result != null)
                                {
                                    // Schemes that have no totals group for the account type are
                                    // skipped. If none match, the error field stays "".
                                    CardScheme[] card_schemes = card_result.getCardSchemes();
                                    for (int i = 0; i < card_schemes.length; i++)
                                    {
                                        TotalsGroup totals_group = card_schemes[i].getTotalsGroup(account_type);
                                        if (totals_group != null)
                                        {
                                            // Names are joined with ", ". For example, groups A
                                            // and B give "A, B".
                                            totals_group_error += (totals_group_error.equals("") ? "" : ", ") + totals_group.getTotalsGroupName();
                                        }
                                    }
                                }
                            }

                            // In this case, we know for sure that there is no route per Source Card/TotalGroup/Tran combination.
                            // The transaction groups for the tran type and extended tran type are reported.
                            TransactionGroup[] tran_group_array = route_provider.getTranGroups(route_tran_proxy.getTranType(), route_tran_proxy.getExtendedTranType());

                            String tran_groups;
                            if (tran_group_array.length == 0)
                            {
                                tran_groups = "<none>";
                            }
                            else
                            {
                                // Builds the list without a trailing separator. For example,
                                // groups X, Y and Z give "X, Y, Z".
                                tran_groups = tran_group_array[0].getName();
                                for (int i = 1; i < tran_group_array.length; i++)
                                {
                                    tran_groups += ", " + tran_group_array[i].getName();
                                }
                            }

                            throw new XTmRouteNotFound(route_tran_proxy, totals_group_error, tran_groups);
                        }
                    }
                }
            }
            else if (route_tran_proxy.getRoutingGroup() != null)
            {
                //
                // Route per Original Tran 
                //
                Route route_per_request = new Route(route_tran_proxy.getSinkNode(), null, route_tran_proxy.getDraftCapture(), route_tran_proxy.getRoutingGroup());

                if (RoutingLog.shouldLog())
                {
                    RoutingLog.log(route_tran_proxy, ERoutingType.ORIGINAL_TRAN.getValue(), "Routing per %1$s", "The transaction is being routed per %1$s.", new Object[]{"original transaction"});
                }
                setRouteForTran(route_tran_proxy, route_per_request);
                if (route_tran_proxy.getPan() != null)
                {
                    // Uses the card product, not the routing group, because the card product is
                    // already known on this path.
                    route_tran_proxy.setTranCardAndAccountUsingCardProduct();
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    /* INTERNAL METHODS */

    /**
     * Method to determine if the new route candidate is a better min or max
     * than the previous max, ie, "is this candidate better than the candidate
     * we've already seen?"
     * 
     * This is slightly involved because we have track the fee in each
     * RouteCandidate.  In the situation where 2 or more candidates have the
     * same fee, and that fee is the lowest/highest, we pick the one with the
     * network program that matches the actual network program; otherwise,
     * we pick on alphabetical order of the network name.
     */
    private static boolean isCandidateMinMax(RouteCandidate current_candidate, boolean min_check, RouteCandidate previous_candidate, NetworkProgram actual_network_program_id)
    {
        // Will always set min/max if no previous candidate
        if (previous_candidate == null)
        {
            // The first candidate seen always becomes the min or max.
            return true;
        }

        // get fee for current and previous
        double current_fee = current_candidate.getNetworkFee();
        // Fees are compared as doubles with exact equality, so a tie needs identical values.
        double previous_fee = previous_candidate.getNetworkFee();
        NetworkProgram previous_network_program = previous_candidate.getNetworkProgram();

        // if min_check, then select current if less than previous
        // else max_check, then select current if greater than previous
        if ((min_check && current_fee < previous_fee) || (!min_check && current_fee > previous_fee))
        {
            return true;
        }

        // if not min_check and not max_check, then both fees are equal, we must
        // now check the actual network
        if (current_fee == previous_fee)
        {
            NetworkProgram current_network_program = current_candidate.getNetworkProgram();

            // current fee is equal to previous fee, and the current network
            // program id matches the actual network program id, choose current
            // candidate.
            if (current_network_program.getId().equals(actual_network_program_id.getId()))
            {
                return true;
            }
            // current fee is equal to previous fee, and the previous network
            // program id matches the actual network program id, choose previous
            // candidate.
            else if (previous_network_program.getId().equals(actual_network_program_id.getId()))
            {
                return false;
            }

            // actual network program id not found in the current or previous
            // network program id.  Choose based on the network name (alphabetically
            // by name).
            Network current_network = current_network_program.getNetwork();
            Network previous_network = previous_network_program.getNetwork();

            // On a tie where neither candidate is the actual program, the network name that sorts
            // first wins. For example, "ALPHA" beats "BETA". Equal names keep the previous
            // candidate.
            if (current_network.getName().compareTo(previous_network.getName()) < 0)
            {
                return true;
            }
        }

        // if non of the above checks were valid, then current is not a min/max candidate
        return false;
    }

    /** Update actual, minimum cost, and maximum cost networks in Tran. */
    private static void setNetworkDataForTran(RouteTranProxy route_tran_proxy, List<RouteCandidate> route_candidates, RouteCandidate best_candidate)
    {
        // the actual network is the network program for the route candidate
        // that was selected
        NetworkProgram actual_network_program = best_candidate.getNetworkProgram();
        // Without a program, none of the actual, min or max fields are written.
        if (actual_network_program != null)
        {
            Network actual_network = actual_network_program.getNetwork();

            // default actual
            route_tran_proxy.setNetworkIdActual(actual_network.getId());
            route_tran_proxy.setNetworkProgramIdActual(actual_network_program.getId());
            // The actual values are written even when min and max cannot be found.
            route_tran_proxy.setNetworkFeeActual(best_candidate.getNetworkFee());

            // return if there are no other RouteCandidates
            if (route_candidates == null || route_candidates.isEmpty())
            {
                return;
            }

            // min and max stay null if no candidate has a network fee
            RouteCandidate min_candidate = null; // min = lowest 
            RouteCandidate max_candidate = null; // max = highest

            // The list includes the best candidate itself, so min and max can equal the actual
            // network.
            for (int route_candidate_index = 0; route_candidate_index < route_candidates.size(); route_candidate_index++)
            {
                RouteCandidate current = route_candidates.get(route_candidate_index);

                // If the current network has no fee, do not include
                // this RouteCandidate as min or max.
                if (current.hasNetworkFee())
                {
                    // check min (lowest cost)
                    boolean min_check = isCandidateMinMax(current, true, min_candidate, actual_network_program);
                    // Min and max are tracked independently, so one candidate can be both. For
                    // example, a single candidate with a fee becomes both min and max.
                    if (min_check)
                    {
                        min_candidate = current;
                    }

                    // check max (most expensive)
                    boolean max_check = isCandidateMinMax(current, false, max_candidate, actual_network_program);
                    if (max_check)
                    {
                        max_candidate = current;
                    }
                }
            }

            // At this point, we have gone through all the route candidates and
            // selected the best min/max based on cost of network programs.
            // If min = null, then no route candidate had a network fee.
            // Populate the Min/Max fields of this Tran where a candidate was found.
            if (min_candidate != null)
            {
                NetworkProgram min_network_program = min_candidate.getNetworkProgram();
                Network min_cost_network = min_network_program.getNetwork();

                route_tran_proxy.setNetworkFeeMin(min_candidate.getNetworkFee());
                route_tran_proxy.setNetworkIdMin(min_cost_network.getId());
                route_tran_proxy.setNetworkProgramIdMin(min_network_program.getId());
            }

            // populate max if candidate was found.
            if (max_candidate != null)
            {
                NetworkProgram max_network_program = max_candidate.getNetworkProgram();
                Network max_cost_network = max_network_program.getNetwork();

                route_tran_proxy.setNetworkFeeMax(max_candidate.getNetworkFee());
                route_tran_proxy.setNetworkIdMax(max_cost_network.getId());
                route_tran_proxy.setNetworkProgramIdMax(max_network_program.getId());
            }
        }
    }

    //..........................................................................
    /** Always set the conversion type. If conversion type is set, perform appropriate action. */
    private static void doConversionIfRequired(RouteTranProxy route_tran_proxy, RouteCandidate best_candidate) throws XFieldUnableToConstruct
    {
        EConversionType conversion_type = best_candidate.getConversionType();
        // The conversion type is set even when it means no conversion, so a value from earlier is
        // overwritten.
        route_tran_proxy.setConversionType(conversion_type);

        // if there is conversion, then set the converted account type and cardholder auth method
        if (EConversionType.DEBIT_TO_SIGNATURE_CREDIT.equals(conversion_type))
        {
            route_tran_proxy.setAccountTypeConverted("30");
            // The cardholder authentication method is only changed for PIN-authenticated
            // transactions. Otherwise it is left as it was.
            if (route_tran_proxy.isAuthenticatedByPin())
            {
                route_tran_proxy.setCardHolderAuthMethodConverted("0");
            }
        }
        else if (EConversionType.SIGNATURE_CREDIT_TO_PINLESS_DEBIT.equals(conversion_type))
        {
            route_tran_proxy.setAccountTypeConverted("00");
            if (route_tran_proxy.isAuthenticatedByPin())
            {
                route_tran_proxy.setCardHolderAuthMethodConverted("0");
            }
        }
    }
}
//------------------------------------------------------------------------------------------------------------------------
