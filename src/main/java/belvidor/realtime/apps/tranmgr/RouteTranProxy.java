/*
 * Wraps one Tran so that routing code can read and write its fields through getters and setters,
 * most of which go straight to the tran.db or tran.mem part of the Tran. A few methods derive
 * values. The account type follows the transaction type, the currency checks build Currency
 * objects from stored codes, and the pricing group falls back from the card acceptor to the source
 * node. The card result is built once and cached. setTran must run, through the one-argument
 * constructor or directly, before the field accessors, because they dereference tran without a
 * null check. Card and account setup is handed to CardParms, which receives the whole Tran.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.card.PricingGroupRule;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;

/**
 * Gives routing code access to the fields of a Tran.
 */
public class RouteTranProxy {

    /**
     * The wrapped transaction. It is null until setTran runs, so on a proxy made with the
     * no-argument constructor the field accessors throw NullPointerException.
     */
    protected Tran tran = null;
    /**
     * Built lazily by getCardResult and kept until setTran assigns a Tran; setTran clears it,
     * so a proxy reused for another Tran builds that Tran's result afresh.
     */
    protected CardResult cardResult = null;

    public RouteTranProxy() {}

    public RouteTranProxy(Tran tran) {

        // Goes through setTran, which also clears cardResult, so both constructors leave the proxy
        // in the same state as a reused one.
        setTran(tran);
    }

    /**
     * Picks the account the transaction acts on: the to-account when Iso8583.TranType.isCredit
     * accepts tran_type, otherwise the from-account. For example, a credit tran_type returns
     * to_account even when from_account is also filled in. affectsDebitAccount,
     * affectsCreditAccount, isDebitAccountType and isCreditAccountType all build on this value,
     * and setAccountTypeConverted makes the same credit/other split when writing.
     */
    public String getAccountType() {
        if (Iso8583.TranType.isCredit(tran.db.tran_type)) {
            return tran.db.to_account;
        }
        return tran.db.from_account;
    }

    public String getCardProductName() {
        return tran.db.card_product;
    }

    /**
     * see javadoc on class <code>CardResult</code>
     */
    public CardResult getCardResult() throws Exception {
        // If createCardResult throws, the field stays null, so the next call tries to build the
        // result again instead of returning a half-built one.
        if (cardResult == null) {
            cardResult = CardParms.createCardResult(tran);
        }
        return cardResult;
    }

    /**
     * Returns the currency used by the source node as a {@link Currency} object.
     * <code>getSourceNodeCurrency()</code> returns <code>null</code> if the
     * source node's currency has not yet been set.
     * 
     * @return ( <code>Currency</code> ) the node currency
     * 
     */
    public Currency getSourceNodeCurrency() {
        // Each call builds a fresh Currency from the stored code, so two results match only
        // through equals, which is how the target-currency checks below compare them.
        if (tran.db.source_node_currency_code != null) {

            return new Currency(tran.db.source_node_currency_code);
        } else {
            return null;
        }
    }

    /**
     * Returns the transaction currency as a {@link Currency} object.
     * <code>getTranCurrency()</code> returns <code>null</code> if the
     * transaction currency code has not yet been set.
     * 
     * @return ( <code>Currency</code> ) the transaction currency
     */
    public Currency getTranCurrency() {
        // Follows the same pattern as getSourceNodeCurrency, but reads currency_code_tran.
        if (tran.db.currency_code_tran != null) {

            return new Currency(tran.db.currency_code_tran);
        } else {
            return null;
        }
    }

    /**
     * Checks whether <code>targetCurrency</code> is equal to the source node's
     * currency code.
     * 
     * @param targetCurrency ( <code>Currency</code> ) currency which must be
     *            evaluated
     * 
     * @return ( <code>boolean</code> ) <code>true</code> if
     *         <code>targetCurrency</code> is equal to the source node's currency
     * 
     */
    public boolean isSourceNodeCurrencyInTargetCurrency(Currency targetCurrency) {
        // A null target never matches, even when the node currency is also unset. Testing it first
        // also keeps equals from being called on null.
        if (targetCurrency == null) {
            return false;
        }

        Currency nodeCurrency = getSourceNodeCurrency();

        return ((nodeCurrency != null) && (targetCurrency.equals(nodeCurrency)));
    }

