/*
 * Holds the stored state of a generic key. That state is the value under the KSK, a value under
 * the parent key kept inside the extendedVal message, a contents extended-data message, and a
 * configuration extended-data message held by the GenericKeyConfiguration. One constructor loads
 * an existing key by name through retrieve; the others build a new key and, for a non-volatile
 * key, refuse a name that already exists. insert, update, retrieve and delete each run one stored
 * procedure inside a JdbcQueryRetryManager loop and do nothing for volatile keys. Messages pass to
 * and from database strings through mapExtendedDataToDb and mapExtendedDataFromDb, and an empty
 * message is stored as a null column.
 */
package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.EnumType;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The key contents for a generic key.
 */
public class GenericKeyContents
    extends belvidor.realtime.sdk.crypto.AKeyContents
{
  /**
   * Enumerated field names used as keys in the contents extended-data message.
   */
  public static class ExtendedDataField extends EnumType
  {
      protected ExtendedDataField (String value)
      {
          super (value);
      }

      /**
       * update removes this field when shouldMigrate is true and sets it to "false" otherwise.
       */
      public static ExtendedDataField MIGRATE = new ExtendedDataField ("GenericKey:Migrate");
  };

  public static class ExtendedValueField extends EnumType
  {
      protected ExtendedValueField (String value)
      {
          super (value);
      }

      /**
       * Key under which setValueUnderParent and getValueUnderParent store the value in
       * extendedVal. That message is written as the seventh procedure parameter and read back from
       * the seventh column.
       */
      public static ExtendedDataField VALUE_UNDER_PARENT = new ExtendedDataField ("GenericKey:ValueUnderParent");
  };
  

  /** Loads the key contents of an existing key
   */
  public GenericKeyContents (
      String keyName)
      throws XCrypto
  {
    if (keyName == null)
    {
      throw new XInvalidParameter ("GenericKeyContents", "keyName", "null");
    }
    // config must exist before retrieve, because retrieve writes the parent name, type, HSM type
    // and configuration extended data into it.
    config = new GenericKeyConfiguration (keyName);
    retrieve (keyName);
  }


  /** new key contents
   */
  public GenericKeyContents (String name, String parentName, GenericKeyType keyType, HsmType hsmType, boolean isVolatile)
      throws XCrypto
  {
    // Delegates with no value under the KSK, no value under the parent, no contents extended data
    // and no configuration extended data.
    this (name, parentName, keyType, null, null, hsmType, isVolatile, null, null);
  }
  
  /**
   * new key contents
   */
  public GenericKeyContents (
      String name, 
      String parentName,
      GenericKeyType keyType, 
      String valueUnderKsk,         // can be null
      String valueUnderParent,      // can be null 
      HsmType hsmType,
      boolean isVolatile, 
      HashtableMessage configExtendedData) // can be null
      throws XCrypto
  {
    // Passes null contents extended data, so a new key starts without it unless setExtendedData or
    // setExtendedDataField is called later.
    this (name, parentName, keyType, valueUnderKsk, valueUnderParent, hsmType, isVolatile, null, configExtendedData);
  }
  
  
  /** 
   * new key contents
   */
  protected GenericKeyContents (
      String name, 
      String parentName,
      GenericKeyType keyType, 
      String valueUnderKsk,         // can be null
      String valueUnderParent,      // can be null 
      HsmType hsmType,
      boolean isVolatile, 
      HashtableMessage extendedData, 
      HashtableMessage configExtendedData)
      throws XCrypto
  {
    if (name == null)
    {
      throw new XInvalidParameter ("GenericKeyContents", "name", "null");
    }

    // The configuration is built first so that isVolatile and the configuration getters are usable
    // for the rest of the constructor.
    config = new GenericKeyConfiguration (name, parentName, keyType, hsmType, isVolatile, configExtendedData);
    
    // For a non-volatile key this is an existence check. If retrieve finds a row,
    // XKeyAlreadyExists is thrown inside the try block and the catch passes it on. Only
    // XKeyUnknown, meaning no row exists, lets construction continue. Volatile keys skip the
    // database entirely.
    if (!isVolatile ())
    {
      try
      {
        retrieve (name);
        throw new XKeyAlreadyExists (name);
      }
      catch (XCrypto e)
      {
        // Only XKeyUnknown (the expected case) lets construction carry on. Any other XCrypto from
        // retrieve is passed on, including XKeyAlreadyExists and XCryptoDatabaseFailure.
        if (!(e instanceof XKeyUnknown))
        {
          throw e;
        }
        // carry on
      }
    }
    
    // Stores the given reference as is; copy makes its own string round-trip copies before calling
    // this constructor.
    setExtendedData (extendedData);
    
    // extendedVal has to exist before setValueUnderParent puts into it. Because the existence
    // check only continues when no row was found, this is always a fresh message here.
    this.extendedVal = new HashtableMessage ();
    
    setValueUnderKsk (valueUnderKsk);
    setValueUnderParent (valueUnderParent);
  }
  
  
  /** Clears the key values
   */
  protected void clear ()
  {
    // Only the in-memory values are cleared; nothing is written to the database.
    setValueUnderKsk (null);
    setValueUnderParent (null);
  }


  /**
   * Clears the in-memory value under the KSK even for a volatile key, then calls
   * crypto_generic_key_delete with the key name only for non-volatile keys.
   */
  protected void delete ()
      throws XCryptoDatabaseFailure
  {
    setValueUnderKsk (null);

    if (!isVolatile())
    {
      Connection cn = null;
      CallableStatement stmt = null;
      // rMgr decides how many passes run. On SQLException, handleException either allows another
      // pass or throws. In that case the original exception e is wrapped in
      // XCryptoDatabaseFailure.
      JdbcQueryRetryManager rMgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());
      while (rMgr.shouldAttemptProcessing ())
      {
        try
        {
          try
          {
            cn = JdbcManager.getDefaultConnection ();
            stmt = cn.prepareCall ("{call crypto_generic_key_delete(?)}");
            stmt.setString (1, getName());
            stmt.execute ();
            JdbcManager.commit (cn, stmt);
          }
          finally
          {
            // Runs on every pass, whether it succeeds or fails, so each retry starts with a new
            // connection and statement.
            JdbcManager.cleanup (cn, stmt);
          }
        }
        catch (SQLException e)
        {
          try
          {
            rMgr.handleException (e);
          }
          catch (SQLException e1)
          {
            throw new XCryptoDatabaseFailure (e, "Delete key configurationg for the key named: " + getName());
          }
        }
      }
    }
  }


  /** Inserts the key contents
   */
  protected void insert ()
      throws XCryptoDatabaseFailure
  {
    if (!isVolatile())
    {
      Connection cn = null;
      CallableStatement stmt = null;
      JdbcQueryRetryManager rMgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());
      while (rMgr.shouldAttemptProcessing ())
      {
        try
        {
          try
          {
            int i = 1;
            cn = JdbcManager.getDefaultConnection ();
            // The parameter order is name, parent name, type value, HSM type value, configuration
            // extended data, value under the KSK, extendedVal, and contents extended data. update
            // binds the same order, and retrieve reads the columns in that order.
            stmt = cn.prepareCall ("{call crypto_generic_key_save(?,?,?,?,?,?,?,?)}");
            stmt.setString (i++, getName());
            stmt.setString (i++, getParentName());
            stmt.setString (i++, getType().value);
            stmt.setString (i++, getHsmType().value);
            // A null or empty configuration message is bound as SQL null.
            stmt.setString (i++, mapExtendedDataToDb (getConfigExtendedData ()));
            stmt.setString (i++, mapKeyToDb (getValueUnderKsk()));
            stmt.setString (i++, mapExtendedDataToDb (extendedVal));
            stmt.setString (i++, mapExtendedDataToDb (this.getExtendedData ()));
            stmt.execute ();
            JdbcManager.commit (cn, stmt);
          }
          finally
          {
            JdbcManager.cleanup (cn, stmt);
          }
        }
        catch (SQLException e)
        {
          try
          {
            rMgr.handleException (e);
          }
          catch (SQLException e1)
          {
            throw new XCryptoDatabaseFailure (e, "Insert key configurationg for the key named:" + getName());
          }
        }
      }
    }
  }


  /** Retrieves the key contents with the given name
   */
  protected void retrieve (String name)
      throws XCryptoDatabaseFailure, 
             XInvalidConfigData,
             XKeyUnknown
  {
    // For a volatile key this method is a no-op and every field keeps its current value.
    if (!isVolatile ())
    {
      JdbcQueryRetryManager rMgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;
      while (rMgr.shouldAttemptProcessing ())
      {
        try
        {
          try
          {
            cn = JdbcManager.getDefaultConnection ();
            stmt = cn.prepareCall ("{call crypto_generic_key_get(?)}");
            stmt.setString (1, name);
            // execute returns false when the first result is not a result set. That is treated as
            // a software failure rather than a database error.
            if (!stmt.execute ())
            {
              throw new XSoftwareFailure ("No result set to returned.");
            }
            rs = stmt.getResultSet ();
            if (!rs.next ())
            {
              // This is the exception the new-key constructor relies on to know the name is free.
              throw new XKeyUnknown (name, "Generic");  
            }
            try
            {
            
              int i = 1;
              @SuppressWarnings ("unused")
              String dbName = rs.getString (i++);
              String dbParentName = rs.getString (i++);
              String dbKeyType = rs.getString (i++);
              String dbHsmType = rs.getString (i++);
              String dbConfigExtendedData = rs.getString (i++);
              String dbValueUnderKsk = rs.getString (i++);
              String dbExtendedVal = rs.getString (i++);
              String dbContentExtendedData = rs.getString (i++);
              
              // set parent, type, hsmType amd config extended data
              config.setParentName (dbParentName);
              // An unrecognised type string becomes GenericKeyType.INVALID instead of raising an
              // error.
              getGenericKeyConfig ().setType (GenericKeyType.getFromValue (dbKeyType));
              config.setHsmType (HsmType.getFromValue (dbHsmType));
              // A null column gives an empty message, so configuration extended data is never null
              // after a retrieve.
              config.setExtendedData (mapExtendedDataFromDb (dbConfigExtendedData));
        
              // Update key contents with retrieve data
              setValueUnderKsk (mapKeyFromDb (dbValueUnderKsk));
              // extendedVal is replaced as a whole. A null column leaves it empty, and
              // getValueUnderParent then returns whatever get gives for a missing field.
              extendedVal = mapExtendedDataFromDb (dbExtendedVal);
              
              this.setExtendedData (mapExtendedDataFromDb (dbContentExtendedData));
            }
            catch (XInvalidParameter e)
            {
              // An XInvalidParameter raised while mapping the row, for example a malformed message
              // string rejected by mapExtendedDataFromDb, is reported as XInvalidConfigData for
              // this key.
              throw new XInvalidConfigData (getName(), null, null);
            }
            JdbcManager.commit (cn, stmt, rs);
          }
          finally
          {
            JdbcManager.cleanup (cn, stmt, rs);
          }
        }
        catch (SQLException e)
        {
          try
          {
            rMgr.handleException (e);
          }
          catch (SQLException e1)
          {
            throw new XCryptoDatabaseFailure (e, "Retrieve key contents for the key named:" + getName());
          }
        }
      }
    }
  }


  /** Updates the key contents
   */
  protected void update (boolean shouldMigrate)
      throws XCryptoDatabaseFailure
  {
    if (!isVolatile())
    {
      Connection cn = null;
      CallableStatement stmt = null;
      JdbcQueryRetryManager rMgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());
      while (rMgr.shouldAttemptProcessing ())
      {
        try
        {
          try
          {
            cn = JdbcManager.getDefaultConnection ();
            HashtableMessage configExtData = getConfigExtendedData();
            // Missing messages are replaced with empty ones so that the put or remove below has a
            // target. Empty messages still reach the database as null through mapExtendedDataToDb.
            if (configExtData == null)
            {
              setConfigExtendedData (new HashtableMessage ());
            }
            if (this.getExtendedData () == null)
            {
              this.setExtendedData (new HashtableMessage ());    
            }
            
            // Example: update(false) stores MIGRATE="false" in the contents extended data, while
            // update(true) deletes the field, so a later getExtendedDataField(MIGRATE.value)
            // returns null. The in-memory message is changed before the save, so it stays changed
            // even if the save fails.
            if (shouldMigrate)
            {
              this.getExtendedData ().remove (ExtendedDataField.MIGRATE.value);
            }
            else
            {
              this.getExtendedData ().put (ExtendedDataField.MIGRATE.value, String.valueOf (false));
            }
            

            int i = 1;
            // Uses the same save procedure and parameter order as insert.
            stmt = cn.prepareCall ("{call crypto_generic_key_save(?,?,?,?,?,?,?,?)}");
            stmt.setString (i++, getName());
            stmt.setString (i++, getParentName());
            stmt.setString (i++, getType().value);
            stmt.setString (i++, getHsmType().value);
            stmt.setString (i++, mapExtendedDataToDb (getConfigExtendedData ()));
            stmt.setString (i++, mapKeyToDb (getValueUnderKsk()));
            stmt.setString (i++, mapExtendedDataToDb (extendedVal));
            stmt.setString (i++, mapExtendedDataToDb (this.getExtendedData ()));
            stmt.execute ();
            JdbcManager.commit (cn, stmt);
          }
          finally
          {
            JdbcManager.cleanup (cn, stmt);
          }
        }
        catch (SQLException e)
        {
          try
          {
            rMgr.handleException (e);
          }
          catch (SQLException e1)
          {
            throw new XCryptoDatabaseFailure (e, "Update key configurationg for the key named:" + getName());
          }
        }
      }
    }
  }


  /** Creates the contents of the parent key
   */
  protected AKeyContents createParentContents (String keyName)
      throws XCrypto
  {
    // The parent of a generic key is always built as DES key contents.
    return new DesKeyContents (keyName);
  }

  
  /** copy
   */
  public AKeyContents copy (String copy_name)
      throws XCrypto
  {
    // Each message is copied through a toMsgString/fromMsgString round trip, so the copy shares no
    // message object with this instance.
    HashtableMessage extendedData = this.getExtendedData ();
    HashtableMessage copyExtendedData = null;
    if (extendedData != null)
    {
      copyExtendedData = new HashtableMessage ();
      copyExtendedData.fromMsgString (extendedData.toMsgString());
    }
    
    HashtableMessage configExtendedData = this.getConfigExtendedData ();
    HashtableMessage copyConfigExtendedData = null;
    if (configExtendedData != null)
    {
      copyConfigExtendedData = new HashtableMessage ();
      copyConfigExtendedData.fromMsgString (configExtendedData.toMsgString());
    }

    // Goes through the checking constructor, so for a non-volatile key copy_name must not already
    // exist or XKeyAlreadyExists is thrown. The copy is not written to the database until insert
    // is called on it.
    return new GenericKeyContents (copy_name, this.getParentName(), this.getType(), this.getValueUnderKsk(),
                                   this.getValueUnderParent(), this.getHsmType(), this.isVolatile(),
                                   copyExtendedData, copyConfigExtendedData);
  }
  
  
  /** Returns the extended data
   * @return the extended data
   */
  public HashtableMessage getExtendedData ()
  {
    return extendedData;
  }
  
  
  /** Gets the value of an extended data field 
   * 
   * @param fieldName field name
   * 
   * @return field value, or null, if the field is not set
   */
  public String getExtendedDataField (String fieldName)
  {
    // Returns null both when the message is missing and when the field is unset.
    HashtableMessage extendedData = this.getExtendedData ();
    if (extendedData != null)
    {
      return extendedData.get (fieldName); 
    }
    return null;
  }
  
  
  /** Returns the extended data in the configuration
   * @return the extended data in the configuration
   */
  public HashtableMessage getConfigExtendedData ()
  {
    return config.getExtendedData ();
  }
  
  
  /** Gets the value of a configuration extended data field.
   * 
   * @param field field name
   * @return the value of the field or null, if the field is not set
   */
  public String getConfigExtendedDataField (String field)
  {
    HashtableMessage configExtendedData = config.getExtendedData ();
    if (configExtendedData == null)
    {
      return null;
    }
  
    return configExtendedData.get (field);
  }
  
  
  /** Returns the key type
   * @return the key type
   */
  public GenericKeyType getType ()
  {
    // The type lives in the configuration, not in these contents.
    return getGenericKeyConfig ().getType ();
  }
  
  
  /** Returns the type name as a string
   */
  public String getTypeDescription ()
  {
    return getGenericKeyConfig ().getType ().value;
  }
  
  
  /** Returns the value under the parent key
   */
  public String getValueUnderParent ()
  {
    // Looks the value up in extendedVal.
    String valueUnderParent = extendedVal.get (ExtendedValueField.VALUE_UNDER_PARENT.value);
    return valueUnderParent;
  }
  
  
  /** isEmpty 
   */
  public boolean isEmpty ()
  {
    // Only the value under the KSK counts, so a key that has a value under the parent but no KSK
    // value is still reported as empty.
    if (getValueUnderKsk() == null)
    {
      return true;
    } 
    return false;
  }
  
  
  /** Returns the parent key contents as DES key contents
   */
  public DesKeyContents getParentDesKeyContents ()
      throws XCrypto
  {
    // Throws ClassCastException if the parent contents are not DesKeyContents.
    return (DesKeyContents) this.getParentKeyContents ();
  }

  
  /** Sets the extended data
   * @param extendedData the extendedData to set
   */
  public void setExtendedData (HashtableMessage extendedData)
  {
    // Stores the reference itself, so later changes to the caller's message are seen here.
    this.extendedData = extendedData;
  }
  
  
  /** Sets the value of an extended data field.
   * 
   * @param fieldName field name
   * @param value field value
   */
  public void setExtendedDataField (String fieldName, String value)
  {
    // Creates the message on first use, so this works even when no extended data has been set yet.
    if (getExtendedData () == null)
    {
      setExtendedData (new HashtableMessage ());
    }
    getExtendedData ().put (fieldName, value);
  }
  
  
  /** Sets the extended data in the configuration
   * @param extendedData the extendedData to set
   */
  public void setConfigExtendedData (HashtableMessage extendedData)
  {
    config.setExtendedData (extendedData);
  }
  
  
  /** Sets a configuration extended data field.
   * 
   * @param fieldName field name
   * @param value field value
   */
  public void setConfigExtendedDataField (String fieldName, String value)
  {
    // Same lazy creation as setExtendedDataField, but applied to the configuration message.
    if (config.getExtendedData () == null)
    {
      config.setExtendedData (new HashtableMessage ());
    }
    config.getExtendedData ().put (fieldName, value);
  }

  
  /** Sets the value under the parent key
   */
  public void setValueUnderParent (String valueUnderParent)
  {
    // Writes into extendedVal, which insert and update persist as the seventh procedure parameter.
    extendedVal.put (ExtendedValueField.VALUE_UNDER_PARENT.value, valueUnderParent);
  }
  
  
  private GenericKeyConfiguration getGenericKeyConfig ()
  {
    // The cast relies on config holding a GenericKeyConfiguration, which both constructors assign.
    return (GenericKeyConfiguration) this.config;
  }
  
  
  /** Parses extended data read from the database; null gives empty extended data.
   */
  static HashtableMessage mapExtendedDataFromDb (String extendedDataStr)
  {
    if (extendedDataStr == null)
    {
      // Null maps to an empty message, never to null.
      return new HashtableMessage ();
    }
  
    HashtableMessage extendedData = new HashtableMessage ();      
    try
    {
      extendedData.fromMsgString (extendedDataStr);
    }
    catch (XHashtableMessageDataInconsistent e)
    {
      // The raw string is included in the exception. retrieve turns this into XInvalidConfigData.
      throw new XInvalidParameter ("mapExtendedDataFromDb", "extendedData", extendedDataStr);
    }
      
    return extendedData;
  }
  
  
  /** Formats extended data for the database; missing or empty extended data is stored as null.
   */
  static String mapExtendedDataToDb (HashtableMessage extendedData)
  {
    // Example: an empty message is saved as a null column and read back through
    // mapExtendedDataFromDb as an empty message, so empty round-trips to empty.
    if (extendedData == null || extendedData.isEmpty ())
    {
      return null;
    }
    
    try
    {
      return extendedData.toMsgString ();
    }
    catch (XSoftwareFailure e)
    {
      // The message contents are not put into the exception text.
      throw new XInvalidParameter ("mapExtendedDataToDb", "extendedData", "<malformed extended data>");
    }
  }
  
  
  static String mapKeyFromDb (String dbKey)
  {
    // Any value that isNullField flags becomes null, so isEmpty reports such a key as empty.
    return isNullField (dbKey) ? null : dbKey;
  }

  
  
  /**
   * Contents extended data. It holds the MIGRATE flag and is persisted as the eighth procedure
   * parameter.
   */
  private HashtableMessage extendedData;
  /**
   * Holds the value under the parent key. It is persisted as the seventh procedure parameter.
   */
  private HashtableMessage extendedVal;
}
