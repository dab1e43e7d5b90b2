/*
 * Holds one fee rule for a network, optionally narrowed by network program, merchant type and PAN
 * entry mode, and turns a transaction amount into a fee rounded to four decimal places. The
 * package-level refresh reads every rule row from the stored procedure
 * alcr_get_pricing_group_rules. It attaches each rule that names a group to that PricingGroup, and
 * appends the rules with no group to every group that uses default network pricing. Key gives
 * rules a value identity built from the same four matching fields. One static currency, shared by
 * all rules, is set when the class loads.
 */
package belvidor.realtime.sdk.card;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.XInvalidParameter;

public class PricingGroupRule 
{	
	/**
	 * Required: the full constructor rejects null before anything is assigned, and Key reads its
	 * id without a null check.
	 */
	private Network network;
	/**
	 * Null in a default network rule; refresh insists on a value for any rule that belongs to a
	 * pricing group.
	 */
	private NetworkProgram networkProgram;
	private String merchantType;
	private String panEntryMode;

	
	// Processing and interchange fee rules
	private double processingFeeFixed;
	private double processingFeeVariable;
	private double interchangeFeeFixed;
	private double interchangeFeeVariable;
	private double maxInterchangeFee;
	

	// Small ticket interchange fee rules
	private double smallTicketInterchangeFeeFixed;
	private double smallTicketInterchangeFeeVariable;
	private double maxSmallTicketInterchangeFee;
	/**
	 * Null turns off small-ticket pricing in calculateFee; otherwise amounts up to and including
	 * this value use the three small-ticket fields above.
	 */
	private Double maxSmallTicketTransactionAmount;
	/**
	 * Null makes isValidForPinlessConversion return false for every amount.
	 */
	private Double maxPinlessTranAmount;
	/**
	 * When true and cash back is positive, interchange is charged on the full amount instead of
	 * the amount less cash back.
	 */
	private boolean useCashBackInInterchangeFee;
	
	/**
	 * Shared by every rule. The static block below replaces this default when SystemProperties
	 * supplies a code, and setCurrencyCode can replace it again later.
	 */
	private static Currency currencyCode = new Currency("840");
	static
	{
		final String networkFeeCurrencyCode = SystemProperties.getNetworkFeeCurrencyCode();
		if (networkFeeCurrencyCode != null)
			setCurrencyCode(networkFeeCurrencyCode);
	}
	
	PricingGroupRule(Network network)
	{
		// Sets only the network; the chained constructor leaves fees at zero, nullable limits at
		// null and cash back excluded.
		this(network, null, null, null);
	}

	PricingGroupRule(Network network, NetworkProgram networkProgram, String merchantType, String panEntryMode)
	{
		// Zero fees, null small-ticket and pinless limits, and cash back excluded; refresh then
		// fills the fee fields through setters.
		this(network, networkProgram, merchantType, panEntryMode, 0, 0, 0, 0, 0, null, 0, 0, 0, null, false);
	}	
	
	PricingGroupRule(Network network, 
					 NetworkProgram networkProgram, 
					 String merchantType, 
					 String panEntryMode,
					 double processingFeeFixed, 
					 double processingFeeVariable, 
					 double interchangeFeeFixed, 
					 double interchangeFeeVariable,
					 double maxInterchangeFee,
					 Double maxSmallTicketTransactionAmount,
					 double smallTicketInterchangeFeeFixed,
					 double smallTicketInterchangeFeeVariable,
					 double maxSmallTicketInterchangeFee,
					 Double maxPinlessTranAmount,
					 boolean useCashBackInInterchangeFee) 
	{
		// Checked before any field is set, so no rule exists without a network; refresh relies on
		// this when a row names a network id the map does not hold.
		if (network == null)
			throw new XInvalidParameter("[init]", "network", "null");
		
		this.network = network;
		this.networkProgram = networkProgram;
		setMerchantType(merchantType);
		setPanEntryMode(panEntryMode);
		setProcessingFeeFixed(processingFeeFixed);
		setProcessingFeeVariable(processingFeeVariable);
		setInterchangeFeeFixed(interchangeFeeFixed);
		setInterchangeFeeVariable(interchangeFeeVariable);
		setMaxInterchangeFee(maxInterchangeFee);
		setMaxSmallTicketTransactionAmount(maxSmallTicketTransactionAmount);
		setSmallTicketInterchangeFeeFixed(smallTicketInterchangeFeeFixed);
		setSmallTicketInterchangeFeeVariable(smallTicketInterchangeFeeVariable);
		setMaxSmallTicketInterchangeFee(maxSmallTicketInterchangeFee);
		setMaxPinlessTranAmount(maxPinlessTranAmount);
		setUseCashBackInInterchangeFee(useCashBackInInterchangeFee);
	}	

	public Network getNetwork()
	{
		return network;
	}	

