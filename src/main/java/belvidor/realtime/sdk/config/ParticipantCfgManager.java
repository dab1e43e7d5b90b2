package belvidor.realtime.sdk.config;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

import belvidor.realtime.sdk.config.domain.Participant;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * This caches all participants from the database and serves lookups by id or by name. Each lookup
 * reads whichever ConfigData was last activated.
 */
public class ParticipantCfgManager
   extends ConfigManager.AConfig
{
   /**
    * This stays null until activate runs, so a lookup before the first activation throws
    * NullPointerException.
    */
   private ConfigData   configData = null;

   /**
    * Constructor.
    */
   public ParticipantCfgManager()
   {
      super(ConfigData.class);
   }


   @Override
   protected void activate (ConfigManager.AConfigData new_config_data)
   {
      // Activation swaps in a whole new snapshot by one reference assignment. Readers see either
      // the old maps or the new ones, never a half-loaded set.
      this.configData = (ConfigData)new_config_data;
   }


   @Override
   protected ConfigManager.AConfigData createNewConfigData() throws Exception
   {
      return new ConfigData();
   }


   /**
    * Service method to check if a Participant exists for the supplied id.
    * 
    * @param partId
    *           the participant id.
    * 
    * @return boolean true if participant can be found for supplied participant
    *         id.
    */
   public boolean doesParticipantExist (Integer partId)
   {
      return configData.doesParticipantExist(partId);
   }


   /**
    * Service method to get a Participant for the supplied id.
    * 
    * @param partId
    *           the participant id.
    * 
    * @return Participant the participant object, <code>null</code> if
    *         participant cannot be found.
    * 
    * @see belvidor.realtime.sdk.config.domain.Participant
    */
   public Participant getParticipant (Integer partId)
   {
      return configData.getParticipant(partId);
   }


   /**
    * 
    * Service method to get a Participants name for the supplied id.
    * 
    * @param partId
    *           the participant id.
    * 
    * @return String the participant name, <code>null</code> if participant
    *         cannot be found.
    */
   public String getParticipantName (Integer partId)
   {
      return configData.getParticipantName(partId);
   }


   /**
    * Service method to get a Participants id for the supplied name.
    * 
    * @param partName
    *           the participant name.
    * 
    * @return Integer the participant id, <code>null</code> if participant
    *         cannot be found.
    */
   public Integer getParticipantId (String partName)
   {
      return configData.getParticipantId(partName);
   }


   public static class ConfigData
      extends ConfigManager.AConfigData
   {
      /**
       * These maps are keyed by participant id and filled only in loadConfiguration. They are not
       * changed once the data is activated.
       */
      private HashMap<Integer, Participant>
                          participants    = new HashMap<Integer, Participant>();
      /**
       * This is the reverse index from name to id. When two rows share a name, the later row wins.
       */
      private HashMap<String, Integer>
                          participantIds  = new HashMap<String, Integer>();


      @Override
      public void loadConfiguration (ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
         throws Exception
      {
         Connection           cn = null;
         CallableStatement    stmt = null;
         ResultSet            rs = null;

         try
         {
            // Every load reads the full table again and ignores current_config, so each snapshot
            // is built from scratch.
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{CALL participants_get()}");
            rs = stmt.executeQuery();

            while (rs.next())
            {
               int col = 1;

               // The id column is read as a string and parsed. A null or non-numeric value throws,
               // which aborts the whole load.
               Integer           partId = Integer.valueOf(rs.getString(col++));
               String            partName = rs.getString(col++);
               // Any nonzero value counts as active.
               boolean           partIsActive = rs.getInt(col++) != 0;
               String            partAddr1 = rs.getString(col++);
               String            partAddr2 = rs.getString(col++);
               String            partCity = rs.getString(col++);
               String            partRegionCode = rs.getString(col++);
               String            partPostCode = rs.getString(col++);
               // getInt returns 0 for SQL NULL, so wasNull is checked straight after to keep a
               // missing country code as null rather than 0.
               Integer           partCountryCode = rs.getInt(col++);
               if (rs.wasNull())
               {
                  partCountryCode = null;
               }
               // The column order must match what participants_get returns. col advances once per
               // read, so inserting or removing a read shifts every later column.
               String            partPerson = rs.getString(col++);
               String            partPhone1 = rs.getString(col++);
               String            partPhone2 = rs.getString(col++);
               String            partFax = rs.getString(col++);
               String            partEmail = rs.getString(col++);
               Date              partDateSigned = rs.getDate(col++);
               Date              partDateCert = rs.getDate(col++);
               Date              partDateLive = rs.getDate(col++);

               Participant p = new Participant (partId, partName, partIsActive);
               p.setAddress1(partAddr1);
               p.setAddress2(partAddr2);
               p.setCity(partCity);
               p.setRegionCode(partRegionCode);
               p.setPostalCode(partPostCode);
               p.setCountryCode(partCountryCode);
               p.setContactPerson(partPerson);
               p.setPhoneNumber1(partPhone1);
               p.setPhoneNumber2(partPhone2);
               p.setFaxNumber(partFax);
               p.setEmail(partEmail);
               p.setDateSigned(partDateSigned);
               p.setDateCertified(partDateCert);
               p.setDateLive(partDateLive);

               // A repeated id replaces the earlier Participant. Its old name still stays in
               // participantIds, pointing at that id.
               participants.put(partId, p);
               participantIds.put(partName, partId);
            }

            // commit runs only when every row has loaded. cleanup in finally releases the
            // connection even if a row fails to parse.
            JdbcManager.commit(cn, stmt, rs);
         }
         finally
         {
            JdbcManager.cleanup(cn, stmt, rs);
         }
      }


      /**
       * Service method to check if a Participant exists for the supplied id.
       * 
       * @param partId
       *           the participant id.
       * 
       * @return boolean true if participant can be found for supplied
       *         participant id.
       */
      public boolean doesParticipantExist (Integer partId)
      {
         return participants.containsKey(partId);
      }


      /**
       * Service method to get a Participant for the supplied id.
       * 
       * @param partId
       *           the participant id.
       * 
       * @return Participant the participant object, <code>null</code> if
       *         participant cannot be found.
       * 
       * @see belvidor.realtime.sdk.config.domain.Participant
       */
      public Participant getParticipant (Integer partId)
      {
         return participants.get(partId);
      }


      /**
       * 
       * Service method to get a Participants name for the supplied id.
       * 
       * @param partId
       *           the participant id.
       * 
       * @return String the participant name, <code>null</code> if participant
       *         cannot be found.
       */
      public String getParticipantName (Integer partId)
      {
         // The containsKey check guards against calling getName on a null result for an unknown
         // id.
         if (participants.containsKey(partId))
         {
            return participants.get(partId).getName();
         }

         return null;
      }


      /**
       * Service method to get a Participants id for the supplied name.
       * 
       * @param partName
       *           the participant name.
       * 
       * @return Integer the participant id, <code>null</code> if participant
       *         cannot be found.
       */
      public Integer getParticipantId (String partName)
      {
         return participantIds.get(partName);
      }
   }
}
