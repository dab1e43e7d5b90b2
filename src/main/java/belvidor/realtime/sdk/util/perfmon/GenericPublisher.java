/*
 * Publishes performance counters without an external monitoring system by keeping them in an
 * in-memory map and periodically writing selected counters as CSV rows through log4j. pack builds
 * the registry: objects is keyed by resolved English object name, and values is keyed by qualified
 * counter name such as \Object(instance)\Counter. newInstanceDefnImpl then adds each instance's
 * counters to the shared values map. flush starts the CSV collectors once, only after pack(true)
 * and initCompleted have both run. Each collector is a daemon thread configured from
 * perfmon.collector.* system properties; it samples the values map every interval, turns raw
 * counts into rates or percentages against the previous sample, and writes one line per sample.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.OnStartupTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.SnapshotIterator;

/**
 * A generic implementation that is independent of any particular monitoring system
 */
class GenericPublisher extends Publisher {

	GenericPublisher(PerfMap p) {
		super(p);
	}
	
	/**
	 * When force is true, the language resources and both maps are rebuilt from scratch, which
	 * discards every instance already registered. is_packed then records whether this was a forced
	 * pack, and flush requires that before any collector starts.
	 */
	protected void pack(boolean force) {
		getPerfMap().getObjectDefns();
		
		if (force) {
			lang_resources = getPerfMap().loadEnglishResources();
			objects = new HashMap();
			values = new HashMap();
		}

		// Runs after the maps exist, so that initObject can resolve names and store its entries in
		// them.
		initialize(force);
		
		is_packed = force;
		
		PerfMonDebugFile.getInstance().writeLine("packed");
	}

	protected void flush() {
		// Collectors resolve their counter lists, including wildcard expansion against
		// default_counters, when they are built, so they start only after registration has
		// finished. initialized_colectors keeps repeated flush calls from starting duplicate
		// threads.
		if (!initialized_colectors && is_packed && init_completed)
		{
			initializeCSVCollectors();
			
			initialized_colectors = true;
		}
	}
	
	protected void initCompleted() {
		//
		// Collectors are only started once initialization
		// is complete (see flush)
		//
		
		init_completed = true;
	}
	
	protected long getBaseIndex() {
		return 0;
	}

    protected PerfCounterImpl newPerfCounterNumericImpl() {
    	return new GenericPerfCounterNumericImpl();
    }
    
    protected PerfCounterImpl newPerfCounterFractionalImpl() {
    	return new GenericPerfCounterFractionalImpl();
    }
    
    /**
     * Only object_defn is used; the other layout arguments are not passed to the generic impl.
     */
    protected ObjectDefnImpl newObjectDefnImpl(ObjectDefn object_defn, ObjectID object_id, ObjectID default_counter, DetailLevel detail_level, CounterDefn counter_defns[], int num_counters, long device_table_length_ptr) {
    	return new GenericObjectDefnImpl(object_defn);
    }
    
    /**
     * Registers the instance's counters in the shared values map through initInstance before
     * returning, so collectors can find them by qualified name as soon as the instance exists.
     */
    protected InstanceDefnImpl newInstanceDefnImpl(ObjectDefn object_defn, String instance_name, PerfCounter counter_list[]) {
    	InstanceDefnImpl impl = new InstanceDefnImpl(instance_name);
    	CounterBlockImpl counter_block = new CounterBlockImpl(counter_list);
    	initInstance(object_defn, instance_name, counter_list);
    	impl.registerCounterBlockImpl(counter_block);
    	return impl;
    }

    /**
     * None of the arguments are stored in the returned impl.
     */
    protected CounterDefnImpl newCounterDefnImpl(ObjectID counter_id, long offset, DetailLevel detail_level, CounterType counter_type, int size) {
    	return new CounterDefnImpl();
    }
	
    /**
     * Creates at most one ObjectInstances per resolved object name; later calls with the same name
     * keep the existing entry and its counter names.
     */
    private void initObject(ObjectDefn object_defn) {
    	String object_name = lang_resources.getResource(object_defn.getID()).getName();
    	
    	synchronized (objects)
    	{
    		ObjectInstances object = (ObjectInstances)objects.get(object_name); 
    		if (object == null)
    		{
    			CounterDefn[] ctr_defns = object_defn.getCounterDefns();
    			object = new ObjectInstances(values, object_name, ctr_defns);
    			objects.put(object_name, object);
    		}
    	}
    }
    
