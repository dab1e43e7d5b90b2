/*
 * Binds the RealtimeSubstantiation XML element to Java through JAXB field access. It holds a
 * required indicator string followed by zero or more HealthcareAmount children. Each child carries
 * account type, currency, sign and amount as elements, plus an amount_type attribute. All values
 * stay as strings, so no numeric parsing or validation happens here. The list is created lazily by
 * its getter, and callers add to it in place because there is no setter.
 */
package belvidor.realtime.sdk.xml.realtimesubstantiation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on marshalling: the indicator is written before any
 * HealthcareAmount entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "realtimeSubstantiationIndicator",
        "healthcareAmount"
})
@XmlRootElement(name = "RealtimeSubstantiation")
public class RealtimeSubstantiation {

    @XmlElement(name = "RealtimeSubstantiationIndicator", required = true)
    protected String realtimeSubstantiationIndicator;
    @XmlElement(name = "HealthcareAmount")
    protected List<RealtimeSubstantiation.HealthcareAmount> healthcareAmount;

    public String getRealtimeSubstantiationIndicator() {
        return realtimeSubstantiationIndicator;
    }

    public void setRealtimeSubstantiationIndicator(String value) {
        this.realtimeSubstantiationIndicator = value;
    }

    // Returns the live list, creating an empty one when it is null, so callers never get null;
    // adding to the returned list changes what is marshalled.
    public List<RealtimeSubstantiation.HealthcareAmount> getHealthcareAmount() {
        if (healthcareAmount == null) {
            healthcareAmount = new ArrayList<RealtimeSubstantiation.HealthcareAmount>();
        }
        return this.healthcareAmount;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "accountType",
            "currencyCode",
            "amountSign",
            "amount"
    })
    public static class HealthcareAmount {

        @XmlElement(name = "AccountType", required = true)
        protected String accountType;
        @XmlElement(name = "CurrencyCode", required = true)
        protected String currencyCode;
        @XmlElement(name = "AmountSign", required = true)
        protected String amountSign;
        // Amount is kept as text, with the sign held separately in amountSign.
        @XmlElement(name = "Amount", required = true)
        protected String amount;
        // Unlike the other members, this is an XML attribute on HealthcareAmount rather than a
        // child element.
        @XmlAttribute(name = "amount_type", required = true)
        protected String amountType;

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String value) {
            this.accountType = value;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String value) {
            this.currencyCode = value;
        }

        public String getAmountSign() {
            return amountSign;
        }

        public void setAmountSign(String value) {
            this.amountSign = value;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String value) {
            this.amount = value;
        }

        public String getAmountType() {
            return amountType;
        }

        public void setAmountType(String value) {
            this.amountType = value;
        }

    }

}
