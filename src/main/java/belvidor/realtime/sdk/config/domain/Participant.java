package belvidor.realtime.sdk.config.domain;

import java.sql.Date;

/**
 * A participant of the switch, as read from the database by 
 * {@link belvidor.realtime.sdk.config.ParticipantCfgManager}. The id, name and active flag are 
 * fixed at construction; the contact details are set afterwards and may be null.
 */
public class Participant
{
   private Integer   id;
   private String    name;
   private boolean   isActive;

   /**
    * Null until set; each setter stores its value as given, null included, with no check.
    */
   private String    address1       = null;
   private String    address2       = null;
   private String    city           = null;
   private String    regionCode     = null;
   private String    postalCode     = null;
   /**
    * An Integer rather than an int, so a participant without a country code keeps null instead of
    * 0.
    */
   private Integer   countryCode    = null;
   private String    contactPerson  = null;
   private String    phoneNumber1   = null;
   private String    phoneNumber2   = null;
   private String    faxNumber      = null;
   private String    email          = null;
   /**
    * java.sql.Date, as for an SQL DATE column; each of the three dates may stay null.
    */
   private Date      dateSigned     = null;
   private Date      dateCertified  = null;
   private Date      dateLive       = null;


   /**
    * Constructor.
    * 
    * @param id
    *           the participant id.
    * @param name
    *           the participant name.
    * @param isActive
    *           whether the participant is active.
    */
   public Participant (Integer id, String name, boolean isActive)
   {
      // Id and name are stored as given, with no check, so either may be null.
      this.id = id;
      this.name = name;
      this.isActive = isActive;
   }


   /**
    * Returns the name as given to the constructor, which may be null.
    */
   public String getName ()
   {
      return name;
   }


   public void setAddress1 (String address1)
   {
      this.address1 = address1;
   }


   public void setAddress2 (String address2)
   {
      this.address2 = address2;
   }


   public void setCity (String city)
   {
      this.city = city;
   }


   public void setRegionCode (String regionCode)
   {
      this.regionCode = regionCode;
   }


   public void setPostalCode (String postalCode)
   {
      this.postalCode = postalCode;
   }


   public void setCountryCode (Integer countryCode)
   {
      this.countryCode = countryCode;
   }


   public void setContactPerson (String contactPerson)
   {
      this.contactPerson = contactPerson;
   }


   public void setPhoneNumber1 (String phoneNumber1)
   {
      this.phoneNumber1 = phoneNumber1;
   }


   public void setPhoneNumber2 (String phoneNumber2)
   {
      this.phoneNumber2 = phoneNumber2;
   }


   public void setFaxNumber (String faxNumber)
   {
      this.faxNumber = faxNumber;
   }


   public void setEmail (String email)
   {
      this.email = email;
   }


   public void setDateSigned (Date dateSigned)
   {
      this.dateSigned = dateSigned;
   }


   public void setDateCertified (Date dateCertified)
   {
      this.dateCertified = dateCertified;
   }


   public void setDateLive (Date dateLive)
   {
      this.dateLive = dateLive;
   }
}