    /**
     * Checks whether <code>targetCurrency</code> is equal to the transaction's
     * currency code
     * 
     * @param targetCurrency ( <code>Currency</code> ) currency which must be
     *            evaluated
     * @return ( <code>boolean</code> ) <code>true</code> if
     *         <code>targetCurrency</code> is equal to the transaction's
     *         currency
     * 
     */
    public boolean isTranCurrencyInTargetCurrency(Currency targetCurrency) {
        // Mirrors the source-node check against the transaction currency: a null target or an
        // unset transaction currency gives false.
        if (targetCurrency == null) {
            return false;
        }

        Currency tranCurrency = getTranCurrency();

        return ((tranCurrency != null) && (targetCurrency.equals(tranCurrency)));
    }

    /**
     * True when the currency from PricingGroupRule matches either the transaction currency or the
     * source node currency. The transaction currency is tried first, and the node check runs only
     * if that fails. A null rule currency makes both checks return false.
     */
    public boolean hasPricingGroupCurrency() {
        Currency targetCurrency = PricingGroupRule.getCurrencyCode();

        return isTranCurrencyInTargetCurrency(targetCurrency) || isSourceNodeCurrencyInTargetCurrency(targetCurrency);
    }

    public int getDraftCapture() {
        return tran.db.draft_capture;
    }


    public String getExtendedTranType() {
        return tran.db.getExtendedTranType();
    }

    public String getMerchantType() {
        return tran.db.merchant_type;
    }

    public int getMsgType() {
        return tran.db.msg_type;
    }

    public String getPan() {
        return tran.db.pan;
    }
    
    /**
     * Reads pos_entry_mode from tran.mem rather than a db field, and lets any
     * XFieldUnableToConstruct from getPanEntryMode propagate to the caller.
     */
    public String getPanEntryMode() throws XFieldUnableToConstruct {
        return tran.mem.pos_entry_mode.getPanEntryMode();
    }

    /**
     * Returns the card acceptor's pricing group, or else the source node's
     * pricing group, or <code>null</code> if neither is available.
     */
    public PricingGroup getPricingGroup() {
        // A card acceptor whose pricing group is null does not end the search. Control falls
        // through to the source node, whose group may itself be null.
        CardAcceptor cardAcceptor = tran.mem.card_acceptor;
        if (cardAcceptor != null) {
            PricingGroup pricingGroup = cardAcceptor.getPricingGroup();
            if (pricingGroup != null) {
                return pricingGroup;
            }
        }
        // Uses the source node held in tran.mem, the same field setSourceNode writes.
        SourceNode sourceNode = getSourceNode();
        if (sourceNode != null) {
            return sourceNode.getPricingGroup();
        }
        return null;
    }

    public String getReceivingInstId() {
        return tran.db.receiving_inst;
    }

    public String getRoutingGroup() {
        return tran.mem.routing_group;
    }

    public SinkNode getSinkNode() {
        return tran.mem.sink_node;
    }

    public String getSinkNodeName() {
        return tran.db.sink_node;
    }

    public SourceNode getSourceNode() {
        return tran.mem.source_node;
    }

    public String getSourceNodeName() {
        return tran.db.source_node;
    }

    public String getTotalsGroupName() {
        return tran.db.totals_group;
    }

    public Tran getTran() {
        return tran;
    }

    public long getTranNr() {
        return (tran.db.tran_nr);
    }

    public String getTranType() {
        return tran.db.getTranType();
    }

    public double getNetworkFeeActual() {
        return tran.db.network_fee_actual;
    }

    public double getNetworkFeeMin() {
        return tran.db.network_fee_min;
    }

    public double getNetworkFeeMax() {
        return tran.db.network_fee_max;
    }

    public String getNetworkIdActual() {
        return tran.db.network_id_actual;
    }

    public String getNetworkIdMin() {
        return tran.db.network_id_min;
    }

    public String getNetworkIdMax() {
        return tran.db.network_id_max;
    }

