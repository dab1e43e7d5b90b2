package belvidor.realtime.sdk.xml.currencyconvinfo;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Currency conversion info. ProviderRoutingId, Rate, SrcCurr and TgtCurr are
 * required; the remaining elements are optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("all")
@XmlType(name = "CurrencyConvInfo", propOrder = {
"providerRoutingId",
"rate",
"srcCurr",
"tgtCurr",
"provider",
"rateSrc",
"timestamp",
"margRate",
"commRate",
"srcAmnt",
"tgtAmnt",
"expTimestamp",
"rcptTxt1",
"rcptTxt2",
"dccAcqId",
"dccCardAccptrId",
"dccTermId"
})
public class CurrencyConvInfo {

	/** The provider routing id. */
	@XmlElement(name = "ProviderRoutingId", required = true)
	protected String providerRoutingId;

	/** The rate. */
	@XmlElement(name = "Rate", required = true)
	protected BigDecimal rate;

	/** The src curr. */
	@XmlElement(name = "SrcCurr", required = true)
	protected Currency srcCurr;

	/** The tgt curr. */
	@XmlElement(name = "TgtCurr", required = true)
	protected Currency tgtCurr;

	/** The provider. */
	@XmlElement(name = "Provider")
	protected String provider;

	/** The rate src. */
	@XmlElement(name = "RateSrc")
	protected String rateSrc;

	/** The timestamp. */
	@XmlElement(name = "Timestamp")
	protected String timestamp;

	/** The marg rate. */
	@XmlElement(name = "MargRate")
	protected BigDecimal margRate;

	/** The comm rate. */
	@XmlElement(name = "CommRate")
	protected BigDecimal commRate;

	/** The src amnt. */
	@XmlElement(name = "SrcAmnt")
	protected String srcAmnt;

	/** The tgt amnt. */
	@XmlElement(name = "TgtAmnt")
	protected String tgtAmnt;

	/** The exp timestamp. */
	@XmlElement(name = "ExpTimestamp")
	protected String expTimestamp;

	/** The rcpt txt 1. */
	@XmlElement(name = "RcptTxt1")
	protected String rcptTxt1;

	/** The rcpt txt 2. */
	@XmlElement(name = "RcptTxt2")
	protected String rcptTxt2;

	/** The dcc acq id. */
	@XmlElement(name = "DccAcqId")
	protected String dccAcqId;

	/** The dcc card accptr id. */
	@XmlElement(name = "DccCardAccptrId")
	protected String dccCardAccptrId;

	/** The dcc term id. */
	@XmlElement(name = "DccTermId")
	protected String dccTermId;

	/**
	 * Gets the provider routing id.
	 *
	 * @return the provider routing id
	 */
	public String getProviderRoutingId() {
		// This is one of the four required elements, but the binding does not enforce it, so
		// callers still have to handle null.
		return providerRoutingId;
	}

	/**
	 * Sets the provider routing id.
	 *
	 * @param value the new provider routing id
	 */
	public void setProviderRoutingId(String value) {
		this.providerRoutingId = value;
	}

	/**
	 * Gets the rate.
	 *
	 * @return the rate
	 */
	public BigDecimal getRate() {
		// The value comes from the text of the Rate element with its scale kept, so "1.50" and
		// "1.5" compare unequal under equals but equal under compareTo.
		return rate;
	}

	/**
	 * Sets the rate.
	 *
	 * @param value the new rate
	 */
	public void setRate(BigDecimal value) {
		this.rate = value;
	}

	/**
	 * Gets the src curr.
	 *
	 * @return the src curr
	 */
	public Currency getSrcCurr() {
		// The returned Currency is the live object held by this instance, so changes made through
		// it show up here without a setter call.
		return srcCurr;
	}

	/**
	 * Sets the src curr.
	 *
	 * @param value the new src curr
	 */
	public void setSrcCurr(Currency value) {
		// Passing null leaves out SrcCurr when marshalling, which breaks the required rule in the
		// schema.
		this.srcCurr = value;
	}

	/**
	 * Gets the tgt curr.
	 *
	 * @return the tgt curr
	 */
	public Currency getTgtCurr() {
		return tgtCurr;
	}

	/**
	 * Sets the tgt curr.
	 *
	 * @param value the new tgt curr
	 */
	public void setTgtCurr(Currency value) {
		this.tgtCurr = value;
	}

	/**
	 * Gets the provider.
	 *
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Sets the provider.
	 *
	 * @param value the new provider
	 */
	public void setProvider(String value) {
		this.provider = value;
	}

