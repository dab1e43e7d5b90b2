package belvidor.realtime.reserved.sdk.eventrecorder.remotetrace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.util.Utf8;

import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.ETraceEventType;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.EventRecord;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.TraceEvent;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Utility methods used to create TraceEvent objects and serialize them into
 * byte arrays. The deserialize methods allow Apache Avro objects to be
 * deserialized back into objects.
 */
public class AvroUtils {

	// Thread specific map storing reusable avro objects for record sources and
	// their events.
	private static ThreadLocal<AvroObjectCache<String, EventRecord>> event_record_cache = new ThreadLocal<>();

	/**
	 * Timestamp format used to convert {@link TraceEvent} timestamps to and
	 * from text.
	 */
	static final String TIMESTAMP_FORMAT = "MMM dd HH'h'mm:ss.SSS";

	/**
	 * Upper bound on cached event records per thread; least recently used entries are evicted
	 * beyond this.
	 */
	private static final int AVRO_OBJECT_CACHE_SIZE = 1000;

	/**
	 * Serializes an Avro object instance into a byte array.
	 * 
	 * @param <T>
	 *            type of avro object.
	 * @param object
	 *            instance of avro object.
	 * @param output_stream
	 *            output stream used to serialize the avro objects.
	 * @return byte array containing the serialized avro object.
	 * @throws IOException
	 *             if an IOException occurs while writing the avro object
	 *             instance to the output stream.
	 */
	public static <T> byte[] serialize(T object, ByteArrayOutputStream output_stream) throws IOException {

		// Create a Binary Encoder
		Encoder encoder = EncoderFactory.get().binaryEncoder(output_stream, null);

		// Create the Serializer and tell it to write the object. Generate a
		// writer from the object passed in to support all
		// avro classes.
		SpecificDatumWriter<T> writer = new SpecificDatumWriter<>((Class<T>) object.getClass());
		writer.write(object, encoder);

		// Finish off the write and retrieve the serialized byte array
		encoder.flush();

		// The whole stream content is returned, so bytes already written to a reused stream come
		// before this object.
		return output_stream.toByteArray();
	}

	/**
	 * Serializes an Avro object instance into a byte array.
	 * 
	 * @param <T>
	 *            type of avro object.
	 * @param object
	 *            instance of avro object.
	 * @return byte array containing the serialized avro object.
	 * @throws IOException
	 *             if an IOException occurs while writing the avro object
	 *             instance to the output stream.
	 */
	public static <T> byte[] serialize(T object) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

