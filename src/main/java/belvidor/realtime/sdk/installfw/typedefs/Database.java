package belvidor.realtime.sdk.installfw.typedefs;

/**
 * Database creation settings; when this object is a reference, every getter reads from the
 * referred database instead of its own fields.
 */
public class Database extends ADataType {
	private String 								data_device_name					= null;
	private String 								data_device_filename				= null;
	/**
	 * Size and growth values are kept as strings and returned after property replacement, so a
	 * property placeholder can be stored in place of a number.
	 */
	private String 								data_device_size					= "1000";
	private String								data_device_file_growth				= "1000" ;
	private String 								log_device_name						= null;
	private String 								log_device_filename					= null;
	private String								log_device_size						= "200" ;
	private String								log_device_file_growth				= "200" ;
	private String								create_database						= null;
	
	
	/**
	 * Return the size to grow the data device by when it runs out of room.  
	 */
	public String getDataDeviceFileGrowth() {
		if (isReference()) {
			return getReferenceObject().getDataDeviceFileGrowth();
		} else {            
			return replaceProperties(data_device_file_growth);
		}                      
	}
	/**
	 * Return the filename of the data device. 
	 */
	public String getDataDeviceFilename() {                
		if (isReference()) {
			return getReferenceObject().getDataDeviceFilename();
		} else {           
			return replaceProperties(data_device_filename);
		}
	}
	
	/**
	 * Return the name of the data device. 
	 */
	public String getDataDeviceName() {                
		if (isReference()) {
			return getReferenceObject().getDataDeviceName();
		} else {           
			return replaceProperties(data_device_name);
		}
	}
	
	/**
	 * Return the data device  size.  
	 */
	public String getDataDeviceSize() {
		if (isReference()) {
			return getReferenceObject().getDataDeviceSize();
		} else {           
			return replaceProperties(data_device_size);
		}
	}      
	
	/**
	 * Return the size to grow the log device by when it runs out of room.  
	 */
	public String getLogDeviceFileGrowth() {
		if (isReference()) {
			return getReferenceObject().getLogDeviceFileGrowth();
		} else {            
			return replaceProperties(log_device_file_growth);
		}                      
	}
	
	/**
	 * Return the filename of the log device.
	 */
	public String getLogDeviceFilename() {                
		if (isReference()) {
			return getReferenceObject().getLogDeviceFilename();
		} else {           
			return replaceProperties(log_device_filename);
		}
	}
	/**
	 * Return the name of the log device.
	 */
	public String getLogDeviceName() {                
		if (isReference()) {
			return getReferenceObject().getLogDeviceName();
		} else {           
			return replaceProperties(log_device_name);
		}
	}
	/**
	 * Return the log device  size.  
	 */
	public String getLogDeviceSize() {
		if (isReference()) {
			return getReferenceObject().getLogDeviceSize();
		} else {           
			return replaceProperties(log_device_size);
		}
	}     
	/**
	 * Whether to create the database
	 */
	public boolean getCreateDatabase() {
		// A reference returns the referred database's setting, not this object's field.
		if (isReference()) {
			return getReferenceObject().getCreateDatabase();
		} else {           
			// When no value was set, the database is created.
			boolean create_database = true; // default to true
			if (this.create_database != null) {
				try {
					// Boolean.parseBoolean does not throw and returns false for anything but a
					// case-insensitive "true", so any other text disables creation.
					create_database = Boolean.parseBoolean(replaceProperties(this.create_database));
				} catch (Exception err) {
					// do nothing as we will create using default
				}
			}
			return create_database;
		}
	}
	/**
	 * Set the size to grow the data device by when it runs out of room.  
	 */
	public void setDataDeviceFileGrowth(String data_device_file_growth) {
		this.data_device_file_growth = data_device_file_growth;
	}
	
	/**
	 * Set the filename of the data device. 
	 */
	public void setDataDeviceFilename(String data_device_filename) {                
		this.data_device_filename = data_device_filename;
	}
	
	/**
	 * Set the name of the data device. 
	 */
	public void setDataDeviceName(String data_device_name) {                
		this.data_device_name = data_device_name;
	}
	
	/**
	 * Set the data device  size.  
	 */
	public void setDataDeviceSize(String data_device_size) {
		this.data_device_size= data_device_size;
	}      
	
	/**
	 * Set the size to grow the log device by when it runs out of room.  
	 */
	public void setLogDeviceFileGrowth(String log_device_file_growth) {
		this.log_device_file_growth = log_device_file_growth;
	}
	
	/**
	 * Set the filename of the log device.
	 */
	public void setLogDeviceFilename(String log_device_filename) {                
		this.log_device_filename = log_device_filename;
	}
	
	/**
	 * Set the name of the log device.
	 */
	public void setLogDeviceName(String log_device_name) {                
		this.log_device_name = log_device_name;
	}
	
	/**
	 * Set the log device  size.  
	 */
	public void setLogDeviceSize(String log_device_size) {
		this.log_device_size = log_device_size;
	}     
	
	/**
	 * Set whether to create the database
	 */
	public void setCreateDatabase(String create_database) {
		this.create_database = create_database;
	}
	// Default file name
	protected String getDefaultDataDeviceFilename() {
		return null;
	}
	/**
	 * Return the database this object refers to, from which attributes are
	 * obtained when this object is a reference.
	 */    
	protected Database getReferenceObject() {
		// The "database" string is passed with the expected class to the checked reference lookup.
		return (Database)super.getCheckedReferenceObject(Database.class, "database");
	}
}