    /**
     * Expects initialize to have already created the ObjectInstances entry for this object's name.
     * The lazily created default_counters list collects every qualified name that is added, and it
     * is the pool that wildcards and the default collector draw from.
     */
    private void initInstance(ObjectDefn object_defn, String instance_name, PerfCounter[] counter_list) {
    	String object_name = lang_resources.getResource(object_defn.getID()).getName();
    	
    	synchronized (objects)
    	{
    		ObjectInstances object = (ObjectInstances)objects.get(object_name);
    		if (default_counters == null) {
    			default_counters = new ArrayList();
    		}
    		object.addInstance(instance_name, counter_list, default_counters);
    	}
    }
    
    /**
     * Only the values map is updated and the names stay in default_counters, so a collector that
     * still lists one of them writes an empty field for it.
     */
    void removeInstance(ObjectDefn object_defn, String instance_name) {
    	String object_name = lang_resources.getResource(object_defn.getID()).getName();
    	
    	synchronized(objects) {
    		ObjectInstances object = (ObjectInstances) objects.get(object_name);
    		object.removeInstance(instance_name);
    	}
    }

    /**
     * Each counter is built with a historical value buffer configured with the perfmon refresh
     * interval from the system properties.
     */
    protected PerfCounter newPerfCounter(CounterDefn ctr_defn, CounterDefn base_defn, InstanceDefn inst_defn) {
    	final int perfrmonRefreshInterval = SystemProperties.getPerfmonRefreshInterval();
    	
    	final PerfmonValueBufferBuilder valueBufferBuilder = 
    			new PerfmonValueBufferBuilder(perfrmonRefreshInterval, PerfmonValueBufferType.HistoricalValueBuffer);
    	
    	final PerfCounterBuilder perfCounterBuilder = new PerfCounterBuilder();
		final PerfCounter perfCounter = perfCounterBuilder
				.buildPerfCounter(ctr_defn, base_defn, inst_defn, valueBufferBuilder);
		
		return perfCounter;
    }
    
    /**
     * Visits every object definition from the perf map, registers its name and creates the object
     * and counter impls, passing force_init through to each getImpl call.
     */
    private void initialize(boolean force_init) {
    	ObjectDefn[] object_defns = getPerfMap().getObjectDefns();
    	for (int object_idx = 0; object_idx < object_defns.length; object_idx += 1) {
    		ObjectDefn cur_obj_defn = object_defns[object_idx];
    		
    		initObject(cur_obj_defn);
    		
    		GenericObjectDefnImpl cur_obj_struct = (GenericObjectDefnImpl)cur_obj_defn.getImpl(force_init);  
    		
    		CounterDefn[] ctr_defns = cur_obj_defn.getCounterDefns();
    		for (int ctr_idx = 0; ctr_idx < ctr_defns.length; ctr_idx += 1) 
    			ctr_defns[ctr_idx].getImpl(force_init);
    	}
    }
    
    private HashMap getCurrentValues() {
    	return values;
    }
    
