/*
 * Loads per-participant name/value properties for one application through a stored procedure and
 * serves typed lookups from a static cache. Until loadFromDatabase has succeeded the cache is null
 * and every getter returns its supplied default. Rows whose application name is null act as shared
 * defaults and are overridden by rows that name the application. The int, long and boolean getters
 * all read through getAsString and wrap parse failures in XInvalidParticipantPropertyValue.
 */
package belvidor.realtime.sdk.env;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import belvidor.realtime.sdk.jdbc.JdbcManager;

// ------------------------------------------------------------------------
public class ParticipantProperties
{
   /**
    * Keyed by participant id, then by property name; it stays null before the first load and is
    * replaced as a whole by loadFromDatabase once the merged map is fully built.
    */
   private static Map<Integer, Map<String, String>> participantProperties = null;
   
   //---------------------------------------------------------------------
   /**
    * Constructor.
    */
   private ParticipantProperties()
   {
   }
   
   //---------------------------------------------------------------------
   /**
    * Gets string participant property.
    * 
    * @param property
    * @param defaultValue
    * @param participantId
    * @return Property value.
    */
   public static String getAsString(String property, String defaultValue, int participantId)
   {
       if (participantProperties != null)
       {
           // Autoboxed so the id can be used as a key of the Integer-keyed map.
           Integer participantIdObj = participantId;
           if (participantProperties.containsKey(participantIdObj))
           {
               Map<String, String> appProperties = participantProperties.get(participantIdObj);
               // containsKey followed by get means a property stored with a SQL NULL value returns
               // null rather than defaultValue.
               if (appProperties.containsKey(property))
               {
                   return appProperties.get(property);
               }
           }
       }
       return defaultValue;
   }
   
   //---------------------------------------------------------------------
   /**
    * Gets integer participant property.
    * 
    * @param property
    * @param defaultValue
    * @param participantId
    * @return Property value.
    */
   public static int getAsInt(String property, int defaultValue, int participantId)
   {
       // A null default lets a missing property be told apart from a present one; a stored value
       // of "12a" reaches parseInt and is rethrown with the property name, value and participant
       // id.
       String strValue = getAsString(property, null, participantId);
       
       if (strValue == null)
       {
           return defaultValue;
       }
       try
       {
           return Integer.parseInt(strValue);
       }
       catch (NumberFormatException e)
       {
           throw new XInvalidParticipantPropertyValue(e, property, strValue, participantId);
       }
   }
   
   //---------------------------------------------------------------------
   /**
    * Gets long participant property.
    * 
    * @param property
    * @param defaultValue
    * @param participantId
    * @return Property value.
    */
   public static long getAsLong(String property, long defaultValue, int participantId)
   {
       // Same lookup-then-parse pattern as getAsInt, using Long.parseLong.
       String strValue = getAsString(property, null, participantId);
       
       if (strValue == null)
       {
           return defaultValue;
       }
       try
       {
           return Long.parseLong(strValue);
       }
       catch (NumberFormatException e)
       {
           throw new XInvalidParticipantPropertyValue(e, property, strValue, participantId);
       }
   }
   
   //---------------------------------------------------------------------
   /**
    * Gets boolean participant property.
    * 
    * @param property
    * @param defaultValue
    * @param participantId
    * @return Property value.
    */
   public static boolean getAsBoolean(String property, boolean defaultValue, int participantId)
   {
       String strValue = getAsString(property, null, participantId);
       
       if (strValue == null)
       {
           return defaultValue;
       }
       try
       {
           // The text is parsed by the shared system-property rules, and any value they reject
           // surfaces as XIllegalArgument, which is wrapped here.
           return SystemProperties.evaluateBooleanProperty(strValue);
       }
       catch (XIllegalArgument e)
       {
           throw new XInvalidParticipantPropertyValue(e, property, strValue, participantId);
       }
   }
   
   //---------------------------------------------------------------------
   public static void loadFromDatabase(String appName) throws SQLException
   {
       Connection cn = null;
       CallableStatement stmt = null;
       ResultSet rs = null;

       // Rows are split by whether their application name column is null, so the two layers can be
       // merged in a fixed order afterwards.
       Map<Integer, Map<String, String>> nullAppParticipantProperties = new TreeMap<Integer, Map<String,String>>();
       Map<Integer, Map<String, String>> nonNullAppParticipantProperties = new TreeMap<Integer, Map<String,String>>();
       
       // Collects each participant id seen in either layer, in ascending order, so participants
       // with only one layer are still merged.
       Set<Integer> participantIdObjSet = new TreeSet<Integer>();
       
       try
       {
           cn = JdbcManager.getDefaultConnection();
           stmt = cn.prepareCall("{call cfg_participant_properties_get(?)}");
           stmt.setString(1, appName);
           rs = stmt.executeQuery();
           while (rs.next())
           {
               String dbAppName = rs.getString(1);
               // getInt yields 0 for a SQL NULL id, so such rows are filed under participant 0.
               Integer participantIdObj = rs.getInt(2);
               String property = rs.getString(3);
               String value = rs.getString(4);
               
               Map<Integer, Map<String, String>> containerMap = null;
               Map<String, String> properties = null;
               if (dbAppName == null)
               {
                   containerMap = nullAppParticipantProperties;
               }
               else
               {
                   containerMap = nonNullAppParticipantProperties;
               }
               if (containerMap.containsKey(participantIdObj))
               {
                   properties = containerMap.get(participantIdObj);
               }
               else
               {
                   properties = new TreeMap<String, String>();
                   containerMap.put(participantIdObj, properties);
               }
               // Within one layer, a later row for the same participant and property overwrites an
               // earlier one.
               properties.put(property, value);
               participantIdObjSet.add(participantIdObj);
           }
           JdbcManager.commit(cn, stmt, rs);
       }
       finally
       {
           // Runs even when the query fails; the cache is assigned only after this block, so a
           // failed load leaves the previous cache in place.
           JdbcManager.cleanup(cn, stmt, rs);
       }
       
       /*
        * First we apply the 'null' application values, then overwrite with value that might be 
        * assigned to the specific application.
        */
       Map<Integer, Map<String, String>> appProperties = new TreeMap<Integer, Map<String,String>>();
       // For example, participant 7 with a shared row timeout=30 and an application row timeout=60
       // plus retries=3 ends up with {retries=3, timeout=60}.
       for (Integer participantIdObj : participantIdObjSet)
       {
           Map<String, String> mergedParticipantProperties = new TreeMap<String, String>();
           // Shared values go in first so that the application-specific loop below can overwrite
           // them.
           if (nullAppParticipantProperties.get(participantIdObj) != null)
           {
               mergedParticipantProperties.putAll(nullAppParticipantProperties.get(participantIdObj));   
           }
           if (nonNullAppParticipantProperties.get(participantIdObj) != null)
           {
               Map<String, String> nonNullParticipantProperties = nonNullAppParticipantProperties.get(participantIdObj);
               for (String nonNullParticipantPropertiesKey : nonNullParticipantProperties.keySet())
               {
                   String nonNullAppPropertyValue = nonNullParticipantProperties.get(nonNullParticipantPropertiesKey);
                   mergedParticipantProperties.put(nonNullParticipantPropertiesKey, nonNullAppPropertyValue);
               }
           }
           appProperties.put(participantIdObj, mergedParticipantProperties);
       }
       // Participants that no longer have rows lose all their properties, because the old map is
       // discarded rather than merged into.
       participantProperties = appProperties;

   }
}
