package belvidor.realtime.sdk.eventrecorder;

import java.util.Arrays;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Event aggregation configuration for an application.
 * 
 * Note: All fields in this class follow the business rules below
 * and throw XAppSupportConfigError if these are broken.
 * 
 * 1. AGGREGATION_CRITERIA must be one of '<b>0</b>' or '<b>1</b>'.
 * One of these values is passed through an argument to the
 * AppSupportEventAggregConfig constructor.
 * <p>
 * 
 * 2. AGGREG_HI_VOLUME must be a number greater than <b>0</b>.
 * <p>
 * 
 * 3. AGGREG_PERIOD_LENS must be a non-empty CSV list of non-negative integers.
 * <p>
 * 
 * 4. NO_AGGREG_FOR_EVT_IDS can be either null or a CSV list of non-negative integers.
 * <p>
 * 
 * 5. AGGREG_TIME_UNIT must be a number greater than <b>0</b>.
 * <p>
 * 
 * 6. AGGREGATION_STARTUP_PERIOD_LEN must be a number greater than or equal to <b>0</b>.
 */
public class AppSupportEventAggregConfig {

    // >--------------------------------- constructors --------------------------------< \\

    /**
     * Constructs an instance of this class with the specified parameters.
     *
     * @param application_name name of the application this aggregation config applies to.
     * @param aggregation_criteria aggregation criteria (per event ID or per event ID / support entity).
     * @param aggreg_period_lens CSV list of non-negative integers.
     * @param no_aggreg_evt_ids null or a CSV list of non-negative integers.
     * @param aggreg_period_time_unit positive integer.
     * @throws XAppSupportConfigError on invalid configuration.
     */
    public AppSupportEventAggregConfig(String application_name, boolean enable_aggregation, int aggregation_criteria, 
            int aggreg_high_volume, String aggreg_period_lens, String no_aggreg_evt_ids, int aggreg_period_time_unit)
                    throws XAppSupportConfigError
    {
        // The system property is in minutes and is scaled to milliseconds here, so a value of 5
        // yields 300000; the multiplication is done in int before widening to long.
        this(application_name, enable_aggregation, aggregation_criteria, aggreg_high_volume, aggreg_period_lens, no_aggreg_evt_ids,
                aggreg_period_time_unit, SystemProperties.getNoSupportEventAggregationStartupPeriod() * 60000);  // startup period, minutes to milliseconds
    }
    
    /*
     * Constructor used by the above constructor.
     */
    public AppSupportEventAggregConfig(String application_name, boolean enable_aggregation, int aggregation_criteria, 
            int aggreg_high_volume, String aggreg_period_lens, String no_aggreg_evt_ids, int aggreg_period_time_unit,
            long aggregation_startup_period_len)
                    throws XAppSupportConfigError
    {
        // Checked first because every later error message is built from the application name.
        if (application_name == null)
            throw new XInvalidInput("Paramter 'application_name' may not be null.");
        this.application_name = application_name;
        
        this.enable_aggregation = enable_aggregation;

        // verify aggregation_criteria field
        if (aggregation_criteria != 0 && aggregation_criteria != 1)
            throw new XAppSupportConfigError(this.application_name, "Aggregation Criteria", "This field must be 0 (per event ID) or 1 (per event ID / support entity)");
        // Only 0 (per event ID) and 1 (per event ID / support entity) pass the check above.
        this.aggregation_criteria = aggregation_criteria;
        
        // verify aggreg_high_volume field
        if (aggreg_high_volume <= 0)
            throw new XAppSupportConfigError(this.application_name, "High Volume Threshold", "This field must be greater than 0.");
        this.aggreg_high_volume = aggreg_high_volume;
        
        // verify aggreg_period_lens field
        if (aggreg_period_lens == null || aggreg_period_lens.equals(""))
            throw new XAppSupportConfigError(this.application_name, "Aggregation Period Lengths", "This field may not be null or empty.");
        // Each comma-separated value must parse as an int of 0 or more, so "5,10,30" gives {5, 10,
        // 30}; a blank entry such as "5,,30" fails the parse and is rejected.
        this.aggreg_period_lens = convertCsvFieldToIntArray(aggreg_period_lens, "Aggregation Period Lengths");
        
        // verify no_aggreg_evt_ids field
        if (no_aggreg_evt_ids == null || no_aggreg_evt_ids.equals(""))
            this.no_aggreg_evt_ids = null;
        else
            this.no_aggreg_evt_ids = convertCsvFieldToIntArray(no_aggreg_evt_ids, "Aggregation Disabled for Event IDs");
        
        // verify aggreg_period_time_unit field
        if (aggreg_period_time_unit <= 0)
            throw new XAppSupportConfigError(this.application_name, "Aggregation Period Time Unit", "This field must be greater than 0.");
        this.aggreg_period_time_unit = aggreg_period_time_unit;
        
        // verify aggregation_startup_period_len field
        if (aggregation_startup_period_len < 0)
            throw new XAppSupportConfigError(this.application_name, "Aggregation Startup Period Length", "This field must be greater than or equal to 0.");
        // Zero is accepted and means no startup period.
        this.aggregation_startup_period_len = aggregation_startup_period_len;
    }