	/**
	 * Gets the rate src.
	 *
	 * @return the rate src
	 */
	public String getRateSrc() {
		return rateSrc;
	}

	/**
	 * Sets the rate src.
	 *
	 * @param value the new rate src
	 */
	public void setRateSrc(String value) {
		this.rateSrc = value;
	}

	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param value the new timestamp
	 */
	public void setTimestamp(String value) {
		this.timestamp = value;
	}

	/**
	 * Gets the marg rate.
	 *
	 * @return the marg rate
	 */
	public BigDecimal getMargRate() {
		// The value is null when the element is absent, so arithmetic on it needs a null check
		// first.
		return margRate;
	}

	/**
	 * Sets the marg rate.
	 *
	 * @param value the new marg rate
	 */
	public void setMargRate(BigDecimal value) {
		this.margRate = value;
	}

	/**
	 * Gets the comm rate.
	 *
	 * @return the comm rate
	 */
	public BigDecimal getCommRate() {
		return commRate;
	}

	/**
	 * Sets the comm rate.
	 *
	 * @param value the new comm rate
	 */
	public void setCommRate(BigDecimal value) {
		this.commRate = value;
	}

	/**
	 * Gets the src amnt.
	 *
	 * @return the src amnt
	 */
	public String getSrcAmnt() {
		// The amounts are kept as plain strings, so no number format or scale is checked on
		// binding.
		return srcAmnt;
	}

	/**
	 * Sets the src amnt.
	 *
	 * @param value the new src amnt
	 */
	public void setSrcAmnt(String value) {
		this.srcAmnt = value;
	}

	/**
	 * Gets the tgt amnt.
	 *
	 * @return the tgt amnt
	 */
	public String getTgtAmnt() {
		// This is not checked against SrcAmnt and Rate; nothing here works out one from the
		// others.
		return tgtAmnt;
	}

	/**
	 * Sets the tgt amnt.
	 *
	 * @param value the new tgt amnt
	 */
	public void setTgtAmnt(String value) {
		this.tgtAmnt = value;
	}

	/**
	 * Gets the exp timestamp.
	 *
	 * @return the exp timestamp
	 */
	public String getExpTimestamp() {
		// This is free text like Timestamp, with no date parsing or check that it comes after
		// Timestamp.
		return expTimestamp;
	}

	/**
	 * Sets the exp timestamp.
	 *
	 * @param value the new exp timestamp
	 */
	public void setExpTimestamp(String value) {
		this.expTimestamp = value;
	}

	/**
	 * Gets the rcpt txt 1.
	 *
	 * @return the rcpt txt 1
	 */
	public String getRcptTxt1() {
		return rcptTxt1;
	}

	/**
	 * Sets the rcpt txt 1.
	 *
	 * @param value the new rcpt txt 1
	 */
	public void setRcptTxt1(String value) {
		this.rcptTxt1 = value;
	}

	/**
	 * Gets the rcpt txt 2.
	 *
	 * @return the rcpt txt 2
	 */
	public String getRcptTxt2() {
		return rcptTxt2;
	}

	/**
	 * Sets the rcpt txt 2.
	 *
	 * @param value the new rcpt txt 2
	 */
	public void setRcptTxt2(String value) {
		this.rcptTxt2 = value;
	}

	/**
	 * Gets the dcc acq id.
	 *
	 * @return the dcc acq id
	 */
	public String getDccAcqId() {
		return dccAcqId;
	}

	/**
	 * Sets the dcc acq id.
	 *
	 * @param value the new dcc acq id
	 */
	public void setDccAcqId(String value) {
		this.dccAcqId = value;
	}

	/**
	 * Gets the dcc card accptr id.
	 *
	 * @return the dcc card accptr id
	 */
	public String getDccCardAccptrId() {
		return dccCardAccptrId;
	}

	/**
	 * Sets the dcc card accptr id.
	 *
	 * @param value the new dcc card accptr id
	 */
	public void setDccCardAccptrId(String value) {
		this.dccCardAccptrId = value;
	}

	/**
	 * Gets the dcc term id.
	 *
	 * @return the dcc term id
	 */
	public String getDccTermId() {
		return dccTermId;
	}

	/**
	 * Sets the dcc term id.
	 *
	 * @param value the new dcc term id
	 */
	public void setDccTermId(String value) {
		// Null leaves the element out of the output, since every element after TgtCurr is
		// optional.
		this.dccTermId = value;
	}

}
