package belvidor.realtime.sdk.xml.electronicbenefittransfer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The ElectronicBenefitTransfer root element; all of its child elements are
 * optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("all")
@XmlType(name = "", propOrder = {
"responseText",
"beginningFoodStampAccountBalance",
"endingFoodStampAccountBalance",
"availableFoodStampAccountBalance",
"beginningCashBenefitsAccountBalance",
"endingCashBenefitsAccountBalance",
"availableCashBenefitsAccountBalance",
"caseNumber",
"voucherNumber"
})
@XmlRootElement(name = "ElectronicBenefitTransfer")
public class ElectronicBenefitTransfer {

	/** The response text. */
	@XmlElement(name = "ResponseText")
	protected String responseText;

	/** The beginning food stamp account balance. */
	@XmlElement(name = "BeginningFoodStampAccountBalance")
	protected String beginningFoodStampAccountBalance;

	/** The ending food stamp account balance. */
	@XmlElement(name = "EndingFoodStampAccountBalance")
	protected String endingFoodStampAccountBalance;

	/** The available food stamp account balance. */
	@XmlElement(name = "AvailableFoodStampAccountBalance")
	protected String availableFoodStampAccountBalance;

	/** The beginning cash benefits account balance. */
	@XmlElement(name = "BeginningCashBenefitsAccountBalance")
	protected String beginningCashBenefitsAccountBalance;

	/** The ending cash benefits account balance. */
	@XmlElement(name = "EndingCashBenefitsAccountBalance")
	protected String endingCashBenefitsAccountBalance;

	/** The available cash benefits account balance. */
	@XmlElement(name = "AvailableCashBenefitsAccountBalance")
	protected String availableCashBenefitsAccountBalance;

	/** The case number. */
	@XmlElement(name = "CaseNumber")
	protected String caseNumber;

	/** The voucher number. */
	@XmlElement(name = "VoucherNumber")
	protected String voucherNumber;

	/**
	 * Gets the response text.
	 *
	 * @return the response text
	 */
	public String getResponseText() {
		// Every field is an optional String, so any getter returns null when its element was
		// absent.
		return responseText;
	}

	/**
	 * Sets the response text.
	 *
	 * @param value the new response text
	 */
	public void setResponseText(String value) {
		this.responseText = value;
	}

	/**
	 * Gets the beginning food stamp account balance.
	 *
	 * @return the beginning food stamp account balance
	 */
	public String getBeginningFoodStampAccountBalance() {
		// Balances stay as raw text; no number parsing takes place, so malformed values pass
		// through as they are.
		return beginningFoodStampAccountBalance;
	}

	/**
	 * Sets the beginning food stamp account balance.
	 *
	 * @param value the new beginning food stamp account balance
	 */
	public void setBeginningFoodStampAccountBalance(String value) {
		this.beginningFoodStampAccountBalance = value;
	}

	/**
	 * Gets the ending food stamp account balance.
	 *
	 * @return the ending food stamp account balance
	 */
	public String getEndingFoodStampAccountBalance() {
		return endingFoodStampAccountBalance;
	}

	/**
	 * Sets the ending food stamp account balance.
	 *
	 * @param value the new ending food stamp account balance
	 */
	public void setEndingFoodStampAccountBalance(String value) {
		this.endingFoodStampAccountBalance = value;
	}

	/**
	 * Gets the available food stamp account balance.
	 *
	 * @return the available food stamp account balance
	 */
	public String getAvailableFoodStampAccountBalance() {
		// This is read apart from the beginning and ending balances, and nothing here checks that
		// they agree.
		return availableFoodStampAccountBalance;
	}

	/**
	 * Sets the available food stamp account balance.
	 *
	 * @param value the new available food stamp account balance
	 */
	public void setAvailableFoodStampAccountBalance(String value) {
		this.availableFoodStampAccountBalance = value;
	}

	/**
	 * Gets the beginning cash benefits account balance.
	 *
	 * @return the beginning cash benefits account balance
	 */
	public String getBeginningCashBenefitsAccountBalance() {
		return beginningCashBenefitsAccountBalance;
	}

	/**
	 * Sets the beginning cash benefits account balance.
	 *
	 * @param value the new beginning cash benefits account balance
	 */
	public void setBeginningCashBenefitsAccountBalance(String value) {
		this.beginningCashBenefitsAccountBalance = value;
	}

	/**
	 * Gets the ending cash benefits account balance.
	 *
	 * @return the ending cash benefits account balance
	 */
	public String getEndingCashBenefitsAccountBalance() {
		return endingCashBenefitsAccountBalance;
	}

	/**
	 * Sets the ending cash benefits account balance.
	 *
	 * @param value the new ending cash benefits account balance
	 */
	public void setEndingCashBenefitsAccountBalance(String value) {
		this.endingCashBenefitsAccountBalance = value;
	}

	/**
	 * Gets the available cash benefits account balance.
	 *
	 * @return the available cash benefits account balance
	 */
	public String getAvailableCashBenefitsAccountBalance() {
		return availableCashBenefitsAccountBalance;
	}

	/**
	 * Sets the available cash benefits account balance.
	 *
	 * @param value the new available cash benefits account balance
	 */
	public void setAvailableCashBenefitsAccountBalance(String value) {
		this.availableCashBenefitsAccountBalance = value;
	}

	/**
	 * Gets the case number.
	 *
	 * @return the case number
	 */
	public String getCaseNumber() {
		// The case number is text, so leading zeros are kept.
		return caseNumber;
	}

	/**
	 * Sets the case number.
	 *
	 * @param value the new case number
	 */
	public void setCaseNumber(String value) {
		this.caseNumber = value;
	}

	/**
	 * Gets the voucher number.
	 *
	 * @return the voucher number
	 */
	public String getVoucherNumber() {
		return voucherNumber;
	}

	/**
	 * Sets the voucher number.
	 *
	 * @param value the new voucher number
	 */
	public void setVoucherNumber(String value) {
		// Marshalling keeps the propOrder sequence whatever order the setters were called in, so
		// VoucherNumber always comes last.
		this.voucherNumber = value;
	}

}