    /**
     * Groups properties of the form perfmon.collector.<name>.<attribute>[.<n>] into one map per
     * collector name. For example, perfmon.collector.web.counter.2 = \Proc(a)\Time plus
     * perfmon.collector.web.interval = 5000 yield collector web with counters [null,
     * \Proc(a)\Time], interval 5000 and the default date format.
     */
    private void initializeCSVCollectors() {
    	HashMap collectors = new HashMap();
    	
    	Iterator iter;
    	iter = new SnapshotIterator(System.getProperties(), true); 
    	while (iter.hasNext()) {
    		String key, value;

    		key = (String)iter.next();
    		value = System.getProperty(key);
    		
    		if (Pattern.compile("perfmon\\.collector\\.(.*?)\\.").matcher(key).find())
    		{
    			// Splitting on dots makes part 2 the collector name and part 3 the attribute, so a
    			// collector name containing a dot would shift the parts.
    			String[] key_parts = key.split("\\.");
    			String name, attribute;
    			name = key_parts[2];
    			attribute = key_parts[3];
    			
    			HashMap collector = (HashMap)collectors.get(name);
    			if (collector == null)
    			{
    				collector = new HashMap();
    				
    				collector.put("name", name);
    				collector.put("dateformat", "MM/dd/yyyy HH:mm:ss.SSS");
    				collector.put("interval", new Integer(1000));

    				collectors.put(name, collector);
    			}
        			
    			if (attribute.equals("counter")) {
    				try {
    					int counter_idx;
    					counter_idx = Integer.parseInt(key_parts[4]);
    					
    	    			ArrayList counters = (ArrayList)collector.get("counters");
    	    			if (counters == null) {
    	    				counters = new ArrayList();
    	    				collector.put("counters", counters);
    	    			}
    	    			
    	    			// Counter indices are 1-based: padding the list to counter_idx entries
    	    			// lets set(counter_idx - 1) place the value. For example, index 3 on an
    	    			// empty list gives [null, null, value], and handleWildCards later drops
    	    			// the nulls.
    	    			while (counters.size() < counter_idx)
    	    				counters.add(null);
    	    			
    	    			counters.set(counter_idx - 1, value);
    	    			
    				} catch (NumberFormatException e) { /* ignore */ }
    			} else if (attribute.equals("interval")) {
    				try {
    					// A non-numeric interval leaves the earlier value or the 1000 ms default
    					// in place.
    					collector.put(attribute, new Integer(value));
    				} catch (NumberFormatException e) { /* ignore */ }
    			} else {
    				// Any other attribute, such as filename, is kept as its raw string.
    				collector.put(attribute, value);
    			}
    		}
    	}

    	iter = collectors.values().iterator();
    	// The default collector samples every 15 seconds and lists every qualified counter name
    	// registered so far.
    	if (!iter.hasNext() && SystemProperties.shouldUseDefaultPerfmonCSVCollector()) {
    		// If we don't have any collector in the configuration
    		// use the default collector
			HashMap collector = new HashMap();

            collector.put("name", "default_collector");
            collector.put("dateformat", "MM/dd/yyyy HH:mm:ss.SSS");
            collector.put("interval", new Integer(15000));
            collector.put("counters", default_counters);
			
			initializeCSVCollector(collector);
    	}
    	
    	while (iter.hasNext())
    		initializeCSVCollector((HashMap)iter.next());
    }
    
    private void initializeCSVCollector(HashMap config) {
    	// Constructing the collector attaches its appender; start then launches the sampling
    	// thread.
    	new CSVCollector(config, default_counters).start();
    }

	/**
	 * objects maps resolved object names to ObjectInstances. values maps qualified counter names
	 * to Counter, is shared by every ObjectInstances and is read by each collector thread.
	 */
	private HashMap objects, values;
	/**
	 * Holds every qualified counter name ever added, in registration order; removeInstance does
	 * not prune it.
	 */
	private ArrayList default_counters;
    private boolean initialized_colectors;

	private ALanguageResources lang_resources;
    /**
     * flush starts collectors only when both of these and is_packed are true.
     */
    public boolean is_packed, init_completed;
	
    
    /**
     * Pairs a registered PerfCounter with its type list (counter type, plus base type for
     * fractions) and the buffer its impl allocates. computeValue reads index 0 of that buffer as
     * the count or numerator and index 1 as the base.
     */
    private class Counter {
    	
    	Counter(CounterType[] type_info, PerfCounter counter) {
    		this.type_info = type_info;
    		this.counter = counter;

    		counter_values = ((GenericPerfCounterImpl)this.counter.getImpl()).allocBuffer();
    	}

    	CounterType[] getTypeInfo() {
    		return type_info;
    	}

    	/**
    	 * Returns the live buffer, not a copy; duplicateValue is used when a sample must be kept.
    	 */
    	long[] getValue() {
    		return counter_values;
    	}
    	
    	long[] duplicateValue() {
    		long[] tmp = new long[counter_values.length];
    		System.arraycopy(counter_values, 0, tmp, 0, tmp.length);
    		
    		return tmp;
    	}
    	
    	/**
    	 * Resets the counter after a fraction has been reported, so the next sample covers only
    	 * new activity; any other PerfCounter subclass is rejected.
    	 */
    	void zero() {
    		if (counter instanceof PerfCounterNumeric)
    			((PerfCounterNumeric)counter).setValue(0);
    		else if (counter instanceof PerfCounterFractional)
    			((PerfCounterFractional)counter).setValue(0, 0);
    		else
    			throw new RuntimeException("Invalid PerfCounter subclass: " + counter);
    	}
    	
    	private CounterType[] type_info;
    	
    	private PerfCounter counter;
    	private long[] counter_values;
    }
	
