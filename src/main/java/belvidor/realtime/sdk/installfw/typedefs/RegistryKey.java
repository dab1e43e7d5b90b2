package belvidor.realtime.sdk.installfw.typedefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.naming.RefAddr;
import javax.naming.StringRefAddr;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Internal;

/**
    Represents the XML element of &lt;registrykey&gt;
    {@footer}
*/
public class RegistryKey extends ADataType
{
          /**
               Adds properties that represent the key's values to the reference.
               @return The reference representation of this object.
          */
     public javax.naming.Reference getReference()
     {
          // The base reference is built first so the value properties are appended after the
          // object's own addresses; setCustomRefAddrs later reads them back in this same order.
          javax.naming.Reference ref = super.getReference();

          //--- Add all the values as properties....

          for( int i=0; i < values.size(); i++ )
          {
               // Each value is flattened into its own reference, and its addresses are then copied
               // under an indexed name, so several values can share one flat list of addresses.
               javax.naming.Reference sub_ref = ((Value) values.get(i)).getReference();
               
               //--- Copy each of the addresses and prefix their name with the value number
               
               for( Enumeration sub_ref_addrs = sub_ref.getAll(); sub_ref_addrs.hasMoreElements(); )
               {
                    // The cast assumes every address of a value's reference is a StringRefAddr;
                    // any other kind of address throws ClassCastException here.
                    StringRefAddr sub_ref_addr = (StringRefAddr) sub_ref_addrs.nextElement();                    
                    // For example, address "Name" of the third value becomes "values[2].Name";
                    // setCustomRefAddrs parses the number between the brackets back out of it.
                    String item_name = "values[" + i + "]." + sub_ref_addr.getType();
                    // Content is stored through toString(), so each copied property keeps only its
                    // text form.
                    ref.add( new StringRefAddr( item_name, sub_ref_addr.getContent().toString() ) );
               }
          }               
          return ref;
     }     

          /**
               Attempt to set the custom references of the DataType (i.e. the name of
               the XML attributes/elements that are nested within the reference).
               @param ref_addrs An enumeration to all the reference addresses which might 
                                correspond to custom references.
          */
     public void setCustomRefAddrs( Enumeration<RefAddr> ref_addrs )
     {
          // Index of the value currently being filled. It starts at 0, so the first value needs no
          // flush before its properties are set.
          int i=0;
          // Counts the indexed "values" addresses seen. A count of zero means no value was
          // present, and the final add is then skipped so no empty Value is appended.
          int num_values = 0;
          // One Value is built at a time, and it is added to the list only when the index changes
          // or the loop ends.
          Value value = new Value();
          
          while( ref_addrs.hasMoreElements() )
          {
               RefAddr ref_addr = ref_addrs.nextElement();
               String address = ref_addr.getType();
               String parameter = ref_addr.getContent().toString();
               
               // Addresses that do not start with "values" belong to other properties and are
               // ignored here.
               if( address.startsWith("values") == false )
                    continue;                    // not a value property

               // indexOf returns -1 when there is no '[', so index_start becomes 0 and the address
               // is skipped.
               int index_start = address.indexOf( '[' ) + 1;                    
               int index_end   = address.indexOf( ']' );
               if( index_start == 0 )
                    continue;

               // This is counted before the index is parsed, so an address with a bad number still
               // makes the last value be added.
               num_values++;                              
               int new_i = 0;
               try {
                 // For example, "values[2].Data" gives the substring "2" between the brackets.
                 new_i = Integer.parseInt( address.substring(index_start, index_end) );
               } catch( NumberFormatException e ) {
                 // An index that is not a number skips only this address and not the whole
                 // reference.
                 continue;
               }
 
               //--- If it is a new value referenced by an increment of index then add the current value onto the cache and 
               //    start a new value.

               if( new_i != i )
               {
                    // Values are split only by a change in index, so the addresses must arrive
                    // grouped by index. If an index reappears after another one, it starts a
                    // further Value instead of merging into the earlier one.
                    i = new_i;
                    values.add( value );
                    value = new Value();
               }

               try
               {
                    // Execute a method called set<PropertyName>( String )

                    String field_name = address.substring( address.indexOf('.') + 1 );
                    // The text after the first '.' selects the setter by reflection, so
                    // "values[0].Data" calls setData(String). A name with no matching public
                    // String setter fails here.
                    Method method = Value.class.getMethod( "set" + field_name, new Class[] { String.class } );
                    method.invoke( value, new Object[] { parameter } );
               }
               catch( Exception e )
               {
                    // Any reflection failure, including an unknown property name, aborts the load
                    // with error code 1 and keeps the cause.
                    throw new InstallException( "Unable to set the internal properties of \"" + this.getClass().getName() + "\".", 1, e );
               }
          }
          if( num_values > 0 )
               values.add( value );     // add the last value - the loop adds a value only when the index changes (i.e. it never adds the last one).
     }
     