		return AvroUtils.serialize(object, out);

	}

	/**
	 * Deserialize a byte array into an Avro object instance.
	 * 
	 * @param <T>
	 *            type of avro object.
	 * @param input_stream
	 *            byte array input stream containing the Avro object
	 *            representation.
	 * @param clazz
	 *            the class of the Avro object to deserialize the byte array
	 *            into.
	 * @return an instance of avro object of class clazz.
	 * @throws IOException
	 *             if an IOException occurs decoding the byte array.
	 */
	public static <T> T deserialize(ByteArrayInputStream input_stream, Class<T> clazz) throws IOException {
		// Passing null creates a new decoder rather than reusing one, and reading with a null
		// reuse target creates a new instance.
		Decoder decoder = DecoderFactory.get().binaryDecoder(input_stream, null);

		SpecificDatumReader<T> reader = new SpecificDatumReader<T>(clazz);

		return reader.read(null, decoder);

	}

	/**
	 * Deserialize a byte array into an Avro object instance.
	 * 
	 * @param <T>
	 *            type of avro object.
	 * @param data
	 *            byte array containing the Avro object representation.
	 * @param clazz
	 *            the class of the Avro object to deserialize the byte array
	 *            into.
	 * @return an instance of avro object of class clazz.
	 * @throws IOException
	 *             if an IOException occurs decoding the byte array.
	 */
	public static <T> T deserialize(byte[] data, Class<T> clazz) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		return deserialize(bis, clazz);
	}

	/**
	 * Creates an {@link TraceEvent} populated with the given arguments.
	 * 
	 * @param application_name
	 *            name of the application name.
	 * @param location
	 *            location of the TraceEvent being created.
	 * @param control
	 *            type of the control TraceEvent being created.
	 * @param timestamp
	 *            timestamp to use for the TraceEvent. May be {@code null}.
	 * @return {@link TraceEvent}
	 * @throws XInvalidInput
	 *             if the type is not either {@link ETraceEventType#START},
	 *             {@link ETraceEventType#STOP}, {@link ETraceEventType#CLEAR}
	 *             or {@link ETraceEventType#START_NEW}.
	 * @see #createTraceEvent(String, String, ETraceEventType, DateTime, String,
	 *      AEventRecord, String[], Throwable)
	 */
	public static TraceEvent createControlTraceEvent(String application_name, String location, ETraceEventType control,
			DateTime timestamp) {

		// Check control type is not null and is either Start, Stop, Clear or Start New
		if (control != ETraceEventType.START && control != ETraceEventType.STOP && control != ETraceEventType.CLEAR
				&& control != ETraceEventType.START_NEW) {
			throw new XInvalidInput(control + " is not a valid type of control " + "TraceEvent. It must be one of "
					+ "either: START, STOP, CLEAR or " + "START_NEW.");
		}

		return createTraceEvent(application_name, location, control, timestamp, null, null, null, null);
	}

	/**
	 * Creates an Info {@link TraceEvent} populated with the given arguments.
	 * 
	 * @param application_name
	 *            name of the application name. May be {@code null}.
	 * @param location
	 *            location of the Remote Trace Event being created.
	 * @param timestamp
	 *            timestamp to use for the Remote Trace Event. May be {@code null}.
	 * @param info_message
	 *            info Remote Trace Event description. Cannot be {@code null}.
	 * @return Remote Trace Event.
	 */
	public static TraceEvent createInfoTraceEvent(String application_name, String location, DateTime timestamp,
			String info_message) {

		return createTraceEvent(application_name, location, ETraceEventType.INFO, timestamp, info_message, null, null,
				null);
	}

	/**
	 * Creates an event record {@link TraceEvent} populated with the given arguments.
	 * 
	 * @param application_name
	 *            name of the application name. May be {@code null}.
	 * @param location
	 *            location of the Remote Trace Event being created.
	 * @param event
	 *            event object to extract the details from
	 * @param formatted_parameters
	 *            an array containing the parameters of the event formatted as a
	 *            string.
	 * @param exception
	 *            exception being logged.
	 * @return Remote Trace Event.
	 */
	public static TraceEvent createEventRecordTraceEvent(String application_name, String location,
			AEventRecord event, String[] formatted_parameters, Throwable exception) {

		return createTraceEvent(application_name, location, ETraceEventType.AEVENTRECORD, null, null, event,
				formatted_parameters, exception);
	}

	/**
	 * Creates an Remote Trace Event populated with the given arguments.
	 * 
	 * @param application
	 *            name of the application (may be {@code null}).
	 * @param location
	 *            location of the Remote Trace Event being created.
	 * @param type
	 *            type of the Remote Trace Event being created.
	 * @param timestamp
	 *            timestamp to use for the Remote Trace Event. May be {@code null};
	 *            replaced by the event's time stamp if an event is given.
	 * @param desc
	 *            Remote Trace Event description. Cannot be {@code null} if type is
	 *            {@link ETraceEventType#INFO}.
	 * @param rtfw_event_record
	 *            the RTFW event or {@code null}.
	 * @param formatted_parameters
	 *            the formatted parameters or {@code null}.
	 * @param exception
	 *            the exception being logged or {@code null}.
	 * @return Remote Trace Event.
	 * @throws XInvalidInput
	 *             if the location or type is {@code null}; or if the type is
	 *             {@link ETraceEventType#INFO} and the description is
	 *             {@code null}.
	 */
	static TraceEvent createTraceEvent(String application, String location, ETraceEventType type, DateTime timestamp,
			String desc, AEventRecord rtfw_event_record, String[] formatted_parameters, Throwable exception) {
		// Create TraceEvent
		TraceEvent event = new TraceEvent();

		// Set the TraceEvent details
		if (location == null) {
			throw new XInvalidInput("The location for this Remote Trace Event cannot " + "be null.");
		}
		if (type == null) {
			throw new XInvalidInput("The type of this Remote Trace Event cannot be null.");
		}

		// Set the application name, location and type.
		if (application != null) {
			event.setApplication(new Utf8(application));
		} else {
			event.setApplication(null);
		}
		event.setLocation(new Utf8(location));
		event.setTraceType(type);

		// Set the description if it has been provided.
		if (desc == null && type == ETraceEventType.INFO) {
			throw new XInvalidInput("The description for an Info Remote Trace " + "Event cannot be null.");
		}
		Utf8 info_message = null;
		if (desc != null) {
			info_message = new Utf8(desc);
		}
		event.setDescription(info_message);

		// An attached event's own time stamp replaces any timestamp argument.
		if (rtfw_event_record != null) {
			timestamp = new DateTime(new Date(rtfw_event_record.getTimeStamp()));
		}

		// Set the timestamp now (may be null)
		Utf8 pretty_date = convertDateTimeToUtf8(timestamp);
		event.setTimestamp(pretty_date);

		// Finally, handle the EventRecord linked with the event, if there is one.
		event.setEventRecord(createEventRecord(rtfw_event_record, formatted_parameters, exception));

		return event;
	}

	/**
	 * Create an EventRecord object from a {@link AEventRecord} source.
	 * 
	 * The EventRecord also contains the title and message of the {@link AEventRecord} 
	 * instance populated with the details from this event.
	 * 
	 * @param rtfw_event_record the RTFW event object or {@code null} if not specified.
	 * @param formatted_parameters the specific parameters of the event, as a formatted string, or 
	 * {@code null} if not present.
	 * @param exception the error or {@code null} if not present.
	 * @return Event Record object.
	 */
	static EventRecord createEventRecord(AEventRecord rtfw_event_record, String[] formatted_parameters,
			Throwable exception) {

		if (rtfw_event_record == null) {
			return null;
		}

		EventRecord event_record = null;

		// Records are cached per support interface and event id, since title and message depend
		// only on these.
		String cache_key = rtfw_event_record.getSupportInterface() 
				+ "_" + Integer.toString(rtfw_event_record.getEventId());

		// retrieve the cache in use for this thread
		AvroObjectCache<String, EventRecord> cache = event_record_cache.get();

		// check whether the cache exists and if so, whether the source exists in the map.
		if (cache == null) {
			cache = new AvroObjectCache<>(AVRO_OBJECT_CACHE_SIZE);
			event_record_cache.set(cache);
		} else {
			// The returned record is shared with later calls on this thread, so callers must
			// serialize it before the next call overwrites its per-call fields.
			event_record = cache.get(cache_key);
		}

		if (event_record == null) {
			event_record = new EventRecord();

			// set the support interface (i.e. source) and event id
			String support_interface = rtfw_event_record.getSupportInterface();
			event_record.setSupportInterface(new Utf8(support_interface));

			String event_id = Integer.toString(rtfw_event_record.getEventId());
			event_record.setEventId(new Utf8(event_id));

			// set the title and message
			event_record.setTitle(new Utf8(rtfw_event_record.getUnformattedTitle()));
			event_record.setMessage(new Utf8(rtfw_event_record.getUnformattedMessage()));

			// cache the event record for the next time
			cache.put(cache_key, event_record);
		}

		// reset the fields that change per call, since cached records are reused
		event_record.setParams(null);
		event_record.setExceptionStackTrace(null);
		event_record.setBinaryData(null);

		// Set the event parameters
		List<CharSequence> params_list = new ArrayList<>();
		if (formatted_parameters != null) {
			for (int i = 0; i < formatted_parameters.length; i++) {
				params_list.add(new Utf8(formatted_parameters[i]));
			}
		}
		event_record.setParams(params_list);

		// Set the exception if there is one
		if (exception != null) {
			event_record.setExceptionStackTrace(Format.toStackBackTrace(exception));
		}

		// Handle the data byte array
		byte[] event_bin_data = rtfw_event_record.getData();
		ByteBuffer byte_buf = null;
		if (event_bin_data != null) {
			byte_buf = ByteBuffer.wrap(event_bin_data);
		}
		event_record.setBinaryData(byte_buf);

		return event_record;
	}

	/**
	 * Converts a {@link DateTime} to an {@link Utf8} using {@link #TIMESTAMP_FORMAT}.
	 * 
	 * @param timestamp
	 *            the timestamp in {@link DateTime} format.
	 * @return Utf8 representation of the timestamp, or {@code null} if the
	 *         timestamp is {@code null}.
	 */
	public static Utf8 convertDateTimeToUtf8(DateTime timestamp) {
		Utf8 pretty_date = null;
		if (timestamp != null) {
			pretty_date = new Utf8(timestamp.get(TIMESTAMP_FORMAT));
		}
		return pretty_date;
	}

	/**
	 * Converts an {@link Utf8} timestamp into a {@link DateTime}.
	 * @param timestamp the timestamp as a {@link Utf8} string to be parsed using 
	 * {@link #TIMESTAMP_FORMAT}.
	 * @return the timestamp as a {@link DateTime} object, or {@code null} if the
	 * timestamp is {@code null} or cannot be parsed.
	 */
	public static DateTime convertUtf8ToDateTime(Utf8 timestamp) {
		if (timestamp == null) {
			return null;
		}

		DateTime date_time = null;

		try {
			date_time = new DateTime(TIMESTAMP_FORMAT, timestamp.toString());
		} catch (ParseException e) {
			// date will be null which is ok
		}
		return date_time;
	}

	/**
	 * Resets the per-thread event record caches.
	 */
	public static void resetAvroObjectCache() {
		// reset all thread local variables
		event_record_cache = new ThreadLocal<>();
	}

	/**
	 * LinkedHashMap which removes eldest elements when max capacity is
	 * reached. The data stored in this cache is typically Avro event records.
	 *
	 * @param <K> key type.
	 * @param <V> value type.
	 */
	static class AvroObjectCache<K, V> extends LinkedHashMap<K, V> {

		private int cache_size = 0;

		public AvroObjectCache(int cache_size) {
			// building with access order set 'true' means that 'get' and 'put' 
			// return values so that recently accesses keys have priority to 
			// remaining in the map.
			super(16, .75f, true);
			this.cache_size = cache_size;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Evicts once the map grows one past the limit, keeping at most cache_size entries.
			return size() > cache_size;
		}
	}
}
