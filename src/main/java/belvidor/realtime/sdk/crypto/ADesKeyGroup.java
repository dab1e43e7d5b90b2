package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * This is the abstract base class for the DesKeyGroup classes.
 */
public abstract class ADesKeyGroup
{
   /**
    * name is set by init before the database lookup. key_type and domain stay null until retrieve
    * succeeds.
    */
   private String          name;
   private DesKeyType      key_type;
   private DesKeyDomain    domain;


   /**
    * Default constructor.
    */
   protected ADesKeyGroup()
   {
   }


   /**
    * Constructor.
    * @param  key_group_name      the Belvidor name of the DES key group.
    */
   protected ADesKeyGroup (String key_group_name)
      throws XCrypto
   {
      // A subclass using the default constructor must call init itself, or the group has no name,
      // type or domain.
      init (key_group_name);
   }


   /**
    * Initializes member variables common to all DesKeyGroup classes.
    * @param  key_group_name      the Belvidor name of the DES key group.
    */
   protected void init (String key_group_name)
      throws XCrypto
   {
      if (key_group_name == null)
      {
         // A null name is rejected before any database access.
         throw new XInvalidParameter ("init", "key_group_name", "null");
      }
      name = key_group_name;

      // The name is stored before retrieve, so even when retrieve fails getName() returns it.
      retrieve (key_group_name);
   }


   /**
    * Returns the name of this key group.
    * @return  The name of this key group.
    */
   public String getName()
   {
      return name;
   }


   /**
    * Returns the type of this key group.
    * @return  The type of this key group.
    */
   public DesKeyType getType()
   {
      return key_type;
   }


   /**
    * Returns the domain of this key group.
    * @return  The domain of this key group.
    */
   public DesKeyDomain getDomain()
   {
      return domain;
   }


   /**
    * Closes this key group.
    */
   public abstract void close();


   /**
    * Retrieves the key group's type and domain from the database.
    * @param group_name           the key group name.
    * @exception  XCrypto         accompanied by additional platform
    * specific exception.
    */
   protected void retrieve (String group_name)
      throws XCrypto
   {
      // Only SQLException is retried, up to the OLTP retry count. XCrypto failures escape the loop
      // at once.
      JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount());

