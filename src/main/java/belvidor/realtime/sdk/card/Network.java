package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Represents a network.
 */
public class Network
{
   /**
    * Identifies the type of Network.
    */
   public enum ENetworkType
   {
      /**
       * The constant for a credit network.
       */
      CREDIT("C"),
      
      /**
       * The constant for a debit network.
       */
      DEBIT("D");
      
      /**
       * Single-character code stored in the database for this type.
       */
      private String persistedValue;
      
      private ENetworkType(String persistedValue)
      {
         this.persistedValue = persistedValue;
      }
      
      /**
       * Returns the persisted constant value, as stored in the database.
       *
       * @return The constant string value.
       */
      public String getPersistedValue()
      {
         return persistedValue;
      }
      
      /**
       * Returns the constant for the specified persisted value.
       *
       * @param persistedValue The persisted value to convert.
       *
       * @return The ENetworkType constant for the specified value, or null if
       * the value is not valid.
       */
      public static ENetworkType constantForPersistedValue(String persistedValue)
      {
         // Matching ignores case, so "c" and "C" both give CREDIT. Null or an unknown code gives
         // null.
         ENetworkType matchingConstant = null;
         
         if (persistedValue != null)
         {
            for (ENetworkType constant : ENetworkType.values())
            {
               if (persistedValue.equalsIgnoreCase(constant.persistedValue))
               {
                  matchingConstant = constant;
                  break;
               }
            }
         }
         
         return matchingConstant;
      }
   }
   
   private String id;
   
   private String name;
   
   private ENetworkType type;
   
   private String alias;
   
   private Double maxPinlessTranAmount;

   /**
    * Constructor.
    *
    * @param networkId Network identifier.
    * @param networkName User-friendly display name.
    * @param networkType Card Network type, credit or debit.
    */
   Network(String networkId, String networkName, ENetworkType networkType)
   {
      // Id, name and type are required. The alias and the PIN-less limit are optional and set
      // afterwards.
      if (networkId == null)
         throw new XInvalidParameter("Network", "networkId", "null");
      this.id = networkId;
      
      if (networkName == null)
         throw new XInvalidParameter("Network", "networkName", "null");
      this.name = networkName;
      
      // refresh passes in the result of constantForPersistedValue, so a row with an unknown type
      // code fails here.
      if (networkType == null)
         throw new XInvalidParameter("Network", "networkType", "null");
      this.type = networkType;
   }
   
   /**
    * Sets the network alias.
    *
    * @param networkAlias The network alias, as sent in transaction
    * records.
    */
   void setAlias(String networkAlias)
   {
      this.alias = networkAlias;
   }
   
   /**
    * Sets the maximum absolute PIN-less transaction amount allowed for this network.
    *
    * @param maxPinlessTranAmount The maximum PIN-less amount allowed, in system currency, or null to specify that
    *                             PIN-less transactions are not allowed for the network.
    *
    * @throws XInvalidParameter Thrown if maxPinlessTranAmount is less than zero.
    */
   void setMaxPinlessTranAmount(Double maxPinlessTranAmount)
   {
      // Zero is accepted and allows only zero or negative amounts. Null means PIN-less
      // transactions are not allowed.
      if (maxPinlessTranAmount != null && maxPinlessTranAmount < 0.0)
         throw new XInvalidParameter("setMaxPinlessTranAmount", "maxPinlessTranAmount", maxPinlessTranAmount.toString());
      
      this.maxPinlessTranAmount = maxPinlessTranAmount;
   }

   /**
    * Returns the unique identifier of the network.
    *
    * @return The network identifier.
    */
   public String getId()
   {
      return id;
   }

   /**
    * Returns the user-friendly name of the network.
    *
    * @return The user-friendly display name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Returns the network type.
    *
    * @return The card network type, credit or debit.
    */
   public ENetworkType getType()
   {
      return type;
   }
   
   /**
    * Convenience method to determine if this is a debit network.
    *
    * @return True if the network is of type debit, false otherwise.
    */
   public boolean isDebit()
   {
      return(ENetworkType.DEBIT.equals(type));
   }
   
   /**
    * Convenience method to determine if this is a credit network.
    *
    * @return True if the network is of type credit, false otherwise.
    */
   public boolean isCredit()
   {
      return(ENetworkType.CREDIT.equals(type));
   }
   
   /**
    * Returns the network alias.
    *
    * @return The network alias, as sent in transaction records.
    */
   public String getAlias()
   {
      return alias;
   }
   
   
   /**
    * Returns the maximum absolute PIN-less transaction amount allowed for the network.
    *
    * @return The maximum absolute PIN-less amount allowed, in system currency, or null to indicate that PIN-less
    * transactions are not allowed for the network.
    */
   public Double getMaxPinlessTranAmount()
   {
      return maxPinlessTranAmount;
   }
   
   
   /**
   * Determines whether the specified transaction amount is within the limit to allow PIN-less conversion.
   * 
   * @param tranAmount
   *           the transaction amount in system currency.
   * 
   * @return boolean indicating whether the specified transaction amount can be converted.
   */
   public boolean isPinlessConversionAllowed(double tranAmount)
   {
     // The bound is inclusive: with a limit of 50.0, 50.0 is allowed and 50.01 is not. With no
     // limit set, every amount is refused.
     if(maxPinlessTranAmount != null)
       return tranAmount <= maxPinlessTranAmount;
     else
       return false;
   }
   
   /**
    * Refreshes the networks from the database.
    *
    * @param connection Open connection to the system database.
    *
    * @return Map of the networks indexed by id.
    *
    * @throws SQLException Thrown in case of any underlying SQLExceptions.
    */
   static Map<String, Network> refresh(Connection connection) throws SQLException
   {
      // TreeMap keeps the networks ordered by id. A duplicate id keeps the last row read.
      Map<String, Network> networkMap = new TreeMap<String, Network>();
      
      CallableStatement stmt = null;
      ResultSet rs = null;
      
      try
      {
         stmt = connection.prepareCall("{call alcr_get_networks}");
         if (stmt.execute())
         {
            rs = stmt.getResultSet();
            
            while (rs.next())
            {
               String networkId = rs.getString(1);
               String networkName = rs.getString(2);
               String networkType = rs.getString(3);
               String networkAlias = rs.getString(4);
               // getDouble returns 0.0 for SQL NULL, and wasNull must be checked straight after it
               // to tell NULL apart from a real 0.0.
               Double maxPinlessTranAmount = rs.getDouble(5);
               
               if (rs.wasNull())
               {
                  maxPinlessTranAmount = null;
               }
               
               // An unrecognised type code becomes null, which makes the constructor throw
               // XInvalidParameter and stops the refresh.
               ENetworkType typeConstant = ENetworkType.constantForPersistedValue(networkType);
               
               Network network = new Network(networkId, networkName, typeConstant);
               network.setAlias(networkAlias);
               // A negative amount in the database throws here and ends the whole refresh.
               network.setMaxPinlessTranAmount(maxPinlessTranAmount);
               
               networkMap.put(networkId, network);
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
      
      return networkMap;
   }
   
   public String toString()
   {
      String networkName = this.getName();
      String networkType = "<unknown>";
      
      // Any network that is not credit is shown as Debit.
      if (this.isCredit()) 
      {
         networkType = "Credit";
      }
      else
      {
         networkType = "Debit";
      }

      return  (networkName + " [" + networkType + "]");
   }
}