    private class ObjectInstances {
    	/**
    	 * Resolves each counter's display name once and records its type list. counter_names and
    	 * counter_types follow the order of ctr_defns, and addInstance assumes each instance's
    	 * counter_list uses that same order.
    	 */
    	ObjectInstances(HashMap values, String object_name, CounterDefn[] ctr_defns) {
    		this.values = values;
    		this.object_name = object_name;
    		
    		counter_names = new String[ctr_defns.length];
    		counter_types = new CounterType[ctr_defns.length][];
    		
    		for (int i = 0; i < ctr_defns.length; i += 1)
    		{
    			CounterDefn ctr_defn = ctr_defns[i];
    			    			
        		counter_names[i] = lang_resources.getResource(ctr_defn.getID()).getName();
        		// A base definition makes the entry two types long, which selects the fraction
        		// path in computeValue and the {0, 0} baseline in saveCurrentValues.
        		if (ctr_defn.getBase() == null)
        			counter_types[i] = new CounterType[] { ctr_defn.getType() };
        		else	
        			counter_types[i] = new CounterType[] { ctr_defn.getType(), ctr_defn.getBase().getType() };

        		PerfMonDebugFile.getInstance().writeLine(object_name + "\\" + counter_names[i]);
    		}
    	}
    	
    	void addInstance(String instance_name, PerfCounter[] counter_list, ArrayList default_counters) {
    		// Each counter is stored under its fully qualified name and
    		// that name is also added to the default counter list.
    		
    		for (int i = 0; i < counter_list.length; ++i)
    		{
    			// Adding an instance name that is already present replaces its Counter entries in
    			// values.
    			values.put(getQualifiedCounterName(instance_name, counter_names[i]), new Counter(counter_types[i], counter_list[i]));
    			default_counters.add(getQualifiedCounterName(instance_name, counter_names[i]));
    		}
    	}
    	
    	void removeInstance(String instance_name) {
    		// The values map is keyed by qualified counter names, so each of the instance's
    		// qualified counter names is removed.
    		for (int i = 0; i < counter_names.length; ++i)
    			values.remove(getQualifiedCounterName(instance_name, counter_names[i]));
    	}
    	
    	/**
    	 * The <DummyTotalInstance> literal produces a name without the parenthesised instance,
    	 * e.g. \Memory\Used instead of \Memory(heap)\Used.
    	 */
    	String getQualifiedCounterName(String instance_name, String counter_name) {
    		if (instance_name == "<DummyTotalInstance>")
    			return "\\" + object_name + "\\" + counter_name;
    		
    		return "\\" + object_name + "(" + instance_name + ")" + "\\" + counter_name;
    	}
    	
    	HashMap getValues() {
    		return values;
    	}
    	
    	
    	private String object_name;
    	private String[] counter_names;
    	private CounterType[][] counter_types;
    	private HashMap values;
    }
    
    /**
     * Daemon thread that writes one CSV row per interval for a fixed list of qualified counter
     * names, resolved when it is built.
     */
    private class CSVCollector extends Thread {
    	
    	/**
    	 * config must hold name, interval and dateformat (initializeCSVCollectors always fills
    	 * these) and a counters list; filename is optional.
    	 */
    	CSVCollector(HashMap config, ArrayList default_counters) {
    		this.name = (String)config.get("name");
    		
    		setName("CSVCollector(" + name + ")");
    		setDaemon(true);

    		this.filename = (String)config.get("filename");
    		this.sample_interval = ((Integer)config.get("interval")).intValue();
    		this.date_format = (String)config.get("dateformat");

    		// Post-process counter list to deal with wildcards
    		ArrayList list = (ArrayList)config.get("counters");
    		handleWildCards(list, default_counters);
    		// The column order is fixed here: explicit names in their numbered order, followed by
    		// the appended wildcard matches.
    		this.names = (String[])list.toArray(new String[0]);
    		
    		this.prev_values = new HashMap();

    		// The header layout is built from names, so the appender is attached only after the
    		// list is final.
    		initAppender(this.filename);
    	}
    	
