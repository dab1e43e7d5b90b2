package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Represents a pricing group.
 */
public class PricingGroup
{
   private String name;
   
   private boolean useDefaultNetworkPricing;
   
   private Double maxPinlessTranAmount;
   
   private Double maxCreditTranAmount;
   
   private Map<PricingGroupRule.Key, PricingGroupRule> pricingGroupRules;
   
   /**
    * Creates a PricingGroup.
    *
    * @param name Name of the pricing group.
    * @param useDefaultNetworkPricing Indicates whether Default Network Fees should be used (instead of the rule that
    *                                 most closely matches a transaction).
    * @param maxPinlessTranAmount The maximum absolute PIN-less transaction amount (in system currency) allowed by the
    *                             group, or null if not set.
    * @param maxCreditTranAmount The maximum absolute credit transaction amount (in system currency) allowed
    *                            by the group, or null if not set.
    */
   PricingGroup(String name, boolean useDefaultNetworkPricing, Double maxPinlessTranAmount, Double maxCreditTranAmount)
   {
      // Only the name is required. Either maximum may be null, meaning that kind of transaction is
      // not allowed.
      if (name == null)
         throw new XInvalidParameter("[init]", "name", "null");
      this.name = name;

      this.useDefaultNetworkPricing = useDefaultNetworkPricing;
      
      this.maxPinlessTranAmount = maxPinlessTranAmount;
      
      this.maxCreditTranAmount = maxCreditTranAmount;

      // Rules are keyed by PricingGroupRule.Key. Adding a rule with an equal key replaces the
      // earlier one.
      this.pricingGroupRules = new HashMap<PricingGroupRule.Key, PricingGroupRule>();
   }

   /**
    * Returns the name of the pricing group.
    *
    * @return The name of the pricing group.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Returns a value indicating whether Default Network Fees should be used (instead of the rule that most closely
    * matches a transaction).
    *
    * @return True if Default Network Fees should be used, false otherwise.
    */
   public boolean useDefaultNetworkPricing()
   {
      return useDefaultNetworkPricing;
   }

   /**
    * Gets the maximum absolute PIN-less transaction amount (in system currency) allowed by the pricing group.
    *
    * @return The maximum absolute PIN-less transaction amount allowed, or null if PIN-less transactions are not
    * allowed by the pricing group.
    */
   public Double getMaxPinlessTranAmount()
   {
      return maxPinlessTranAmount;
   }
   
   /**
    * Gets the maximum absolute credit transaction amount (in system currency) allowed by the pricing group.
    *
    * @return The maximum absolute credit transaction amount allowed, or null if credit transactions are not allowed by the pricing group.
    */
   public Double getMaxCreditTranAmount()
   {
    return maxCreditTranAmount;
  }
   
   /**
    * Returns whether the specified transaction amount is valid for PIN-less conversion.
    *
    * @param tranAmount The transaction amount (in system currency) to be converted.
    *
    * @return True if the specified transaction amount is valid for PIN-less conversion, false otherwise.
    */
   public boolean isValidForPinlessConversion(double tranAmount)
   {
      if (maxPinlessTranAmount != null)
      {
         // The bound is inclusive. A null maximum refuses every amount, including zero.
         return tranAmount <= maxPinlessTranAmount;
      }
      else
      {
         return false;
      }
   }
   
   /**
   * Returns whether the specified transaction amount should be treated as a credit transaction.
   * 
   * @param tranAmount
   *           The transaction amount (in system currency).
   * 
   * @return True if the specified transaction amount is valid as a credit transaction, false otherwise.
   */
  public boolean isValidForCreditConversion(double tranAmount)
  {
    // The same inclusive test as the PIN-less check: with a maximum of 100.0, 100.0 counts as
    // credit. Null refuses all.
    if(maxCreditTranAmount != null)
      return tranAmount <= maxCreditTranAmount;
    else
      return false;
  }

  /**
    * Adds a PricingGroupRule object to the PricingGroup. 
    *
    * @param pricingGroupRule PricingGroupRule object to add to the pricing group.
    */   
   public void addPricingGroupRule(PricingGroupRule pricingGroupRule)
   {
      // The key is built from the rule's own criteria so it can be matched against keys built in
      // getPricingGroupRule.
      PricingGroupRule.Key key = new PricingGroupRule.Key(pricingGroupRule);
      pricingGroupRules.put(key, pricingGroupRule);
   }

