package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * ABin Candidate Base Class.  All custom bin candidates should derive from this.
 */
public abstract class ABinCandidate {

    /**
     * Bin to check.
     */
    protected String 		bin				    = null;

    /**
     * Length of bin.
     */
    protected int 			length			    = 0;

    /**
     * Bin to check.
     * @see	#setBin
     */
    protected char[] 		binAsCharArray		= new char[13];

    /**
     * Received pan length.
     * @see	#setPanLength
     */
    protected int 		   	panLength;

    /**
     * Construct an empty Bin Candidate.
     */
    public ABinCandidate () { 
        // nothing to do
    }
    
    /**
     * Construct Bin Candidate
     * @param bin			the bin to match against candidate
     * @param panLength		received PAN length.
     */
    public ABinCandidate (final String bin, final int panLength) throws XBinIncorrectlyFormatted {
        this.setBin(bin);
        this.setPanLength(panLength);
    }

    /**
     * Set bin
     * @param bin			the bin to match against candidate
     * @see #getBin
     */
    public void setBin(final String bin) throws XBinIncorrectlyFormatted {
        this.bin = bin;
        // Validation runs before the length and the char copy are taken. A bin that does not parse
        // as a long, or is longer than 13 characters, throws XBinIncorrectlyFormatted before
        // length or binAsCharArray change.
        validateBin();

        length = this.bin.length();

        // A new array sized to the bin replaces the 13-char default, so getCharAt only ever sees
        // the bin's own digits. For example, "4000" gives length 4.
        final char[] chars = new char[length];
        binAsCharArray = chars;
        this.bin.getChars ( 0 , length , binAsCharArray , 0 );
    }

    /**
     * Get bin to match against candidate.
     * @return The bin to match against candidate
     */
    public String getBin(){
        return bin;
    }

    /**
     * Get bin length.
     * @return The bin length
     * @see   #getBin
     */
    public int getBinLength(){
        return length;
    }

    /**
    * Get a single char (by position) out of the bin.
    * @return		Returns a char.
    * @param		position
    */
    public char getCharAt ( final int position ) {
      // Positions at or past the bin length are rejected with XInvalidParameter rather than read
      // from the array.
      if ( position >= length ) {
         throw new XInvalidParameter ( "getCharAt" , "position" , "greater than the length of the BIN" );

      } else { 
         return binAsCharArray[position]; 
      }
    }

    /**
     * Set received pan length.
     * @param	panLength		received pan length.
     * @see #getPanLength
     */
    public void setPanLength(final int panLength){
        this.panLength = panLength;
    }

    /**
     * Get received pan length.
     * @return received pan length
     * @see    #setPanLength
     */
    public int getPanLength(){
        return panLength;
    }

    /**
     * Fetch key fields.
     * @return key fields
     */
    public abstract String keyFields ( boolean panLength );

    /**
     * Internal helper to validate the bin: it must be numeric and at most 13 characters long.
     */
    protected void validateBin () throws XBinIncorrectlyFormatted {
        try {
            // Long.parseLong throws NumberFormatException for non-digit text and for null, so both
            // end up as XBinIncorrectlyFormatted.
            Long.parseLong(bin);
            if (bin.length()>13)
              throw new XBinIncorrectlyFormatted(bin, null);
        } catch (NumberFormatException nfe) {
            throw new XBinIncorrectlyFormatted(bin, nfe);
        }
    }

}