    // >-------------------------------- helper methods -------------------------------< \\

    public String getApplicationName() {
        return this.application_name;
    }
    
    /**
     * @return <b>int</b>.
     */
    public int getAggregationCriteria() {
        return this.aggregation_criteria;
    }
    
    /**
     * This flag indicates whether event aggregation is disabled or enabled for the
     * application this configuration applies to.
     *
     * @return <b>boolean</b>.
     */
    public boolean getAggregationEnabled() {
        return this.enable_aggregation;
    }
    
    /**
     * @return <b>int</b>.
     */
    public int getAggregationHighVolume() {
        return this.aggreg_high_volume;
    }
    
    /**
     * This method never returns <b>null</b>.
     * @return <b>int[]</b>.
     */
    public int[] getAggregationPeriodLengths() {
        return this.aggreg_period_lens;
    }
    
    /**
     * This method may return <b>null</b>.
     * @return <b>int[]</b>.
     */
    public int[] getDisabledEventIDs() {
        return this.no_aggreg_evt_ids;
    }
    
    /**
     * @return <b>int</b>.
     */
    public int getAggregationPeriodTimeUnit() {
        return this.aggreg_period_time_unit;
    }
    
    /**
     * Returns the aggregation startup period length.
     * 
     * @return <b>long</b>.
     */
    public long getAggregationStartupPeriodLength() {
        return this.aggregation_startup_period_len;
    }
    
    // >------------------------------ instance variables ------------------------------< \\
    
    private String application_name;
    private boolean enable_aggregation;
    private int aggregation_criteria;
    private int aggreg_high_volume;
    private int[] aggreg_period_lens;
    private int[] no_aggreg_evt_ids;
    private int aggreg_period_time_unit;
    private long aggregation_startup_period_len;
    
    // >---------------------------------- helper methods -------------------------------< \\
    
    @Override
    public boolean equals(Object obj) {
        // Also returns false for null; application_name is never null after construction, so it
        // can be dereferenced here.
        if (!(obj instanceof AppSupportEventAggregConfig)) 
            return false;
        
        AppSupportEventAggregConfig other_config = (AppSupportEventAggregConfig)obj;
        // Arrays are compared by content, so two configs built from the same CSV strings are
        // equal.
        if (this.application_name.equals(other_config.application_name) && this.enable_aggregation == other_config.enable_aggregation &&
                this.aggregation_criteria == other_config.aggregation_criteria && this.aggreg_high_volume == other_config.aggreg_high_volume &&
                Arrays.equals(this.aggreg_period_lens, other_config.aggreg_period_lens) &&
                Arrays.equals(this.no_aggreg_evt_ids, other_config.no_aggreg_evt_ids) &&
                this.aggreg_period_time_unit == other_config.aggreg_period_time_unit && 
                this.aggregation_startup_period_len == other_config.aggregation_startup_period_len)
            return true;
        else
            return false;
    }

    /**
     * Uses exactly the fields compared in equals(), keeping equal configs at equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + aggreg_high_volume;
        result = prime * result + Arrays.hashCode(aggreg_period_lens);
        result = prime * result + aggreg_period_time_unit;
        result = prime * result + aggregation_criteria;
        // Folds the high and low 32 bits of the long into one int, as Long.hashCode() does.
        result = prime * result + (int) (aggregation_startup_period_len ^ (aggregation_startup_period_len >>> 32));
        result = prime * result + ((application_name == null) ? 0 : application_name.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode() uses for true and false.
        result = prime * result + (enable_aggregation ? 1231 : 1237);
        result = prime * result + Arrays.hashCode(no_aggreg_evt_ids);
        return result;
    }

    /*
     * Converts a CSV field, consisting of a series of comma-separated non-negative integers,
     * to an array of integers.
     */
    private int[] convertCsvFieldToIntArray(String field_value, String field_name)
            throws XAppSupportConfigError
    {
        // split() drops trailing empty strings, so "1,2," yields two values, while a leading comma
        // yields an empty entry that fails to parse.
        String[] integer_strs = field_value.split(",");
        int[] integers = new int[integer_strs.length];
        for (int i=0; i<integer_strs.length; i++) {
            boolean int_format_correct = true;
            try {
                integers[i] = Integer.parseInt(integer_strs[i]);
            }
            catch (NumberFormatException x) {
                int_format_correct = false;
            }
            // reject malformed or negative values
            if (!int_format_correct || integers[i] < 0)
                throw new XAppSupportConfigError(this.application_name, field_name, "At least one of comma-separated values in this field was not a positive integer.");
        }
        return integers;
    }
}
