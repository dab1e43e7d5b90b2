package belvidor.realtime.apps.systeminfo.infocollection.items;

/**
 * For creating pre-defined properties with values that represent Megabytes ("12,195,826 MB"), one can use this convenience
 * class.
 * <p>
 *
 */
public class MegabyteValueProperty extends ValueProperty<Number>
{

    /**
     * The MB string converter.
     */
    public static class MegabyteStringConverter implements IStringConverter<Number>
    {
        public String convert(Number raw_value)
        {
            if (raw_value == null)
            {
                return "<Undefined>";
            }
            
            // Relies on toString giving plain digits; a negative or decimal value gets commas
            // counted over its sign and fraction too.
            String digits = raw_value.toString();
            StringBuffer output = new StringBuffer("");
            int counter = 0;
            
            // Digits are read right to left and a comma inserted before every fourth, then
            // reversed, e.g. 12195826 gives "12,195,826 MB".
            for (int i=digits.length()-1; i>=0; i--)
            {
               if (counter == 3)
               {
                  counter=0;
                  output.append(',');   
               } 
               
               output.append(digits.charAt(i));
               counter++;
            }
            
            output=output.reverse();
            output.append(" MB");
            return output.toString();
        }        
    }
    
    /**
     * This string converter will be assigned to any instance of this class.
     */
    private static final MegabyteStringConverter mb_converter = new MegabyteStringConverter();
    
    /**
     * Constructor that creates and returns a megabyte property with the given name and raw value.
     * <p>
     * @param name      The name of the property. 
     * @param raw_value Any object that represents the raw, object value of this property.</br>
     *  
     */
    public MegabyteValueProperty(String name, Number raw_value)
    {
        // All instances share one stateless converter.
        super(name, raw_value, mb_converter);
    }

    /**
     * Constructor that creates and returns a megabyte property with the given name and raw value.
     * <p>
     * @param name      The name of the property. 
     * @param raw_value Any object that represents the raw, object value of this property.</br>
     *  
     * @param help      Any help or remark information associated with the property
     *
     */
    public MegabyteValueProperty(String name, Number raw_value, String help)
    {
        super(name, raw_value, mb_converter, help);
    }

}