    public String getNetworkProgramIdActual() {
        return tran.db.network_program_id_actual;
    }

    public String getNetworkProgramIdMin() {
        return tran.db.network_program_id_min;
    }

    public String getNetworkProgramIdMax() {
        return tran.db.network_program_id_max;
    }
    
    public EConversionType getConversionType() {
        return tran.db.credit_debit_conversion; 
    }    
    
    public String getFromAccountTypeConverted() {
        return tran.db.from_account_type_converted;
    }
    
    public String getToAccountTypeConverted() {
        return tran.db.to_account_type_converted;
    }
    
    public String getCardHolderAuthMethodConverted() {
        return tran.db.card_holder_auth_method_converted;
    }
    
    public double getAmountTranRequested() {
        return tran.db.amount_tran_requested;
    }

    public double getSourceNodeAmountRequested() {
        return tran.db.source_node_amount_requested;
    }
    
    public double getAmountCashRequested() {
        return tran.db.amount_cash_requested;
    }

    public double getSourceNodeCashRequested() {
        return tran.db.source_node_cash_requested;
    }
    
    public Integer getMsgClass() {
        return tran.db.msg_class;
    }

    public String getDCCProviderRoutingId() {
        return tran.mem.dcc_provider_routing_id;
    }
    
    /**
     * True when the account type passes the default, savings or check test in Iso8583.AccountType,
     * or when its first character is '7'. charAt(0) is evaluated only when all three library tests
     * return false, and at that point it needs a non-null, non-empty account code.
     */
    public boolean affectsDebitAccount() {
        
        String account = getAccountType();
        
        return Iso8583.AccountType.isDefault(account) 
            || Iso8583.AccountType.isSavings(account)
            || Iso8583.AccountType.isCheck(account)
            || account.charAt(0) == '7';        
    }    

    /**
     * Depends entirely on Iso8583.AccountType.isCredit, applied to the same account choice that
     * getAccountType makes.
     */
    public boolean affectsCreditAccount() {
        String account = getAccountType();
        if (Iso8583.AccountType.isCredit(account)) {
            return true;
        } else {
            return false; 
        }        
    }    

    boolean isDebitAccountType() {
        String accountType = getAccountType();
        // An exact string comparison on the chosen account type. A null account type gives false,
        // because equals is called on the literal.
        boolean allowed = "00".equals(accountType);
        return allowed;    
    }
    
    boolean isCreditAccountType() {
        String accountType = getAccountType();
        // The same exact comparison as isDebitAccountType, against a different literal code.
        boolean allowed = "30".equals(accountType);
        return allowed;    
    }

    boolean isAuthenticatedByPin() throws XFieldUnableToConstruct {
        // Parses tran.db.pos_data_code afresh on every call, so any XFieldUnableToConstruct from
        // the parse or from getCardholderAuthMethod can occur each time. The result is true only
        // for the exact value "1".
        PosDataCode posDataCode = new PosDataCode(tran.db.pos_data_code);
        boolean pinAuth = "1".equals(posDataCode.getCardholderAuthMethod());
        return pinAuth;        
    }
    
    public void setCardProductName(String cardProductName) {
        tran.db.card_product = cardProductName;
    }

    public void setCardScheme(CardScheme cardScheme) {
        // The card scheme is stored in tran.mem.acq_card, a field whose name differs from the
        // setter's.
        tran.mem.acq_card = cardScheme;
    }

    public void setCardType(String cardType) {
        tran.mem.card_type = cardType;
    }

    public void setDraftCapture(int draftCapture) {
        tran.db.draft_capture = draftCapture;
    }

    public void setSfwdQueue(StoreAndForwardQueue sfwdQueue) {
        tran.mem.sfwd_queue = sfwdQueue;
    }

    public void setSourceNode(SourceNode sourceNode) {
        tran.mem.source_node = sourceNode;
    }

    public void setSinkNode(SinkNode sinkNode) {
        tran.mem.sink_node = sinkNode;
    }

    public void setSinkNodeName(String sinkNodeName) {
        tran.db.sink_node = sinkNodeName;
    }

