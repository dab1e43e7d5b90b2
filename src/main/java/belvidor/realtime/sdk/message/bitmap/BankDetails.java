package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * 31-byte field: a 9-character bank id followed by a 22-character branch id.
 */
public class BankDetails
{
    //-------------------------------------------------------------------------
    // Internal constants
    //-------------------------------------------------------------------------
	protected static final int BANK_ID_SIZE = 9;
	protected static final int BRANCH_ID_SIZE = 22;
	protected static final int OBJECT_SIZE = BANK_ID_SIZE + BRANCH_ID_SIZE;

	private byte[] data = null;

    //-------------------------------------------------------------------------
    //				    Constructors
    //-------------------------------------------------------------------------
    public BankDetails ()
    {
        this.data  = new byte[OBJECT_SIZE];
        // Starts as all spaces so an empty object is still valid ans data.
        for (int i=0; i<OBJECT_SIZE; i++)
            this.data[i] = (byte)0x20; //fill all bytes with spaces
    } // BankDetails


    /**
     * @param buffer - the packed data from which the bank details are to be
     *			   taken.
	 * @exception XFieldUnableToConstruct if the input byte array was
	 *			  invalid.
     */
	BankDetails (byte[] buffer) throws XFieldUnableToConstruct
	{
		// If the specified byte array was invalid or not the given length, then
		// complain.
		if (buffer.length == OBJECT_SIZE && Validator.isValidAns(buffer, 0, OBJECT_SIZE))
		{
			this.data = buffer;
		}
		else //otherwise do not construct
		{
			throw new XFieldUnableToConstruct ("BankDetails(byte[])", buffer);
		} // else
	} // BankDetails


    /**
     * @param bank_details - the bank details in the format:
	 *			DDDDDDDDDBBBBBBBBBBBBBBBBBBBBBB
     */
    public BankDetails (String bank_details)
        throws XFieldUnableToConstruct
    {
		this.data = new byte[OBJECT_SIZE];

		// The string is checked before copying, so a rejected value leaves data all zero rather
		// than partly written.
		if (bank_details.length() != OBJECT_SIZE || !Validator.isValidAns(bank_details))
		{
			throw new XFieldUnableToConstruct ("BankDetails(String)", this.data);
		} // if
		else
		{
	        bank_details.getBytes (0, OBJECT_SIZE, this.data, 0);
		} // else
    } // BankDetails


	public BankDetails (String bank_id, String branch_id)
        throws XFieldUnableToConstruct
    {
        this.data  = new byte[OBJECT_SIZE];

		// Resizing pads short ids with spaces, and longer ids are cut to the field size before
		// copying.
		bank_id = Pack.resize(bank_id, BANK_ID_SIZE, ' ', true);
		bank_id.getBytes (0, BANK_ID_SIZE, this.data, 0);
		branch_id = Pack.resize(branch_id, BRANCH_ID_SIZE, ' ', true);
		branch_id.getBytes (0, BRANCH_ID_SIZE, this.data, BANK_ID_SIZE);

 		if (!Validator.isValidAns(this.data, 0, OBJECT_SIZE))
		{
	        throw new XFieldUnableToConstruct ("BankDetails(String,String)", this.data);
		}
	} // BankDetails


    //--------------------------------------------------------------------------
    //					      public methods
    //--------------------------------------------------------------------------
    public String toString ()
    {
        return new String (this.data, 0, 0, OBJECT_SIZE);
    } // toString


    /**
     * Gets the bank id.
	 *
     * @return bank id.
     */
    public String getBankId()
		{
        return new String (this.data, 0, 0, BANK_ID_SIZE);
    } // getBankId


    /**
     * Sets the bank id.
	 *
     * @param bank_id - the bank id.
     */
    public void putBankId(String bank_id)
		throws XFieldUnableToPutSubfield
    {
		bank_id = Pack.resize(bank_id, BANK_ID_SIZE, ' ', true);

		// The id is checked before writing, so an invalid id leaves the current value unchanged.
		if (Validator.isValidAns(bank_id))
		{
 	        bank_id.getBytes (0, BANK_ID_SIZE, this.data, 0);
        }
        else
        {
            throw new XFieldUnableToPutSubfield (this, "Bank Id", bank_id);
        } // else
    } // putBankId


    /**
     * Gets the branch id.
     * @return branch id.
     */
    public String getBranchId()
		{
        return new String (this.data, 0, BANK_ID_SIZE, BRANCH_ID_SIZE);
    } // getBranchId


    /**
     * Sets the branch id.
	 *
     * @param branch_id - the branch id.
     */
    public void putBranchId(String branch_id)
		throws XFieldUnableToPutSubfield
	{
		branch_id = Pack.resize(branch_id, BRANCH_ID_SIZE, ' ', true);

		if (Validator.isValidAns(branch_id))
		{
        	branch_id.getBytes (0, BRANCH_ID_SIZE, this.data, BANK_ID_SIZE);
		}
		else
		{
            throw new XFieldUnableToPutSubfield (this, "Branch Id", branch_id);
        } // else
    } // putBranchId


    //--------------------------------------------------------------------------
    //					      Internal methods
    //--------------------------------------------------------------------------
    byte[] getData ()
    { 
        // Returns the live array; changes made by the caller change this object.
        return this.data; 
    } // getData

} // BankDetails
