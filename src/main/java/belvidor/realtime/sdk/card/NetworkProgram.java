package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Represents a network program.
 */
public class NetworkProgram
{
   private String id;
   
   private String name;
   
   private Network network;
   
   private String alias;
   
   private Double maxCashBackAmount;
   
   /**
    * Constructor.
    *
    * @param programId Network program identifier.
    * @param programName User-friendly display name.
    * @param network Network to which this network program is associated.
    */
   NetworkProgram(String programId, String programName, Network network)
   {
      // Id, name and network are required. The alias and the cash-back limit are optional and set
      // afterwards.
      if (programId == null)
         throw new XInvalidParameter("NetworkProgram", "programId", "null");
      this.id = programId;
      
      if (programName == null)
         throw new XInvalidParameter("NetworkProgram", "programName", "null");
      this.name = programName;
      
      if (network == null)
         throw new XInvalidParameter("NetworkProgram", "network", "null");
      this.network = network;
   }
   
   /**
    * Sets the network program alias.
    *
    * @param alias The network program alias, as sent in transaction records, or null if none set.
    */
   void setAlias(String alias)
   {
      this.alias = alias;
   }
   
   /**
    * Sets the maximum absolute cash-back amount allowed for this network program.
    *
    * @param maxCashBackAmount The maximum cash-back amount allowed, in system currency, or null to specify that
    *                          cash-back is not allowed for the network program.
    *
    * @throws XInvalidParameter Thrown if maxCashBackAmount is less than zero.
    */
   void setMaxCashBackAmount(Double maxCashBackAmount)
   {
      // Zero is accepted and allows only a zero or negative cash-back. Null disables cash-back for
      // the program.
      if (maxCashBackAmount != null && maxCashBackAmount < 0.0)
         throw new XInvalidParameter("setMaxCashBackAmount", "maxCashBackAmount", maxCashBackAmount.toString());
      
      this.maxCashBackAmount = maxCashBackAmount;
   }
   
   /**
    * Returns the unique identifier of the network program.
    *
    * @return The network program identifier.
    */
   public String getId()
   {
      return id;
   }

   /**
    * Returns the user-friendly name of the network program.
    *
    * @return The user-friendly display name.
    */
   public String getName()
   {
      return name;
   }
   
   /**
    * Returns the Network object to which this NetworkProgram is associated.
    *
    * @return The network.
    */
   public Network getNetwork()
   {
      return network;
   }
   
   /**
    * Returns the network program alias.
    *
    * @return The network program alias, as sent in transaction records, or
    * null if none set.
    */
   public String getAlias()
   {
      return alias;
   }
   
   /**
    * Returns the maximum absolute cash-back transaction amount allowed for the network program.
    *
    * @return The maximum absolute cash-back amount allowed, in system currency, or null to indicate that cash-back
    * transactions are not allowed for the network program.
    */
   public Double getMaxCashBackAmount()
   {
      return maxCashBackAmount;
   }
   
   /**
    * Determines whether the specified transaction amount is within the limit to allow cash-back issuance.
    *
    * @param cashBack The cash-back amount in system currency.
    *
    * @return boolean indicating whether the specified transaction amount can be issued as cash-back.
    */
   public boolean isValidForCashBackAmount(double cashBack)
   {
     // The comparison is inclusive: with a limit of 20.0, a cash-back of 20.0 is valid. With no
     // limit set, every amount is refused.
     if(maxCashBackAmount != null)
       return cashBack <= maxCashBackAmount;
     else
       return false;
   }

   /**
    * Refreshes the network programs from the database.
    *
    * @param connection Open connection to the system database.
    * @param networkMap Map of networks (indexed by id) to which the network programs are associated.
    *
    * @return Map of the network programs indexed by id.
    *
    * @throws SQLException Thrown in case of any underlying SQLExceptions.
    */
   static Map<String, NetworkProgram> refresh(Connection connection, Map<String, Network> networkMap)
      throws SQLException
   {
      // TreeMap keeps the programs ordered by id. A duplicate id keeps the last row read.
      Map<String, NetworkProgram> programMap = new TreeMap<String, NetworkProgram>();
      
      CallableStatement stmt = null;
      ResultSet rs = null;
      
      try
      {
         stmt = connection.prepareCall("{call alcr_get_network_programs}");
         if (stmt.execute())
         {
            rs = stmt.getResultSet();
            
            while (rs.next())
            {
               String programId = rs.getString(1);
               String programName = rs.getString(2);
               String networkId = rs.getString(3);
               String programAlias = rs.getString(4);
               // SQL NULL comes back as 0.0, so wasNull is checked immediately afterwards to turn
               // it into null, meaning no cash-back.
               Double maxCashBackAmount = rs.getDouble(5);
               
               if (rs.wasNull())
               {
                  maxCashBackAmount = null;
               }
               
               // When networkId is not in networkMap, get returns null and the constructor throws,
               // ending the refresh. Networks must be loaded first.
               NetworkProgram program = new NetworkProgram(programId, programName, networkMap.get(networkId));
               program.setAlias(programAlias);
               program.setMaxCashBackAmount(maxCashBackAmount);
               
               programMap.put(programId, program);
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
      
      return programMap;
   }

   public String toString()
   {
      return  (this.getName());
   }
}
