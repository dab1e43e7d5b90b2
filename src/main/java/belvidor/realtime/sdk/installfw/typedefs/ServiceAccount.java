package belvidor.realtime.sdk.installfw.typedefs;

import java.net.InetAddress;
import java.net.UnknownHostException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.util.win32.Win32AccountNotFound;

/**
    Represents a &lt;serviceaccount&gt; element in the Ant build script.
    {@footer}
*/

public class ServiceAccount extends ADataType
{
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Property Methods
     //--------------------------------------------------------------------------------------------------------------------------------------

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getDomain/setDomain()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String domain = null;

          /**
               Retrieves the domain belonging to the account that will
               be used to run the service. If this is not provided, then
               the default domain of the platform strategy is used.
               @return The domain name.
          */
     public String getDomain()
     {
          // A reference takes the whole domain result, including the default, from the referenced
          // account.
          if( isReference() )
               return getReferenceObject().getDomain();

          // The default is used only when expansion gives null. An empty domain is kept as it is.
          String domain = replaceProperties( this.domain );
          // A new strategy object is created for each call; it holds no state.
          if( domain == null )
               domain = getServiceAccountStrategy().getDefaultDomain();           
          return domain;
     }

          /**
               Sets the domain belonging to the account that will
               be used to run the service. If this is not provided, then
               the default domain of the platform strategy is used.
               @param domain The domain name.
          */
     public void setDomain( String domain )   { this.domain = domain; }
          
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getGrantServiceLogon/setGrantServiceLogon()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute] Boolean.
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String grant_service_logon = "true";

          /**
               Retrieves a flag indicating whether the Installer program
               should attempt to grant the "Logon As Service" permission
               to the specified user account.
              
               @return <tt>true</tt> if the Installer program should grant
                       the account the &quot;Logon As Service&quot; permission,
                       <tt>false</tt> otherwise. The default is true.
          */
     public String getGrantServiceLogon()
     {
          // This flag is returned without property expansion, unlike the other attributes.
          if( isReference() )
               return getReferenceObject().getGrantServiceLogon();
          return grant_service_logon;
     }    

          /**
               Sets a flag indicating whether the Installer program should
               attempt to grant the "Logon As Service" permission to the
               specified user account.
              
               @param grant_service A boolean value that indicates whether
                                    the Installer should attempt to grant
                                    the account "Logon As Service" privileges.
                                    
          */
     public void setGrantServiceLogon( String grant_service )   { this.grant_service_logon = grant_service; }
     /**
      * The enumerated form keeps only its text value, "true" or "false".
      */
     public void setGrantServiceLogon( GrantServiceLogonAttribute grant_service )   { this.grant_service_logon = grant_service.getValue(); }

     /**
          Retrieves a flag that indicates whether the user account
          that will be used to run the service has been granted
          the Logon As Service permission. If it has, then it is 
          important to set a flag to indicate it this way so that
          no attempts are wasted in trying to grant permissions 
          more than once to the same account.<br>
          <br> The Installer program will automatically set this
          flag to <tt>true</tt> if the permissions were successfully
          granted.
          <br>
          @return <tt>true</tt> if the Logon As Service has been
                  granted to the user account, <tt>false</tt>
                  otherwise.
     */
     public boolean isServiceLogonGranted()
     {
          if( isReference() )
               return getReferenceObject().isServiceLogonGranted();
          // This flag is kept in memory only and is not read from the script.
          return service_logon_granted;
     }
     
     private boolean service_logon_granted = false;

          /**
               Sets a flag that indicates whether the user account that
               will be used to run the service has been granted the
               Logon As Service permission.
               @param logon_granted A flag that indicates the status of
                                    the Logon As Service permission.
          */
     public void setServiceLogonGranted( boolean logon_granted )
     {
          this.service_logon_granted = logon_granted;
     }

          /**
               Returns a boolean value that determines if the Logon As
               Service permissions should be granted to the account.
               @return <tt>true</tt> if permissions should be granted,
                       <tt>false</tt> otherwise.
          */
     public boolean shouldGrantServiceLogon()
     {
          // Any text other than "true", in any letter case, means no grant. A null flag throws
          // NullPointerException.
          return getGrantServiceLogon().equalsIgnoreCase( "true" );
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getPassword/setPassword()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String password = null;

          /**
               Retrieves the password belonging to the account that will
               be used to run the service.
               @return The password for the user account.
          */
     public String getPassword()
     {
          if( isReference() )
               return getReferenceObject().getPassword();
          // The password has no default; it stays null when not set.
          return replaceProperties( password );
     }

          /**
               Sets the password belonging to the account that will
               be used to run the service.
               @param password The password for the user account.
          */
     public void setPassword( String password )   { this.password = password; }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getUsername/setUsername()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String username = null;

          /**
               Retrieves the name of the account that will
               be used to run the service. If this is not provided, 
               then the default user name of the platform strategy is used.
               @return The account name.
          */
     public String getUsername()
     {
          if( isReference() )
               return getReferenceObject().getUsername();

          // When no username is set, the platform default is used: "root" on Unix and "" on
          // Windows.
          String username = replaceProperties( this.username );
          if( username == null )
               username = getServiceAccountStrategy().getDefaultUsername();
          return username;
     }

          /**
               Sets the name of the account that will be used to run
               the service. If this is not provided, then the default
               user name of the platform strategy is used.
               @param username The account name.
          */
     public void setUsername( String username )  { this.username = username; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     public AServiceAccountStrategy getServiceAccountStrategy()
     {
          //--- WINDOWS ------------------------------------------------------------------------------------------------------------------------
          
          if( PlatformHelper.getInstance().isFamily( "windows" ) )
          {
               // The platform is checked on each call, so the strategy always matches the platform
               // at the time of the call.
               return new WindowsServiceAccountStrategy();
          }
          
          //--- UNIX ---------------------------------------------------------------------------------------------------------------------------          
       
          else
          {
               return new UnixServiceAccountStrategy();
          }
     }
          
     protected ServiceAccount getReferenceObject()
     {
          return (ServiceAccount) getCheckedReferenceObject( ServiceAccount.class, "serviceaccount" );
     }     

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Sub Classes - The following allow OS-specific operations to be isolated.
     //--------------------------------------------------------------------------------------------------------------------------------------

     public abstract class AServiceAccountStrategy
     {
          public abstract void grantRunAsServicePrivilege() throws InstallException;
          public abstract void testLogonDetails() throws InstallException;
          public abstract boolean canRunAsService() throws InstallException;
          public abstract String getDefaultUsername();

               /**
                    Retrieves the default domain name to use.
                    If the hostname could not be determined, then "localhost" 
                    is returned to the caller.
                    
                    @return The default domain name or "localhost".
               */
          public String getDefaultDomain()
          {
               try
               {
                    // The local host name, upper-cased, is used as the domain, for example
                    // "build01" gives "BUILD01".
                    return InetAddress.getLocalHost().getHostName().toUpperCase();
               }
               catch( UnknownHostException e )
               {
                    // The lookup failure is not passed on; "localhost" is used instead.
                    return "localhost";
               }
          }
     }
          
     public class WindowsServiceAccountStrategy extends AServiceAccountStrategy
     {
          
               //--------------------------------------------------------------------------------------------------------------------------------------
               /**
                    This method will grant a RunAs permission to the user that starts the
                    service.<br>
                    <br> The following privileges will be granted:
                    <ul>
                    <li> Logon as service
                    </ul>
                    
                    @exception InstallException If the permissions could not be granted. The
                                                exception will include appropriate codes for the 
                                                nature of the exception.
               */
               //--------------------------------------------------------------------------------------------------------------------------------------

          public void grantRunAsServicePrivilege() throws InstallException
          {
               // The grant is attempted only once per account; once the flag is set, later calls
               // do nothing.
               if( isServiceLogonGranted() == false )
               {
                         try
                          {
                              ServiceHelper.getInstance().grantServiceLogonPrivilege( getAccountName() );
                          }
                          catch( Win32AccountNotFound e )
                          {
                              // Code 2 marks an unknown account so callers can tell it apart from
                              // other failures, which use code 1.
                              throw new InstallException( "Unable to find the account \"" + getAccountName() + "\".", 2, e );
                          }
                         catch( Exception e )
                         {
                              throw new InstallException( "Unable to grant Logon As Service permission to account \"" + getAccountName() + "\".", 1, e );
                         }

                         // The flag is set only after the grant succeeds; a failure leaves it
                         // false so a later call tries again.
                         ServiceAccount.this.service_logon_granted = true;
                    }                    
          }

               //--------------------------------------------------------------------------------------------------------------------------------------
               /**
                    Tests the user account and password for validity.
                    @exception InstallException If the logon fails.
               */
               //--------------------------------------------------------------------------------------------------------------------------------------
          
          public void testLogonDetails()
          {
               try
               {
                    // The three parts are passed as they come from the getters, with defaults
                    // already applied. The combined account name is used only in the message.
                    ServiceHelper.getInstance().testLogonAsService( ServiceAccount.this.getUsername(), ServiceAccount.this.getDomain(), ServiceAccount.this.getPassword() );
               }
               catch( Exception e )
               {
                    throw new InstallException( "Unable to log on using the account \"" + getAccountName() + "\". Please verify that the password is correct.", 1, e );
               }
          }         
          
               //--------------------------------------------------------------------------------------------------------------------------------------
               /**
                    Retrieves an indicator of whether or not Logon As Service permissions
                    has been granted on the user account. The result is also stored as
                    the service logon granted flag of the account.
                    @return <tt>true</tt> if the Logon As Service permission has been granted to
                            the user account, <tt>false</tt> otherwise.
                    @exception InstallException If the account could not be found or an error occurs.
               */
               //--------------------------------------------------------------------------------------------------------------------------------------

          public boolean canRunAsService() throws InstallException
          {
               try
               {
                    boolean has_privilege = ServiceHelper.getInstance().hasServiceLogonPrivilege( getAccountName() );
                    // The result is also kept in the flag, so grantRunAsServicePrivilege skips the
                    // grant when the privilege is already there.
                    ServiceAccount.this.setServiceLogonGranted( has_privilege );
                    return has_privilege;
               }
               catch( Win32AccountNotFound e )
               {
                    throw new InstallException( "Unable to find the account \"" + getAccountName() + "\".", 2, e );
               }
               catch( Exception e )
               {
                    throw new InstallException( "Unable to determine permissions on account \"" + getAccountName() + "\".", 1, e );
               }
          }
               

          public String getDefaultUsername()
          {
               // The Windows default username is empty, so an account with no username becomes
               // "DOMAIN\\".
               return "";
          }          

               /**
                    Uses the default domain of the base strategy, falling back
                    to "." if none is available.
                    @return The default domain name.
               */
          public String getDefaultDomain()
          {
               String default_domain = super.getDefaultDomain();
               // The base version never returns null, so "." is reached only if an override
               // returns null.
               if( default_domain != null )
               {
                    return default_domain;
               }
               return ".";
          }

          protected String getAccountName()
          {
               String  domain   = ServiceAccount.this.getDomain();
               String  username = ServiceAccount.this.getUsername();
               
               // getUsername and getDomain already apply the defaults, so these null checks apply
               // only if a default itself is null.
               if( username == null )
                    username = getDefaultUsername();
               
               if( domain == null )
                    domain = getDefaultDomain();
                    
               String account_name = username;
               // For example, domain "HOST1" and username "svc" give "HOST1\\svc".
               if( domain != null )
                    account_name = domain + "\\" + username;
                  
               return account_name;
          }
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     // Unix Strategy
     //--------------------------------------------------------------------------------------------------------------------------------------
          
     public class UnixServiceAccountStrategy extends AServiceAccountStrategy
     {
          //--------------------------------------------------------------------------------------------------------------------------------------
          /*
               Logon rights and permissions are not handled here. The default
               account is "root", and every account is accepted as able to run
               as a service.
          */
          //--------------------------------------------------------------------------------------------------------------------------------------

          public void grantRunAsServicePrivilege()
          { }

          /**
           * Every logon is accepted without a check, and the flag is never changed.
           */
          public void testLogonDetails()
          { }

          public boolean canRunAsService()
          {
               return true;
          }

          public String getDefaultUsername()
          {
               return "root";
          }
     }     

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  GrantServiceLogonAttribute
     //--------------------------------------------------------------------------------------------------------------------------------------

     public static class GrantServiceLogonAttribute extends AEnumeratedAttribute
     {
          public static final String TRUE       = "true";
          public static final String FALSE      = "false";
   
          public String[] getValues()
          {
               return new String[ ] { TRUE, FALSE };
          }
     }
}