    	/**
    	 * Each pass reads the shared map and formats every column, then records the collection
    	 * time and baseline so the next pass computes its deltas against this one. A counter that
    	 * is not registered yields an empty field.
    	 */
    	public void run() {
    		Object[] values = new Object[names.length];

    		while (true) {
    			HashMap map = getCurrentValues();
    			
    			for (int i = 0; i < names.length; i += 1) {
    				Counter counter = (Counter)map.get(names[i]);
    				if (counter == null) {
    					values[i] = "";
    				} else {
    					values[i] = computeValue(names[i], counter);
    				}
    			}
    			
    			write(values);

    			// Recorded after computeValue, so delta_time in the next pass spans the whole
    			// interval, including write time.
    			last_collection = System.currentTimeMillis();
    			saveCurrentValues(map);

    			try {
    				// An interrupt only cuts the current sleep short; the loop has no exit path of
    				// its own.
    				Thread.sleep(sample_interval);
    			} catch (InterruptedException e) {}
    		}
    	}
    	
    	/**
    	 * Drops the nulls left by 1-based padding. Each entry containing * becomes a regex, with
    	 * backslashes and parentheses escaped and * turned into .*, and every default counter it
    	 * matches is collected. For example, \Proc(*)\Time matches \Proc(a)\Time and
    	 * \Proc(b)\Time. Matches are appended after the explicit names, skipping any already
    	 * present, including repeats among the matches themselves.
    	 */
    	private void handleWildCards(ArrayList defined_counters, ArrayList default_counters) {
    		ArrayList new_counters = new ArrayList();
    		
    		for (ListIterator iter = defined_counters.listIterator(0); iter.hasNext(); ) {
    			String counter = (String)iter.next();
    			if (counter == null) {
    				// Remove empty entries in property file
    				iter.remove();
    			} else if (Pattern.compile("\\*").matcher(counter).find()) {
    				// Do wildcard processing
    				
    				counter = counter.replaceAll("\\\\", "\\\\\\\\");
    				counter = counter.replaceAll("\\(", "\\\\(");
    				counter = counter.replaceAll("\\)", "\\\\)");
    				
    				counter = counter.replaceAll("\\*", ".*");
    				
    				for (int j = 0; j < default_counters.size(); j += 1) {
    					String target = (String)default_counters.get(j);
    					
    					// find() accepts a match anywhere in the target, so the pattern need not
    					// cover the whole name.
    					if (Pattern.compile(counter).matcher(target).find()) {
    						new_counters.add(target);
    					}
    				}
    				
    				iter.remove();
    			}
    		}
    		
    		for (int k = 0; k < new_counters.size(); k += 1) {
    			boolean duplicate = false;
    			String counter_name = (String)new_counters.get(k);
    			for (int l = 0; l < defined_counters.size(); l += 1) {
    				if (counter_name.equals(defined_counters.get(l)))
    				{
    					duplicate = true;
    					break;
    				}
    			}
    			
    			if (!duplicate)
    				defined_counters.add(counter_name);
    		}
    	}

    	/**
    	 * Writes the timestamp in date_format, then each value after a comma, so empty strings
    	 * produce adjacent commas. The logger name is the class name plus the collector name, the
    	 * same logger that initAppender configured.
    	 */
    	private void write(Object[] vals) {
    		StringBuffer sb = new StringBuffer();
    		
    		sb.append(new DateTime().get(this.date_format));

    		for (int i = 0; i < vals.length; i += 1) {
    			sb.append("," + vals[i]);
    		}

    		Logger logger = (Logger)LogManager.getLogger(getClass().getName() + name);
			logger.info(sb.toString());
    	}
    	