	public NetworkProgram getNetworkProgram()
	{
		return networkProgram;
	}	

	public String getMerchantType()
	{
		return merchantType;
	}
	
	public String getPanEntryMode()
	{
		return panEntryMode;
	}
	
	public void setPanEntryMode(String panEntryMode)
	{
		this.panEntryMode = panEntryMode;
	}
	
	public double getProcessingFeeFixed()
	{
		return processingFeeFixed;
	}
	
	public void setProcessingFeeFixed(double processingFeeFixed)
	{
		this.processingFeeFixed = processingFeeFixed;
	}
	
	public double getProcessingFeeVariable()
	{
		return processingFeeVariable;
	}
	
	public void setProcessingFeeVariable(double processingFeeVariable)
	{
		this.processingFeeVariable = processingFeeVariable;
	}
	
	public double getInterchangeFeeFixed()
	{
		return interchangeFeeFixed;
	}
	
	public void setInterchangeFeeFixed(double interchangeFeeFixed)
	{
		this.interchangeFeeFixed = interchangeFeeFixed;
	}
	
	public double getInterchangeFeeVariable()
	{
		return interchangeFeeVariable;
	}
	
	public void setInterchangeFeeVariable(double interchangeFeeVariable)
	{
		this.interchangeFeeVariable = interchangeFeeVariable;
	}
	
	public double getMaxInterchangeFee()
	{
		return maxInterchangeFee;
	}
	
	public void setMaxInterchangeFee(double maxInterchangeFee)
	{
		this.maxInterchangeFee = maxInterchangeFee;
	}

	public Double getMaxSmallTicketTransactionAmount()
	{
		return maxSmallTicketTransactionAmount;
	}
	
	public void setMaxSmallTicketTransactionAmount(Double maxSmallTicketTransactionAmount)
	{
		this.maxSmallTicketTransactionAmount = maxSmallTicketTransactionAmount;
	}
	
	public double getSmallTicketInterchangeFeeFixed()
	{
		return smallTicketInterchangeFeeFixed;
	}
	
	public void setSmallTicketInterchangeFeeFixed(double smallTicketInterchangeFeeFixed)
	{
		this.smallTicketInterchangeFeeFixed = smallTicketInterchangeFeeFixed;
	}
	
	public double getSmallTicketInterchangeFeeVariable()
	{
		return smallTicketInterchangeFeeVariable;
	}
	
	public void setSmallTicketInterchangeFeeVariable(double smallTicketInterchangeFeeVariable)
	{
		this.smallTicketInterchangeFeeVariable = smallTicketInterchangeFeeVariable;
	}
	
	public double getMaxSmallTicketInterchangeFee()
	{
		return maxSmallTicketInterchangeFee;
	}
	
	public void setMaxSmallTicketInterchangeFee(double maxSmallTicketInterchangeFee)
	{
		this.maxSmallTicketInterchangeFee = maxSmallTicketInterchangeFee;
	}
	
	public Double getMaxPinlessTranAmount()
	{
		return maxPinlessTranAmount;
	}
	
	public void setMaxPinlessTranAmount(Double maxPinlessTranAmount)
	{
		this.maxPinlessTranAmount = maxPinlessTranAmount;
	}

	public boolean getUseCashBackInInterchangeFee()
	{
		return useCashBackInInterchangeFee;
	}
	
	public void setUseCashBackInInterchangeFee(boolean useCashBackInInterchangeFee)
	{
		this.useCashBackInInterchangeFee = useCashBackInInterchangeFee;
	}
	
	public void setMerchantType(String merchantType)
	{
		this.merchantType = merchantType;
	}

	public final static Currency getCurrencyCode()
	{
		return currencyCode;
	}
	
	public static void setCurrencyCode(String currencyCode)
	{
		// Affects all rules at once, including ones already built, since they all read this one
		// static field.
		PricingGroupRule.currencyCode = new Currency(currencyCode);
	}
	
	public boolean isValidForPinlessConversion(double tranAmount)
	{
		// Inclusive: with a limit of 50.0, an amount of 50.0 passes and 50.01 fails.
		if (maxPinlessTranAmount != null)
			return tranAmount <= maxPinlessTranAmount;
		else
			return false;
	}
	
	private static Double getNullableDouble(ResultSet rs, int column) throws SQLException
	{
		// getDouble reports SQL NULL as 0.0, so wasNull is checked right after it to tell a
		// missing limit from a real zero.
		Double value = rs.getDouble(column);
		if (rs.wasNull())
			return null;
		return value;
	}
	
