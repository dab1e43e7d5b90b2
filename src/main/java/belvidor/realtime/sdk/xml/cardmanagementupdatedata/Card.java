/*
 * Card record inside an update data request, with one XML element per field and JAXB binding the
 * fields directly. Only PAN is marked required; any other element may be absent and then stays
 * null. Every field except CardActive is a raw string with no format check, so expiry dates,
 * sequence numbers and codes are stored exactly as given.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdatedata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Card", propOrder = {})
public class Card {

    // PAN is the only required element, though setPAN still accepts null and nothing here checks
    // it.
    @XmlElement(name = "PAN", required = true)
    protected String pan;
    @XmlElement(name = "SequenceNumber")
    protected String sequenceNumber;
    @XmlElement(name = "ExpiryDate")
    protected String expiryDate;
    // Bound to the CardActive enum, so only the texts Y and N map to a constant.
    @XmlElement(name = "CardActive")
    protected CardActive cardActive;
    @XmlElement(name = "HoldResponseCode")
    protected String holdResponseCode;
    // The Secure and Insecure variants of the PIN and try-count fields are separate elements, and
    // setting one leaves its counterpart unchanged.
    @XmlElement(name = "PINCodeSecure")
    protected String pinCodeSecure;
    @XmlElement(name = "PINCodeInsecure")
    protected String pinCodeInsecure;
    // The new and old PIN values are independent fields; no code here relates them or requires
    // both to be set.
    @XmlElement(name = "NewPINCodeSecure")
    protected String newPINCodeSecure;
    @XmlElement(name = "OldPINCodeSecure")
    protected String oldPINCodeSecure;
    // The try-count reset is carried as a string rather than a number or flag, so any text is
    // stored as given.
    @XmlElement(name = "ResetPINTryCountSecure")
    protected String resetPINTryCountSecure;
    @XmlElement(name = "ResetPINTryCountInsecure")
    protected String resetPINTryCountInsecure;

    public String getPAN() {
        return pan;
    }

    public void setPAN(String value) {
        this.pan = value;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String value) {
        this.sequenceNumber = value;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String value) {
        this.expiryDate = value;
    }

    public CardActive getCardActive() {
        return cardActive;
    }

    public void setCardActive(CardActive value) {
        this.cardActive = value;
    }

    public String getHoldResponseCode() {
        return holdResponseCode;
    }

    public void setHoldResponseCode(String value) {
        this.holdResponseCode = value;
    }

    public String getPINCodeSecure() {
        return pinCodeSecure;
    }

    public void setPINCodeSecure(String value) {
        this.pinCodeSecure = value;
    }

    public String getPINCodeInsecure() {
        return pinCodeInsecure;
    }

    public void setPINCodeInsecure(String value) {
        this.pinCodeInsecure = value;
    }

    public String getNewPINCodeSecure() {
        return newPINCodeSecure;
    }

    public void setNewPINCodeSecure(String value) {
        this.newPINCodeSecure = value;
    }

    public String getOldPINCodeSecure() {
        return oldPINCodeSecure;
    }

    public void setOldPINCodeSecure(String value) {
        this.oldPINCodeSecure = value;
    }

    public String getResetPINTryCountSecure() {
        return resetPINTryCountSecure;
    }

    public void setResetPINTryCountSecure(String value) {
        this.resetPINTryCountSecure = value;
    }

    public String getResetPINTryCountInsecure() {
        return resetPINTryCountInsecure;
    }

    public void setResetPINTryCountInsecure(String value) {
        this.resetPINTryCountInsecure = value;
    }

}