    	/**
    	 * Returns an empty string until a baseline exists for this name, which is the case on the
    	 * first pass after the counter appears.
    	 */
    	private Object computeValue(String name, Counter counter) {
    		long[] prev_values = (long[])this.prev_values.get(name);
    		if (prev_values == null)
    			return "";

    		double value;
    		
    		long now = System.currentTimeMillis();
    		
    		// delta_time is the number of milliseconds since the previous write; for single-type
    		// counters, the delta is taken on the raw count.
    		long delta_time = now - last_collection;
    		long delta_value = counter.getValue()[0] - prev_values[0];
    		
    		if (last_collection != 0)
    		{
        		switch (counter.getTypeInfo().length) {
    			case 1:
    				// Raw counts report the current value. PERF_COUNTER_COUNTER reports a
    				// per-second rate: for example, a count going from 100 to 400 over 15000 ms
    				// gives 1000 * 300 / 15000 = 20.0.
    				if (counter.getTypeInfo()[0] == CounterType.PERF_COUNTER_RAWCOUNT) {
    	    			value = counter.getValue()[0];
    				} else if (counter.getTypeInfo()[0] == CounterType.PERF_COUNTER_COUNTER) {
    	    			value = (1000.0 * delta_value) / delta_time;
    	    		} else {
    	    			throw new RuntimeException("Unknown counter type");
    	    		}
    				break;
    				
    			case 2:
    				// Fractions report 100 * numerator delta / base delta. The baseline saved for
    				// two-type counters is {0, 0}, so the deltas are the values accumulated since
    				// the last zeroing; for example, numerator 30 and base 120 give 25.0.
    				if (counter.getTypeInfo()[0] == CounterType.PERF_SAMPLE_FRACTION) {
    					long delta_base, base_value;
    					
    					base_value = counter.getValue()[1];
    					
    					delta_base = base_value - prev_values[1];
    					
    	    			if (delta_base != 0) {
    	    				if (counter.getTypeInfo()[1] == CounterType.PERF_SAMPLE_BASE ||
    	    					counter.getTypeInfo()[1] == CounterType.PERF_AVERAGE_BASE) {
    	    					value = (100.0 * delta_value) / delta_base;
    	    					
    	    					// Zero the counter since we don't want to re-use
    	    					// its value in the next iteration.
    	            			counter.zero();
    	    				} else {
    	    					throw new RuntimeException("Unknown counter denominator type");
    	    				}
    	    			} else {
    	    				// With no base movement the reading is 0 and nothing is reset, so the
    	    				// numerator and base keep accumulating into the next pass.
    	    				value = 0;	// Do NOT zero the base
    	    			}
    	    			
        			} else {
        				throw new RuntimeException("Unknown counter numerator type");
        			}
    				break;
    				
    			// Any RuntimeException thrown here propagates out of run and ends this collector
    			// thread.
    			default:
    				throw new RuntimeException("Non-computable type");
        		}
    		}
    		else
    		{
    			value = 0;
    		}
    		
    		return new Double(value);
    	}
    	
    	/**
    	 * Two-type counters get a {0, 0} baseline because computeValue zeroes them after
    	 * reporting; others keep a copy of their current buffer for the next rate. Names missing
    	 * from the map get no new baseline and keep any earlier one.
    	 */
    	private void saveCurrentValues(HashMap map) {
    		for (int i = 0; i < names.length; i += 1) {
    			Counter ctr = (Counter)map.get(names[i]);
    			if (ctr != null)
    			{
    				if (ctr.getTypeInfo().length == 2)
    					prev_values.put(names[i], new long[] { 0, 0 });
    				else
    					prev_values.put(names[i], ctr.duplicateValue());
    			}
    		}
    	}
    	
    	private String name;
    	private String filename;
    	private int sample_interval;
    	private String names[];
    	private String date_format;
    	private long last_collection;
    	private HashMap prev_values;
    	private boolean appender_attached = false;
    	
    	/**
    	 * Runs once per collector. A null filename falls back to the default CSV path, stdout or
    	 * stderr select a console appender, and any other name selects a rolling file. A fresh
    	 * configuration with a root logger at Level.ALL is initialized first, and the appender is
    	 * then added directly to this collector's logger.
    	 */
    	private synchronized void initAppender(String log_file) {
    		if (!appender_attached) {
    			String plugin_name = SupportedAppenders.ROLLING_FILE_APPENDER;
    			if (log_file == null) {
    				log_file = getDefaultLogFile();
    			} else if (log_file.equals("stdout") || log_file.equals("stderr")) {
    				plugin_name = SupportedAppenders.CONSOLE_APPENDER;
    			}

    			ConfigurationBuilder<BuiltConfiguration> config_builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    			config_builder.add(config_builder.newRootLogger(Level.ALL));
    			LoggerContext logger_context = Configurator.initialize(config_builder.build());
    			
    			Logger logger = (Logger)LogManager.getLogger(getClass().getName() + name);
				if (SupportedAppenders.CONSOLE_APPENDER.equals(plugin_name)) {
					ConsoleAppender.Target target = ConsoleAppender.Target.SYSTEM_OUT;
					if ("stderr".equals(log_file)) {
						target = ConsoleAppender.Target.SYSTEM_ERR;
					}
					AbstractAppender appender = ConsoleAppender.newBuilder()
							.withName(SupportedAppenders.CONSOLE_APPENDER)
							.withLayout(initLayout()).setTarget(target).build();
					appender.start();
					logger.addAppender(appender);
				} else if (SupportedAppenders.ROLLING_FILE_APPENDER.equals(plugin_name)) {
					TriggeringPolicy sized_based_trigger = SizeBasedTriggeringPolicy.createPolicy(SystemProperties.getMaxLogFileSize() + "B");
					TriggeringPolicy startup_based_trigger = OnStartupTriggeringPolicy.createPolicy(0);
					CompositeTriggeringPolicy composite_policies = CompositeTriggeringPolicy.createPolicy(sized_based_trigger, startup_based_trigger);
					String file_name = new File(log_file).getPath();
					AbstractAppender appender = org.apache.logging.log4j.core.appender.RollingFileAppender.newBuilder().withLayout(initLayout())
							.withName(log_file)
							.withFileName(log_file)
							.withFilePattern(file_name+".%i")
							.withPolicy(composite_policies)
							.withAppend(true)
							.withStrategy(DefaultRolloverStrategy.newBuilder()
									.withConfig(logger_context.getConfiguration())
									.withMax(String.valueOf(SystemProperties.getNumberOfLogFiles()))
									.build())
							.setConfiguration(logger_context.getConfiguration()).build();
					appender.start();
					logger.addAppender(appender);

    			}
    			appender_attached = true;
    		}
    	}
    	