	/**
	 * The caller owns the connection, which stays open here. The three maps must already hold the
	 * groups, networks and programs that the rows name.
	 */
	static void refresh(Connection cn, 
						Map<String, PricingGroup> pricingGroups,
						Map<String, Network> networks,
						Map<String, NetworkProgram> networkPrograms) throws SQLException, XInvalidDefaultNetworkPricingRule, XInvalidPricingGroupRule
	{
		// Rows with no pricing group collect here and are handed out only after every row is read,
		// so they land after each group's own rules.
		List<PricingGroupRule> defaultNetworkPricing = new ArrayList<PricingGroupRule>();
		CallableStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = cn.prepareCall("{call alcr_get_pricing_group_rules}");
			// When execute reports no result set, no rows are read, but the default-pricing loop
			// below still runs with an empty list.
			if (stmt.execute())
			{
				rs = stmt.getResultSet();
				while (rs.next())
				{
					String pricingGroupName = rs.getString(1);
					PricingGroup pricingGroup;
					if (pricingGroupName != null)
					{
						pricingGroup = pricingGroups.get(pricingGroupName);
					} else
						pricingGroup = null;


					// An id missing from the map yields null, and the constructor below then
					// throws XInvalidParameter.
					Network network = networks.get(rs.getString(2));
					
					
					String networkProgramId = rs.getString(3);
					NetworkProgram networkProgram;
					if (networkProgramId != null)
					{
						networkProgram = networkPrograms.get(networkProgramId);
					} else
						networkProgram = null;
					
					String merchantType = rs.getString(4);
					String panEntryMode = rs.getString(5);

					PricingGroupRule pricingGroupRule = new PricingGroupRule(network, networkProgram, merchantType, panEntryMode);

					// Columns 6 to 16 fill the fee fields in this fixed order and must match the
					// procedure's result layout.
					pricingGroupRule.setProcessingFeeFixed(rs.getDouble(6));
					pricingGroupRule.setProcessingFeeVariable(rs.getDouble(7));
					pricingGroupRule.setInterchangeFeeFixed(rs.getDouble(8));
					pricingGroupRule.setInterchangeFeeVariable(rs.getDouble(9));
					pricingGroupRule.setMaxInterchangeFee(rs.getDouble(10));
					// Columns 11 and 15 keep SQL NULL as null; the other numeric columns turn NULL
					// into 0.0.
					pricingGroupRule.setMaxSmallTicketTransactionAmount(getNullableDouble(rs, 11));
					pricingGroupRule.setSmallTicketInterchangeFeeFixed(rs.getDouble(12));
					pricingGroupRule.setSmallTicketInterchangeFeeVariable(rs.getDouble(13));
					pricingGroupRule.setMaxSmallTicketInterchangeFee(rs.getDouble(14));
					pricingGroupRule.setMaxPinlessTranAmount(getNullableDouble(rs, 15));
					// Only the value 1 counts cash back in the interchange base; 0, any other
					// number or NULL leaves it out.
					pricingGroupRule.setUseCashBackInInterchangeFee(rs.getInt(16) == 1);
					
					// A row without a group is a default for its network and may not narrow by
					// program, merchant type or PAN entry mode; any such narrowing aborts the
					// whole refresh.
					if (pricingGroupName == null) // A default network pricing rule
					{
						if (networkProgram == null &&
							merchantType == null &&
							panEntryMode == null)
						{
							defaultNetworkPricing.add(pricingGroupRule);
							continue;
						} else
						{
							throw new XInvalidDefaultNetworkPricingRule(network.getName());
						}
					}
					
					// Rules that belong to a group must name a program, unlike default rules.
					if (networkProgram == null)
					{
						throw new XInvalidPricingGroupRule(network.getName(), "The pricing group rule should have a network program configured");
					}

					pricingGroup.addPricingGroupRule(pricingGroupRule);					
				}
			}
			
			// Each qualifying group gets the same default rule objects, so a setter call on one of
			// them shows in all those groups.
			for(PricingGroup nextPricingGroup : pricingGroups.values())
			{
				if (nextPricingGroup.useDefaultNetworkPricing())
				{
					nextPricingGroup.addPricingGroupRules(defaultNetworkPricing);
				}
			}
		} finally
		{
			// The result set is closed before its statement.
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		
	}
	
	/**
	 * Value key over the four matching fields, compared by id rather than by object, so keys built
	 * from plain strings and keys built from rules match in hash maps.
	 */
	static class Key
	{
		public String networkId = null;
		public String networkProgramId = null;
		public String merchantType = null;
		public String panEntryMode = null;
		
		public Key(String networkId, String networkProgramId, String merchantType, String panEntryMode)
		{
			this.networkId = networkId;
			this.networkProgramId = networkProgramId;
			this.merchantType = merchantType;
			this.panEntryMode = panEntryMode;
		}
		
