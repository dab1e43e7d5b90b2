package belvidor.realtime.sdk.installfw.core;

import org.xml.sax.Locator;

import belvidor.realtime.sdk.installfw.helpers.FileHelper;

/**
 * Describes a location within a project file: a filename, a line number
 * and a column number, each of which may be absent.
 * <p>
 * To refer to an unknown location, use {@link #UNKNOWN} or
 * <code>new Location(null)</code>.
 */
public class Location {
	
    /**
     * The unknown location that has no filename, line number or
	 * column number set.
     */
    public static final Location UNKNOWN = 
        new Location();

    /**
     * The name of the project file.
     */
    private String filename = null;

    /**
     * The line number.
     */
	private int line_number=0;
	
	/**
	 * The column number.
	 */
	private int column_number=0;
	
	/**
	 * Constructor.
	 */
	private Location() {
		
		this(null, 0, 0);
		
	}
	
	/**
	 * Constructor.
	 *
	 * @param filename	The filename of the location, or <code>null</code>
	 *	to specify that there is no filename.
	 */
	public Location(String filename) {
		
		this(filename, 0, 0);
		
	}
	
	/**
	 * Constructor.
	 *
	 * @param locator	The locator to initialise from. 
	 */
	public Location(Locator locator) {
		
		// A locator that reports -1 for an unknown line or column keeps -1. Only 0 counts as
		// absent in toString().
		this(locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
		
	}
	
	/**
	 * Constructor.
	 *
	 * @param filename	The filename of the location, or <code>null</code>
	 *	to specify that there is no filename. A "file:" URI is converted
	 *	to a file path.
	 * @param line_number	The line number of the location, or
	 * 	<code>0</code> to specify that there is no line number.
	 * @param column_number	The column number of the location, or
	 *	<code>0</code> to specify that there is no column number.
	 */
	public Location(String filename, int line_number, int column_number) {
		
		// Only "file:" URIs are converted to paths. Any other system id is kept as given.
		if (filename != null && filename.startsWith("file:")) {
			
			this.filename = FileHelper.getInstance().fromURI(filename);
			
		} else {
			
			this.filename = filename;
			
		}
		
		this.line_number = line_number;
		this.column_number = column_number;
		
	}
	
	/**
	 * Access to the filename.
	 * 
	 * @return the filename of the location, or <code>null</code> if
	 * this location does not have a filename.
	 */
	public String getFilename() {
		
		return filename;
		
	}

	/**
	 * Access to the line number.
	 * 
	 * @return the line number of the location, or <code>0</code> if
	 * this location does not have a line number.
	 */
	public int getLineNumber() { 
		
		return line_number;
		
	}

	/**
	 * Access to the column number.
	 * 
	 * @return the column number of the location, or <code>0</code> if
	 * this location does not have a column number.
	 */
	public int getColumnNumber() { 
		
		return column_number;
		
	}

	/**
	 * Turns this location into a String representation. 
	 * 
	 * @return "filename [Line n, Column m]", leaving out the parts that
	 *	are not set.
	 */
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();

		if (filename != null) {  

		    buffer.append(filename);
		    buffer.append(" ");
            
		} 

        // A column is shown only together with a line. For example, the output is "build.xml [Line
        // 12, Column 5]". A filename alone gives "build.xml " with a trailing space, and UNKNOWN
        // gives "".
        if (line_number != 0) {

            buffer.append("[Line ");
            buffer.append(line_number);

			if (column_number != 0) {
				
	        	buffer.append(", Column ");
	            buffer.append(column_number);
	            
	        }

            buffer.append("]");
		}

		return buffer.toString();
        
	}
	
    /**
     * Check if this Location is equal to another Location.
     * 
     * @param other the Location to be compared to.
     * @return <code>true</code> locations have the same string 
	 *	representation. It perform <code>String.equals</code> on 
	 *	<code>toString</code>.
     */
    public boolean equals(Object other) {
        
		if (this == other) {
			
			return true;
			
		}
		
        if (other == null) {
			
			return false;
			
		}
		
        // The classes must match exactly, so an instance of a subclass never equals a Location.
        if (other.getClass() != getClass()) {
			
			return false;
			
		}
		
        // Locations are compared by their text. As a result, line 0 with column 5 equals line 0
        // with column 0, and hashCode agrees because it uses the same text.
        return toString().equals(other.toString());
        
    }
  
	/**
	 * Returns a hash code value for this object.
	 * 
	 * @return a hash code value for this object.
	 */
    public int hashCode() {
        
		return toString().hashCode();
        
	}
    
		
}