    	/**
    	 * For example, an app named Order Router gives <belvidor
    	 * dir>/log/perfmon_order_router.csv, and a null app name gives perfmon_unknown.csv.
    	 */
    	private String getDefaultLogFile() {
			String app_name = App.getName();
			
			if (app_name == null)
				app_name = "unknown";
			else
				app_name = app_name.replaceAll(" ", "_").toLowerCase();
			
    		return Shell.joinPaths(Shell.getBelvidorDirectory(), "log", "perfmon_" + app_name +
    				".csv");
    	}
    	
    	private class SupportedAppenders {
    		public static final String CONSOLE_APPENDER = "console";
    		public static final String SYSLOG_APPENDER = "syslog";
    		public static final String ROLLING_FILE_APPENDER = "rollingfile";
    	}
    	
    	private org.apache.logging.log4j.core.Layout<String> initLayout() {
    		return new PerfmonHeaderPatternLayout(this.names);
    	}
    }
	
    
    /**
     * log4j 1.x file appender that writes its header only when the file exists and is still empty,
     * so appending to an existing log does not repeat the header.
     */
    private class PerfmonRollingFileAppender extends RollingFileAppender {
    	
    	public PerfmonRollingFileAppender(Layout layout, String file_name, boolean append) throws IOException {
    		super(layout, file_name, append);
    	}
    	
    	@Override
		protected void writeHeader() {
    		File file = new File(fileName);
    		
    		if (file.exists() && file.length() == 0) {
    			super.writeHeader();
    		}
    	}
    }
    
    /**
     * The header line lists a Time column, then one column per counter name prefixed by two
     * backslashes and the host name, e.g. \\web01\Proc(a)\Time. Each event is serialised as its
     * message followed by a line separator.
     */
    private class PerfmonHeaderPatternLayout extends AbstractStringLayout {
		
    	private String header = new String();
    	
		public PerfmonHeaderPatternLayout(String[] headers) {
			super(Charset.defaultCharset());
			
			StringBuffer sb = new StringBuffer();
			String hostname = null;
			sb.append("\"(PDH-CSV 4.0) Time\"");
			// The property's default value HOST is also the signal to look up the local host name;
			// if that lookup fails, the columns keep HOST.
			hostname = System.getProperty("belvidor.env.server_host_name", "HOST");
			if ("HOST".equals(hostname)) {
				try {
					hostname = InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {
					/* ignore */
				}
			}
			
			for (int i = 0; i < headers.length; i++) {
				String val = "\\\\" + hostname + headers[i];
				sb.append("," + val);
			}
			
			header = sb.toString() + System.lineSeparator();
		}
		
		@Override
		public byte[] getHeader() {
			// getBytes() uses the platform default charset, the same charset passed to super.
			return header.getBytes();
		}
		
		@Override
		public String toSerializable(LogEvent event) {
			final Serializer serializer = new PatternLayout.SerializerBuilder().setPattern("%msg%n").build();
			return serializer.toSerializable(event);
		}
	}
}