    public void setTotalsGroup(TotalsGroup totalsGroup) {
        tran.mem.totals_group = totalsGroup;
    }

    public void setTotalsGroupName(String totalsGroupName) {
        tran.db.totals_group = totalsGroupName;
    }

    public void setTran(Tran tran) {
        // Accepts any Tran, null included. The failure only shows later, when a field accessor
        // dereferences it.
        this.tran = tran;
        this.cardResult = null;
    }

    public void setTranAccount() throws Exception {
        // These three methods pass the whole Tran to CardParms, which decides what to change. They
        // leave cardResult as it is, so a result cached before the call is still returned
        // afterwards.
        CardParms.setAccount(tran);
    }

    public void setTranCardAndAccountUsingCardProduct() throws Exception {
        CardParms.setCardAndAccountUsingCardProduct(tran);
    }

    public void setTranCardAndAccountUsingRoutingGroup() throws Exception {
        CardParms.setCardAndAccountUsingRoutingGroup(tran);
    }

    /** sets the <code>network_fee_actual</code> field in the database */
    protected void setNetworkFeeActual(double networkFeeActual) {
        // The setters for the actual network fee, id and program id are protected, while their min
        // and max counterparts are public. Only this package and subclasses can write the actual
        // values.
        tran.db.network_fee_actual = networkFeeActual;
    }

    /** sets the <code>network_fee_max</code> field in the database */
    public void setNetworkFeeMax(double networkFeeMax) {
        tran.db.network_fee_max = networkFeeMax;
    }

    /** sets the <code>network_fee_min</code> field in the database */
    public void setNetworkFeeMin(double networkFeeMin) {
        tran.db.network_fee_min = networkFeeMin;
    }

    /** sets the <code>network_id_actual</code> field in the database */
    protected void setNetworkIdActual(String networkIdActual) {
        tran.db.network_id_actual = networkIdActual;
    }

    /** sets the <code>network_id_min</code> field in the database */
    public void setNetworkIdMin(String networkIdMin) {
        tran.db.network_id_min = networkIdMin;
    }

    /** sets the <code>network_id_max</code> field in the database */
    public void setNetworkIdMax(String networkIdMax) {
        tran.db.network_id_max = networkIdMax;
    }

    /** sets the <code>network_program_id_actual</code> field in the database */
    protected void setNetworkProgramIdActual(String networkProgramIdActual) {
        tran.db.network_program_id_actual = networkProgramIdActual;
    }

    /** sets the <code>network_program_id_min</code> field in the database */
    public void setNetworkProgramIdMin(String networkProgramIdMin) {
        tran.db.network_program_id_min = networkProgramIdMin;
    }

    /** sets the <code>network_program_id_max</code> field in the database */
    public void setNetworkProgramIdMax(String networkProgramIdMax) {
        tran.db.network_program_id_max = networkProgramIdMax;
    }
    
    protected void setConversionType(EConversionType conversionType) {
        // The conversion setters are also protected. setAccountTypeConverted below picks one of
        // the two account fields.
        tran.db.credit_debit_conversion = conversionType;
    }

    protected void setFromAccountTypeConverted(String fromAccountTypeConverted) {
        tran.db.from_account_type_converted = fromAccountTypeConverted;
    }
    
    protected void setToAccountTypeConverted(String toAccountTypeConverted) {
        tran.db.to_account_type_converted = toAccountTypeConverted;
    }
    
    protected void setAccountTypeConverted(String accountTypeConverted) {
        // Uses the same credit test as getAccountType. A converted value lands in
        // to_account_type_converted for credit transaction types and in
        // from_account_type_converted otherwise, matching the account getAccountType reads.
        if (Iso8583.TranType.isCredit(tran.db.tran_type)) {
            setToAccountTypeConverted(accountTypeConverted);
        } else {
            setFromAccountTypeConverted(accountTypeConverted);
        }
    }
    
    protected void setCardHolderAuthMethodConverted(String cardHolderAuthMethodConverted) {
        tran.db.card_holder_auth_method_converted = cardHolderAuthMethodConverted;
    }
}