     //--- <value> (0..*) ---------------------------------------------------------------------------------------

     private List values = new ArrayList();
     /**
      * Values are appended in call order. Nothing checks for duplicates or null.
      */
     public void addValue( Value  value )  { values.add(value); }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Property Methods
     //--------------------------------------------------------------------------------------------------------------------------------------
          
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getKey/setKey()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String key = null;

          /**
               Retrieves the key.
               @return The key name.
          */
     public String getKey()
     {
          // A reference takes every property from the object it refers to and ignores its own
          // fields.
          if( isReference() )
               return getReferenceObject().getKey();
          // Property placeholders are expanded on every read, so the stored key stays in its raw
          // form.
          return replaceProperties( key );
     }

          /**
               Sets the key.
               @param name The name of the key.
          */
     public void setKey( String name )  { this.key = name; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getRoot/setRoot()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Attribute
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String root = null;

          /**
               Retrieves the root key.
               @return The base key name.
          */
     public String getRoot()
     {
          if( isReference() )
               return getReferenceObject().getRoot();
          // The root is returned as text here; RootKeyType.getRootKey turns it into a number.
          return replaceProperties( root );
     }

          /**
               Sets the root key.
               @param root The base key.                
          */
     public void setRoot( String root )  { this.root = root; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getValues/setValues()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Element] List of <value/> objects
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

          /**
               Retrieves the list of values.
               @return The list of values.
          */
     public @Internal List getValues()
     {
          // A reference returns the referenced object's list itself, so changes to that list
          // affect the referenced key.
          if( isReference() )
               return getReferenceObject().getValues();
          return values;
     }
    
          /**
               Sets the list of values.
               @param values The list of values.
          */
     public @Internal void setValues( List values )
     {
          // The contents are copied into the existing list rather than replacing the field, so a
          // list obtained earlier from getValues stays attached to this key.
          this.values.clear();
          this.values.addAll( values );
     }
     
     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     protected RegistryKey getReferenceObject()
     {
          // The referenced object is checked to be a RegistryKey, with "registrykey" as the
          // element name passed to the check.
          return (RegistryKey) getCheckedReferenceObject( RegistryKey.class, "registrykey" );
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  RootKeyType
     //--------------------------------------------------------------------------------------------------------------------------------------

     /**
          Contains constants representing the type of the base registry key.
     */
     public static class RootKeyType
     {
          private static final String HKEY_CLASSES_ROOT  = "HKEY_CLASSES_ROOT";
          private static final String HKEY_CURRENT_USER  = "HKEY_CURRENT_USER";
          private static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";
          private static final String HKEY_USERS         = "HKEY_USERS";
          private static final String HKCR = "HKCR";
          private static final String HKCU = "HKCU";
          private static final String HKLM = "HKLM";
          private static final String HKUR = "HKUR";
          
               /**
                    Retrieves a root key.
                    @param name A string representing the root key. The valid names are: <br>
                                <ul>
                                <li> <tt>HKEY_CLASSES_ROOT</tt>
                                <li> <tt>HKEY_CURRENT_USER</tt>
                                <li> <tt>HKEY_LOCAL_MACHINE</tt>
                                <li> <tt>HKEY_USERS</tt>
                                <li> <tt>HKCR</tt> - Short form of HKEY_CLASSES_ROOT
                                <li> <tt>HKCU</tt> - Short form of HKEY_CURRENT_USER
                                <li> <tt>HKLM</tt> - Short form of HKEY_LOCAL_MACHINE
                                <li> <tt>HKUR</tt> - Short form of HKEY_USERS
                                </ul>
                    @return The type of the root key as an int: 1 for HKEY_CLASSES_ROOT,
                            2 for HKEY_LOCAL_MACHINE, 3 for HKEY_CURRENT_USER and
                            4 for HKEY_USERS.
                    @exception InstallException If the name of the key starts with an invalid key.
               */
          public static int getRootKey( String name )
          {
               // Upper-casing makes the match case-insensitive, for example "hklm\\Software"
               // matches HKLM. A null name throws NullPointerException here.
               name = name.toUpperCase();
               // Matching is by prefix, so a full path that starts with a root name is accepted.
               // The numbers returned do not follow the order of the checks: CURRENT_USER gives 3
               // and LOCAL_MACHINE gives 2.
               if( name.startsWith(HKEY_CLASSES_ROOT) || name.startsWith(HKCR) )
                    return 1;

               if( name.startsWith(HKEY_CURRENT_USER) || name.startsWith(HKCU) )
                    return 3;

               if( name.startsWith(HKEY_LOCAL_MACHINE) || name.startsWith(HKLM) )
                    return 2;
                    
               // HKEY_USERS is tested last, and no earlier name is a prefix of it, so the order of
               // these tests does not change any result.
               if( name.startsWith(HKEY_USERS) || name.startsWith(HKUR) )
                    return 4;
               
               // The message shows the name in its upper-cased form, not as it was given.
               throw new InstallException( "Invalid base registry key name \""+ name + "\"", 1 );
          }
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Value
     //--------------------------------------------------------------------------------------------------------------------------------------

     public static class Value extends ADataType
     {     
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  NAME            : getData/setData()
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  TYPE            : [Attribute] (CDATA).
          //  OBLIGATION      : Optional
          //--------------------------------------------------------------------------------------------------------------------------------------

          private String data = null;

               /**
                    Retrieves the data to be set for the value name.
                    @return The data for the value.
               */
          public String getData()
          {
               if( isReference() )
                    return getReferenceObject().getData();
               return replaceProperties( data );
          }
          
               /**
                    Sets the data to be set for the value name.
                    @param value The value.
               */
          public void setData( String value )   { this.data = value; }     

          //--------------------------------------------------------------------------------------------------------------------------------------
          //  NAME            : getName/setName()
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  TYPE            : [Attribute]
          //  OBLIGATION      : Optional
          //--------------------------------------------------------------------------------------------------------------------------------------

          private String name = null;

               /**
                    Retrieves the name of the value.
                    @return The value name.
               */
          public String getName()
          {
               if( isReference() )
                    return getReferenceObject().getName();
               return replaceProperties( name );
          }

               /**
                    Sets the name of the value.
                    @param name The value name.
               */
          public void setName( String name )   { this.name = name; }      
          
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  NAME            : getOverwrite/setOverwrite()
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  TYPE            : [Attribute]
          //  OBLIGATION      : Optional
          //--------------------------------------------------------------------------------------------------------------------------------------

          private String overwrite = "false";

               /**
                    Retrieves an indicator of whether the value should be overwritten if it already exists.
                    @return <tt>true</tt> if the value should be overwritten, <tt>false</tt>
                            otherwise. The default is false.
               */
          public String getOverwrite()
          {
               if( isReference() )
                    return getReferenceObject().getOverwrite();
               return replaceProperties( overwrite );
          }
    
               /**
                    Sets an indicator of whether the value should be overwritten if it already exists.
                    @param overwrite <tt>true</tt> if the value should be overwritten, <tt>false</tt>
                                     otherwise.
               */
          public void setOverwrite( String overwrite )   { this.overwrite = overwrite; }
     
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  NAME            : get/setType()
          //--------------------------------------------------------------------------------------------------------------------------------------
          //  TYPE            : [Attribute] Enumeration.
          //  OBLIGATION      : Optional
          //--------------------------------------------------------------------------------------------------------------------------------------

          private String type = null;
          
               /**
                    Retrieves the type of the data value.
                    @return The type of the data stored.
               */
          public String getType()
          {
               if( isReference() )
                    return getReferenceObject().getType();
               return replaceProperties( type );
          }
     
               /**
                    Sets the type of the data value.
                    @param type The type as a string. The valid values are
                                defined by {@link DataTypeAttribute DataTypeAttribute}
               */
          public void setType( String type )  { this.type = type; }
               
               /**
                    Sets the type of the data value.
                    @param type The type as a DataTypeAttribute object.               
               */
          public void setType( DataTypeAttribute type )  { this.type = type.getValue(); } 
    
          //--------------------------------------------------------------------------------------------------------------------------------------     
          // Helper Objects
          //--------------------------------------------------------------------------------------------------------------------------------------
          
          protected Value getReferenceObject()
          {
               return (Value) getCheckedReferenceObject( Value.class, "value" );
          }

          //--------------------------------------------------------------------------------------------------------------------------------------
          //  DataTypeAttribute
          //--------------------------------------------------------------------------------------------------------------------------------------

          public static class DataTypeAttribute extends AEnumeratedAttribute
          {          
               public static final String REG_SZ        = "REG_SZ";
               public static final String REG_EXPAND_SZ = "REG_EXPAND_SZ";
               public static final String REG_BINARY    = "REG_BINARY";
               public static final String REG_DWORD     = "REG_DWORD";
               public static final String REG_MULTI_SZ  = "REG_MULTI_SZ";

               /**
                * A new array is built on each call, so changing it does not affect the allowed
                * values.
                */
               public String[] getValues()
               {
                    return new String[]
                    {
                         REG_SZ, REG_EXPAND_SZ, REG_BINARY, REG_DWORD, REG_MULTI_SZ
                    };
               }
          }
     }
}
