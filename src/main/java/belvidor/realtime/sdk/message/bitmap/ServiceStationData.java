package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Service station data of a Fleet Card transaction.
 * <br>
 * <br>
 * <ul>
 * This data consists of
 * <li>1 N 1 - Vehicle Usage: 0=Private [{@link VehicleUsage#_0_PRIVATE VehicleUsage._0_PRIVATE}], 
 * 1=Business [{@link VehicleUsage#_1_BUSINESS VehicleUsage._1_BUSINESS}]
 * <li>6 N 6 - Odometer
 * <li>3 subfields of FuelProduct (22 bytes each) describing the available products 
 * </ul>
 */
public final class ServiceStationData {
    
    /** All data */
    private byte [] data = null;
    
    private ServiceStationData() {      
    }
    
    /** 
     * Wraps source bytes byte-for-byte into a new {@link ServiceStationData}
     */
    ServiceStationData(byte b[]) throws XFieldUnableToConstruct {
        // The byte array is kept as given, not copied, so later put calls write through to the
        // caller's array and changes to it show up here.
        if (!ValidatorServiceStationData.isValid(b)) {
            throw new XFieldUnableToConstruct(
                "ServiceStationData(byte[])", b);
        } 
        data = b;
    }
    
    /**
     * Constructs a new {@link ServiceStationData} from the specified String
     * @throws XFieldUnableToConstruct 
     */
    public ServiceStationData(String data) throws XFieldUnableToConstruct {
        // The buffer is always 73 bytes: 1 vehicle usage, 6 odometer, then 3 fuel products of 22
        // bytes each (1 + 6 + 66).
        this.data = new byte[73];
        int len = data.length();
        // At most 73 characters are copied; a longer string is rejected by the length check.
        data.getBytes(0, Math.min(len, 73), this.data, 0);
        if (len != 73 || !ValidatorServiceStationData.isValid(this.data)) {
            throw new XFieldUnableToConstruct("ServiceStationData(String)", this.data);
        }
    }
    
    /**
     * Constructs a new {@link ServiceStationData} from the specified subfields
     * 
     * <ul>
     * <li> VehicleUsage :
     * <ul>
     *   <li>0 = Private [{@link VehicleUsage#_0_PRIVATE VehicleUsage._0_PRIVATE}] 
     *   <li>1 = Business [{@link VehicleUsage#_1_BUSINESS VehicleUsage._1_BUSINESS}] 
     * </ul>
     * <li> Odometer :
     * <li> Fuel Product :
     * </ul>
     */
    public ServiceStationData(
    		String vehicle_usage, String odometer, 
    		FuelProduct product_0, FuelProduct product_1, FuelProduct product_2) 
    		throws XFieldUnableToConstruct {
        // Fuel product slots that are not filled keep zero bytes, not spaces, unless
        // putFuelProduct writes them.
        this.data = new byte[73];
        try {
        	vehicle_usage.getBytes(0, 1, this.data, 0);
            putOdometer(odometer);
        } catch (XFieldUnableToPutSubfield ex) {
            throw new XFieldUnableToConstruct(
                "ServiceStationData(String,String,FuelProduct,FuelProduct,FuelProduct)", this.data);
        }
        
        // Checks the first 7 bytes together, which covers the vehicle usage digit and the six
        // odometer digits.
        if (!Validator.isValidN(this.data, 0, 7)) {
        	throw new XFieldUnableToConstruct(
            	"ServiceStationData(String,String,FuelProduct,FuelProduct,FuelProduct)", this.data);
        } 
        // A null product fills its 22-byte slot with spaces, and getFuelProduct reads that back as
        // null.
        putFuelProduct(0, product_0);
        putFuelProduct(1, product_1);
        putFuelProduct(2, product_2);        
    }
    
    public final String toString() {
        return new String(data, 0, 0, 73);
    }

    // --------------------------------------------------------------------
    
    /**
     * Returns FuelProduct element 0..2
     */
    public final FuelProduct getFuelProduct(int nr) throws XFieldUnableToConstruct {
        // Element nr starts at 7 + nr * 22; for example element 2 starts at offset 51 and ends at
        // offset 72. nr is not range checked.
        int offset = 7 + nr * 22;
        // A slot whose first byte is a space counts as empty.
        if (data[offset] == ' ') return null;        
        return new FuelProduct(data, offset);
    }

    /**
     * Updates FuelProduct element 0..2
     */
    public final void putFuelProduct(int nr, FuelProduct product) {
        // Only the first 22 bytes of the product data are copied; the product must supply at least
        // that many.
        int offset = 7 + nr * 22;
        if (product == null) {
            for (int i=0; i<22; i++) data[offset++] = ' ';        
        } else {
            byte []temp = product.getData();
            System.arraycopy(temp, 0, data, offset, 22);
        }
    }    

    /**
     * Removes FuelProduct element 0..2 
     */
    public final void clearFuelProduct(int nr) {
        int offset = 7 + nr * 22;
        for (int i=0; i<22; i++) {
            data[offset++] = ' ';
        }
    }

    // --------------------------------------------------------------------
    
    /** 
     * Returns Odometer of format N 6
     */
    public final String getOdometer() {
        return new String(data, 0, 1, 6);
    }

    public final void putOdometer(String value) throws XFieldUnableToPutSubfield {
        // The value is checked as all numeric before it is padded.
        byte []temp = Transform.getData(value);
        if (!Validator.isValidN(temp, 0, temp.length)) {
            throw new XFieldUnableToPutSubfield(this, "Odometer", value);
        }
        // Pads on the left with '0' to six digits, so "1234" is stored as "001234". What happens
        // to longer input depends on Pack.resizeData.
        temp = Pack.resizeData(temp, 6, (byte)'0', false);
        System.arraycopy(temp, 0, data, 1, 6);
    }

    // --------------------------------------------------------------------
    
    /** 
     * Returns VehicleUsage of format N 1
     */
    public final String getVehicleUsage() {
        return new String(data, 0, 0, 1);
    }

    public static class VehicleUsage {
    	public static final String _0_PRIVATE = "0"; 
    	public static final String PRIVATE = _0_PRIVATE;
    	public static final String _1_BUSINESS = "1";
    	public static final String BUSINESS = _1_BUSINESS;
    	
    	VehicleUsage() {    		
    	}
    }
    
    public final void putVehicleUsage(String value) throws XFieldUnableToPutSubfield {        
    	// The byte is written before it is validated, so an invalid value stays in the data even
    	// though the method throws.
    	value.getBytes(0, 1, data, 0);
        
        if (!Validator.isValidN(data, 0, 1)) {
            throw new XFieldUnableToPutSubfield(this, "VehicleUsage", value);
        }
    }

    // --------------------------------------------------------------------

    /** Returns underlying data of ServiceStationData */
    final byte[] getData() {
        return data;
    }
    
}