   /**
    * Adds a collection of PricingGroupRule objects to the PricingGroup.
    *
    * @param pricingGroupRules The collection of PricingGroupRule objects to add to the pricing group.
    */   
   public void addPricingGroupRules(Collection<PricingGroupRule> pricingGroupRules)
   {
      for (PricingGroupRule nextPricingGroupRule : pricingGroupRules)
      {
         addPricingGroupRule(nextPricingGroupRule);
      }
   }
   
   /**
    * Gets the PricingGroupRule for the specified transaction, this being the rule that most closely matches the
    * supplied criteria.
    *
    * @param networkId Identifier of the network used to process the transaction, as provided by the Network object
    * (field Network.getId()).
    * @param networkProgramId Identifier of the network program used to process the transaction, as provided by the
    * NetworkProgram object (field NetworkProgram.getId()).
    * @param merchantType Merchant type of the transaction, or null if not set.
    * @param panEntryMode Value identifying the PAN entry mode associated with the transaction, or null if not set.
    *
    * @return The PricingGroupRule that most closely matches the supplied criteria, or null if no rule is applicable.
    */
   public PricingGroupRule getPricingGroupRule(String networkId, String networkProgramId, String merchantType,
      String panEntryMode)
   {
      // Most specific first. Merchant type outranks PAN entry mode, so candidate 2 wins over
      // candidate 3 when both exist. Null inputs make some candidates equal to less specific ones,
      // which only repeats a lookup.
      PricingGroupRule.Key[] candidates = new PricingGroupRule.Key[]
      {
         // Try to resolve in the following order:
         // 1. Network ID, network program ID, merchant type and PAN entry mode.
         new PricingGroupRule.Key(networkId, networkProgramId, merchantType, panEntryMode),
         
         // 2. Network ID, network program ID and merchant type.
         new PricingGroupRule.Key(networkId, networkProgramId, merchantType, null),
         
         // 3. Network ID, network program ID and PAN entry mode.
         new PricingGroupRule.Key(networkId, networkProgramId, null, panEntryMode),
         
         // 4. Network ID and network program ID.
         new PricingGroupRule.Key(networkId, networkProgramId, null, null),
         
         // 5. Network ID.
         new PricingGroupRule.Key(networkId, null, null, null)
      };
      
      // Returns the first match in candidate order. Network ID alone is the broadest fallback, and
      // there is no rule keyed on nothing.
      for (PricingGroupRule.Key nextKey : candidates)
      {
         // Look-up applicable rule and, if found, return it.
         PricingGroupRule rule = pricingGroupRules.get(nextKey);
         if (rule != null)
         {
            return rule;
         }
      }
      
      return null;
   }

   /**
    * Refreshes pricing group data from the data base.
    *
    * @param cn Open connection to the system data base.
    *
    * @return Table of all pricing groups, by name.
    *
    * @throws SQLException Thrown in case of any underlying SQLExceptions.
    */
   static Map<String, PricingGroup> refresh(Connection cn) throws SQLException
   {
      // TreeMap orders the groups by name. A duplicate name keeps the last row read.
      Map<String, PricingGroup> pricingGroupTable = new TreeMap<String, PricingGroup>();
      
      CallableStatement stmt = null;
      ResultSet rs = null;
      
      try
      {
         stmt = cn.prepareCall("{call alcr_get_pricing_groups}");
         if (stmt.execute())
         {
            rs = stmt.getResultSet();
            
            while (rs.next())
            {
               String name = rs.getString(1);
               // Only the value 1 enables default network pricing. Any other value, or SQL NULL
               // (read as 0), disables it.
               boolean useDefaultPricing = (rs.getInt(2) == 1);
               // Each nullable amount is checked with wasNull right after its own getDouble,
               // because a later get would reset the flag.
               Double maxPinlessTranAmount = rs.getDouble(3);
               
               if (rs.wasNull())
               {
                  maxPinlessTranAmount = null;
               }
               Double maxCreditTranAmount = rs.getDouble(4);
               
               if (rs.wasNull())
               {
                 maxCreditTranAmount = null;
               }
               
               // Rules are not loaded here, so each group starts with an empty rule map until
               // rules are added.
               PricingGroup pricingGroup = new PricingGroup(name, useDefaultPricing, maxPinlessTranAmount, maxCreditTranAmount);
               
               pricingGroupTable.put(name, pricingGroup);
            }
         }
      }
      finally
      {
         if (rs != null)
         {
            rs.close();
         }
         if (stmt != null)
         {
            stmt.close();
         }
      }
      
      return pricingGroupTable;
   }
}