      while (r_mgr.shouldAttemptProcessing())
      {
         try
         {
            Connection           cn = null;
            CallableStatement    stmt = null;
            ResultSet            rs = null;

            try
            {
               cn = JdbcManager.getDefaultConnection();

               stmt = cn.prepareCall ("{call crypto_dea1_group_get(?)}");

               stmt.setString (1, group_name);

               // A false return means no result set came back, which counts as a database failure
               // and is not retried.
               if (!stmt.execute())
               {
                  throw new XCryptoDatabaseFailure (null, "retrieving key group");
               }

               rs = stmt.getResultSet();

               /* The first row holds the key group's details. */
               if (!rs.next())
               {
                  // With no first row the group does not exist in the database. This is raised as
                  // XKeyUnknown and not retried.
                  throw new XKeyUnknown (group_name, "key group");
               }
        
               try
               {
                  int   i = 1;
  
                  /* group_name */
                  rs.getString (i++);
  
                  int   db_key_type = rs.getInt (i++);

                  int   db_key_subtype = rs.getInt (i++);

                  key_type = DesKeyContents.mapTypeFromDb (db_key_type);
                  // The domain mapping depends on both subtype and type, so both columns are
                  // needed.
                  domain = DesKeyContents.mapDomainFromDb (db_key_subtype, db_key_type);
               }
               catch (XInvalidParameter e)
               {
                  // An unmappable type or subtype becomes a config error for this group, with the
                  // mapping exception kept as the cause.
                  XInvalidConfigData   x = new XInvalidConfigData (group_name, null, null);
                  x.initCause (e);

                  throw x;
               }

               JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
               JdbcManager.cleanup(cn, stmt, rs);
            }
         }
         catch (SQLException e)
         {
               //an error occurred so the handle exception might just ask us to retry
            try
            {
               // handleException either permits another pass of the loop or rethrows. A rethrow is
               // wrapped as a crypto database failure.
               r_mgr.handleException(e);
            }
            catch (SQLException e2)
            {
               throw new XCryptoDatabaseFailure (e, "retrieving key group");
            }
         }
      }
   }


   /**
    * Returns a Hashtable containing the names of all keys with
    * indexes that belong to this key group. The indexes are used as
    * keys in the hashtable and the names are used as data.
    * @return  A Hashtable containing the names of all keys with
    *  indexes that belong to this key group.
    */
   protected Hashtable retrieveMemberKeyNames()
      throws XCrypto
   {
      JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount());
      // The table maps key index to key name. A repeated index keeps the last name read.
      Hashtable               key_names = new Hashtable();

      while (r_mgr.shouldAttemptProcessing())
      {
         try
         {
            Connection           cn = null;
            CallableStatement    stmt = null;
            ResultSet            rs = null;

            try
            {
               cn = JdbcManager.getDefaultConnection();

               stmt = cn.prepareCall ("{call crypto_dea1_key_group_get(?)}");

               stmt.setString (1, name);

               if (!stmt.execute())
               {
                  throw new XCryptoDatabaseFailure (null, "retrieving key group member keys");
               }

               rs = stmt.getResultSet();
               // No rows gives an empty table, not an error.
               while (rs.next())
               {
                  // Column 1 is the key name and column 2 its index, which is the reverse of how
                  // they are stored.
                  String key_name = rs.getString (1);
                  String key_index = rs.getString (2);
       
                  key_names.put (key_index, key_name);
               }

               JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
               JdbcManager.cleanup(cn, stmt, rs);
            }
          
         }
         catch (SQLException e)
         {
               //an error occurred so the handle exception might just ask us to retry
            try 
            {
               r_mgr.handleException(e);
            }
            catch (SQLException e2)
            {
                  throw new XCryptoDatabaseFailure (e, "retrieving key group member keys");
            }

            // Rows collected by a failed attempt are discarded so a retry does not mix in partial
            // results.
            key_names.clear();               
         }
      }

      return key_names;
   }


   /**
    * Validates the given keys belonging to this group. Ensures that: 
    * a) all keys are of the same length and b) all keys are of the 
    * group's type and domain.
    * @param  keys                a Enumeration containing one or more
    * DesKey instances for the keys to be validated.
    * @exception  XCrypto accompanied with a platform specific 
    * exception.
    */
   protected void validateKeys (Enumeration keys)
      throws XCrypto
   {
      String      operation = "validate key group members";
      DesKeyLength   curr = null;
      DesKeyLength   prev = null;
      DesKey         key = null;
  
      // An empty enumeration passes. The first key sets the length and every later key must match
      // it.
      while (keys.hasMoreElements())
      {
         key = (DesKey) keys.nextElement();
  
         // Only neighbouring keys are compared, which is enough because any mismatch is caught at
         // the first key that differs.
         prev = curr;
         curr = key.getKeyLength();               
  
            /* All keys of same length are required. */
         if ((prev != null) && (curr != prev))
         {
            throw new XKeyLengthError (key.getName(), curr, DesKeyLengthSet.getFromKeyLength (prev), operation);
         }
  
            /* All keys must be of same type/domain */
         if (key.getType() != key_type)
         {
            throw new XInvalidConfigData (
               key.getName(), 
               "key type", 
               key.getType().toString(), 
               key_type.toString(), 
               operation);
         }
  
         if (key.getDomain() != domain)
         {
            throw new XKeyDomainError (key.getName(), key.getDomain(), domain, operation);
         }
      }
   }


   /**
    * Handles any exceptions during an operation.
    * @param  exception           the exception that occurred during the
    * operation.
    * @param  operation           a textual description of the
    * operation.
    */
   protected void handleException (Exception exception, String operation)
      throws XCrypto
   {
         /* Fill in a missing name or operation on key config errors. */
      if (exception instanceof XKeyConfigError)
      {
         XKeyConfigError   e = (XKeyConfigError) exception;

         // The sentinel "<unknown>" and null are both treated as unset. Values already set are
         // left unchanged.
         if ((e.getName() == null) || (e.getName().equals ("<unknown>")))
         {
            e.setName (getName());
         }

         if ((e.getOperation() == null) || (e.getOperation().equals ("<unknown>")))
         {
            e.setOperation (operation);
         }

         // Every branch throws, so this method never returns normally.
         throw e;
      }
      else if (! (exception instanceof XCrypto))
      {
         DesKeyType   type = getType();
         // This guards against a group whose type was never loaded.
         String      type_str = (type == null) ? "UNKNOWN" : type.toString();

         throw new XCryptoOperationFailure (exception, getName(), type_str, operation);
      }
      else
      {
            /* If it is already a XCrypto, just throw it. */
         throw (XCrypto) exception;
      }
   }


   /**
    * Verifies that a parameter isn't null. Throws XInvalidParameter 
    * with details if it is null.
    * @param method_name       the name of the calling method.
    * @param parameter_name    the name of the parameter.
    * @param parameter         the parameter.
    * @exception  XInvalidParameter with details if it is null.
    */
   protected void verifyParameterNotNull (String method_name, String parameter_name, Object parameter)
   {
      if (parameter == null)
      {
         String    class_name = getClass().getName();
  
         // The class name is prefixed to the method name so the message identifies the concrete
         // subclass. For example, "init" becomes "com.x.MyGroup.init".
         method_name = class_name + "." + method_name;
         throw new XInvalidParameter (method_name, parameter_name, "null");
      }
   }
}