		public Key(PricingGroupRule pricingGroupRule)
		{
			
			// The network is never null on a rule, so only the program needs a null check.
			this.networkId = pricingGroupRule.getNetwork().getId();
			
			if (pricingGroupRule.getNetworkProgram() != null)
				this.networkProgramId = pricingGroupRule.getNetworkProgram().getId();
			else
				this.networkProgramId = null;
			
			this.merchantType = pricingGroupRule.merchantType;
			this.panEntryMode = pricingGroupRule.panEntryMode;
		}
		
		private static String nilString(String string)
		{
			if (string != null)
				return string;
			else
				return "NIL";
		}

		/**
		 * Joins the fields with colons and writes NIL for a null program, merchant type or PAN
		 * entry mode; network N with program P and nothing else gives N:P:NIL:NIL.
		 */
		@Override
		public String toString()
		{
			StringBuilder key = new StringBuilder();			
			key.append(this.networkId + ":");
			key.append(nilString(this.networkProgramId) + ":");
			key.append(nilString(this.merchantType) + ":");
			key.append(nilString(this.panEntryMode));
			return key.toString();
		}		
		
		@Override
		public int hashCode()
		{
			
			int hashNetworkId = 0;
			int hashNetworkProgramId = 0;
			int hashMerchantType = 0;
			int hashPanEntryMode = 0;
			
			if (networkId != null)
				hashNetworkId = networkId.hashCode();
			
			if (networkProgramId != null)
				hashNetworkProgramId = networkProgramId.hashCode();
	
			if (merchantType != null)
				hashMerchantType =  merchantType.hashCode();
	
			if (panEntryMode != null)
				hashPanEntryMode = panEntryMode.hashCode();
			
			// Null fields add 0 and the four hashes are XORed, so equal keys always hash alike;
			// keys that swap the same values between fields also collide.
			return hashNetworkId ^ hashNetworkProgramId ^ hashMerchantType ^ hashPanEntryMode;
		}
				
		/**
		 * Null matches only null, which keeps equals in step with the null handling in hashCode.
		 */
		private static boolean isFieldEqual(String a, String b)
		{
			if (a != null && b != null)
				return a.equals(b);
			else if (a == null && b == null)
					return true;
			else
				return false;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null || !(obj instanceof Key))
				return false;
			
			Key other = (Key)obj;

			return isFieldEqual(networkId, other.networkId) &&
				   isFieldEqual(networkProgramId, other.networkProgramId) &&
				   isFieldEqual(merchantType, other.merchantType) &&
				   isFieldEqual(panEntryMode, other.panEntryMode);				   
		}
	}

	
	
	/**
	 * Calculates the fee to be charged based on the processing and interchange fee rules above.
	 * @param tranAmount
	 * @param cashBack this is the cash back included in the tran amount.  
	 * @return The fee for this transaction, rounded to 4 decimal places.
	 */
	public double calculateFee(double tranAmount, double cashBack)
	{		
			double interchangeFixed = 0.0D;
			double interchangeVariable = 0.0D;
			double interchangeMax = 0.0D;
			
			// Small-ticket rates apply when a limit is set and the amount is at or under it;
			// otherwise the standard fixed, variable and cap values are used.
			if (getMaxSmallTicketTransactionAmount() != null &&	tranAmount <= getMaxSmallTicketTransactionAmount())
			{
				interchangeFixed = getSmallTicketInterchangeFeeFixed();
				interchangeVariable = getSmallTicketInterchangeFeeVariable();
				interchangeMax = getMaxSmallTicketInterchangeFee();
			} else
			{
				interchangeFixed = getInterchangeFeeFixed();
				interchangeVariable = getInterchangeFeeVariable();
				interchangeMax = getMaxInterchangeFee();
			}	
			
			// Cash back leaves the interchange base unless the rule opts in; the processing fee
			// below always uses the full amount.
			double interchangeTranAmount = 0;
			if (getUseCashBackInInterchangeFee() && cashBack > 0)
			{
				interchangeTranAmount = tranAmount;
			} else
			{
				interchangeTranAmount = tranAmount - cashBack;
			}
			
			double interchangeFee = interchangeFixed + interchangeTranAmount * interchangeVariable;
			double transactionFee = this.getProcessingFeeFixed() + this.getProcessingFeeVariable() * tranAmount;
			// A cap of zero or less means no cap. Example: amount 100, cash back 20 not opted in,
			// interchange 0.10 + 80 × 0.01 = 0.90 capped at 0.50, processing 0.05 + 0.002 × 100 =
			// 0.25, fee 0.75.
			if (interchangeMax > 0 && (interchangeFee > interchangeMax))
			{
				transactionFee += interchangeMax;
			} else
			{
				transactionFee += interchangeFee;
			}
			
			// Going through Double.toString rounds the shortest decimal form of the double, so
			// 0.12345 rounds half up to 0.1235 rather than following its binary expansion.
			BigDecimal bd = new BigDecimal(Double.toString(transactionFee)).setScale(4, RoundingMode.HALF_UP);

			return bd.doubleValue();
	}
}
