package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.IpcRssIso8583TemplateInitFailed;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

public class EndpointFilterRss extends EndpointFilter
{
	//---------------------------------------------------------------------------
	//	
	//	Private members.
	//
	//---------------------------------------------------------------------------
	private static int		MAXLEN			= 4096;
	/**
	 * In milliseconds: one second to wait for the next fragment of a partly received message
	 * before the parse error is raised.
	 */
	private static int		TIMEOUT			= 1 * 1000;
	
	/**
	 * Only one parser instance is kept, so every call to fromMsg writes over the fields of the
	 * message parsed before it; the message passed on is a copy of the raw bytes, not this object.
	 */
	private IMessage		msg				= new EndpointFilterRss.Iso8583Rss();
	/**
	 * Collects the fragments of messages not yet parsed. It belongs to this filter and is only
	 * read or written while holding mutex.
	 */
	private byte[]			buffer			= new byte[MAXLEN];
	private int				bytes_received	= 0;
	/**
	 * The last parse error, held so the timeout can raise it if no more data arrives.
	 */
	private XBelvidor		message_error	= null;
	private CallbackTimer	timer			= null;
	//---------------------------------------------------------------------------
	//	
	//	Override functions.
	//
	//---------------------------------------------------------------------------
	@Override
	public void send(byte[] data)
	{
		//	This is a single threaded scenario, one thread inserted into one end of the channel and other thread receiving from the other end.
		//	A single mutex for the overall channel would be enough to make the code thread safe. However for documentation purposes I will
		//	place a mutex in each of the critical methods in the class.
		
		synchronized (mutex)
		{
			// Outbound data is passed on unchanged; only inbound data is split into messages here.
			super.send(data);
		}
	}
	//..........................................................................
	@Override
	public void dataEvent(byte[] data)
	{
		//	This is a single threaded scenario, one thread inserted into one end of the channel and other thread receiving from the other end.
		//	A single mutex for the overall channel would be enough to make the code thread safe. However for documentation purposes I will
		//	place a mutex in each of the critical methods in the class.
		
		synchronized (mutex)
		{
			//	Cancel the timeout timer.
			if (timer != null)
				timer.stop();
			
			//	Is the data stream to large?
			if (bytes_received + data.length >= MAXLEN)
			{
				//	Safety.
				bytes_received	= 0;
				// The whole buffer is dropped, not just the new chunk, because data with no
				// boundary cannot be put back in line. The check uses >=, so at most MAXLEN - 1
				// bytes are ever kept; for example 4000 bytes held plus a 96 byte chunk is
				// dropped.
				return;
			}
			
			//	Copy data to buffer.
			System.arraycopy(data, 0, buffer, bytes_received, data.length);
			// The new chunk is appended after what is already held, so bytes_received always
			// counts the bytes at the front of buffer that wait to be parsed.
			bytes_received	+= data.length;
			
			//	Is the message complete?
			int offset;
			while (bytes_received > 0)
			{
			try
			{
				// fromMsg parses from the start of the buffer and returns how many bytes the first
				// message used. Every byte received so far is offered on each call, so a message
				// split over several dataEvent calls is parsed again from the start until it is
				// whole.
				offset = msg.fromMsg(Pack.getData(buffer, 0, bytes_received));
			}
			catch (XBelvidor e)
			{
				//	The other end of the IPC may send a message in fragments, so a partial message does not parse yet.
				//	Start a timeout and wait for the remainder of the message to come in, else throw the exception we caught.
				message_error	= e;
				// A new timer is made on each failed parse while the one started before it was
				// stopped at the top of this method, so at most one timeout is pending. If the
				// rest of the message never arrives, processTimeout drops the buffer and rethrows
				// the last parse error.
				timer	= new CallbackTimer((ICallbackTimerUser) this, TIMEOUT, this);
				// Nothing is passed on and the bytes stay in the buffer until more data arrives or
				// the timer fires.
				return;
			}
			
			//	Pass message along.
			super.dataEvent(Pack.getData(buffer, 0, offset));
			
			//	Remove the data just process leaving the rest in the buffer to wait for the next message.
			bytes_received	-= offset;
			// The bytes from offset up to bytes_received start the next message, so they move to
			// the front of the buffer; with this shift, a burst that holds one and a half messages
			// keeps the half for the next call.
			if (bytes_received > 0)
				System.arraycopy(buffer, offset, buffer, 0, bytes_received);
			}
		}
	}
	//---------------------------------------------------------------------------
	//	
	//	ICallbackTimerUser interface support. This timer is only started when an exception is about to be thrown, because we did not get the ISO header as expected. 
	//	Here we get a chance to wait for a possible 2nd message fragment to come in, that would complete the message.
	//	
	//---------------------------------------------------------------------------
	public void processTimeout(Object state) throws XBelvidor
	{
		//	This is a single threaded scenario, one thread inserted into one end of the channel and other thread receiving from the other end.
		//	A single mutex for the overall channel would be enough to make the code thread safe. However for documentation purposes I will
		//	place a mutex in each of the critical methods in the class.
		
		synchronized (mutex)
		{
			//	Safety.
			bytes_received	= 0;
			
			//	Throw the exception.
			throw message_error;
		}
	}
	//---------------------------------------------------------------------------
	
	public static final class Iso8583Rss extends Iso8583
	{
        //---------------------------------------------------------------------------
        // Message type
        //---------------------------------------------------------------------------
        public static final class MsgType
        {
            /**
             * The message type values are written as hex, so 0x1804 reads as type 1804.
             */
            public static final int CONNECTION_REQ = 0x1804;
            public static final int CONNECTION_RSP = 0x1805;
            public static final int PAYMENT_REQ = 0x1200;
            public static final int PAYMENT_REP = 0x1201;
            public static final int PAYMENT_RSP = 0x1210;
            public static final int VALIDATION_REQ = 0x1304;
            public static final int VALIDATION_REP = 0x1305;
            public static final int VALIDATION_RSP = 0x1314;
            public static final int END_CONNECTION_REQ= 0x1524;
            public static final int END_CONNECTION_REP = 0x1525;
            public static final int END_CONNECTION_RSP = 0x1534;
    
            
            private MsgType() {} //	Should never be called.
        }
		//---------------------------------------------------------------------------
		// Bitmap fields
		//---------------------------------------------------------------------------
        public static final class Bit
        {
        		/**
        		 * The comment on each field gives its length rule; the formatters in the static
        		 * block below are the ones actually applied.
        		 */
        		public static final int _002_MSISDN                  =  2;	//	CHAR, N..19, LLVAR				
        		public static final int _003_PROCESSING_CODE         =  3;	//	CHAR, N6, FIXED
        		public static final int _004_AMOUNT_TRANSACTION      =  4;	//	CHAR, N12, FIXED
        		public static final int _011_SYSTEMS_TRACE_AUDIT_NR  = 11;	//	CHAR, N6, FIXED
        		public static final int _012_DATE_TIME_LOCAL         = 12;	//	CHAR, N15, FIXED
        		public static final int _022_POS_DATA_CODE           = 22;	//	CHAR, N12, FIXED
        		public static final int _024_FUNCTION_CODE           = 24;	//	CHAR, N3, FIXED
        		public static final int _026_CARD_ACCEPTOR_BUSINESS_CODE=26;	//	CHAR, N4, FIXED
        		public static final int _029_RECON_INDICATOR         = 29;	//	CHAR, N3, FIXED
        		public static final int _030_AMOUNT_ORIGINAL         = 30;	//	CHAR, N12, FIXED
        		public static final int _032_ACQUIRING_INST_ID_CODE	 = 32;	//	CHAR, N..11, LLVAR
        		public static final int _033_FORWARDING_INST_ID_CODE = 33;	//	CHAR, N..11, LLVAR
        		public static final int _039_ACTION_CODE             = 39;	//	CHAR, N3, FIXED
        		public static final int _043_CARD_ACCEPTOR_NAME      = 43;	//	CHAR, N..99, LLVAR
        		public static final int _048_ADDITIONAL_DATA         = 48;	//	CHAR, N..999, LLLVAR
        		public static final int _049_TRAN_CURRENCY_CODE      = 49;	//	CHAR, N3, FIXED
        		public static final int _058_AUTH_AGENT_ID           = 58;	//	CHAR, N..11, LLVAR
        		public static final int _059_TRANSPORT_DATA          = 59;	//	CHAR, N3, FIXED
        		public static final int _064_AUTHENTICATION_CODE     = 64;	//	CHAR, N8, FIXED
        		public static final int _072_DATA_RECORD             = 72;	//	CHAR, N3, FIXED
        		public static final int _074_CHARGE_NUMBER           = 74;	//	CHAR, N10, FIXED
        		public static final int _086_CHARGE_AMOUNT           = 86;	//	CHAR, N16, FIXED
        		public static final int _093_TRAN_DEST_INST_ID       = 93;	//	CHAR, N..11, LLVAR
        		public static final int _094_TRAN_ORIG_INST_ID       = 94;	//	CHAR, N..11, LLVAR
        		public static final int _101_FILE_NAME        		 = 101;	//	CHAR, N..11, LLVAR

            
            private Bit() {} //	Should never be called.
        }
        //---------------------------------------------------------------------------
        // Function code
        //---------------------------------------------------------------------------
        public static final class FunctionCode
        {
            public static final String PAYMENT   = "200";
            public static final String VALIDATION= "305";
            public static final String SIGNON    = "801";
            public static final String SIGNOFF   = "802";
            public static final String TEST      = "831";

            
            private FunctionCode() {} //	Should never be called.
        }
        //---------------------------------------------------------------------------
        // File name constants
        //---------------------------------------------------------------------------
        public static final class FileName
        {
            public static final String CUMS_MSISDN = "CUMS_MSISDN";

            private FileName() {} //	Should never be called.
        } 
        //---------------------------------------------------------------------------
        // Field status code constants
        //---------------------------------------------------------------------------
        public static final class StatusCode
        {
        	 public static final String _000_APPROVED = "000";
        	 public static final String _001_BANK_OPEN = "001";
        	 public static final String _002_BANK_CLOSED = "002";
        	 public static final String _054_BANK_NOT_EXIST = "054";
        	 public static final String _084_WRONG_SESSION = "084";
        	 public static final String _087_WRONG_MAC = "087";
			 public static final String _100_RECHARGE_OK = "100";
			 public static final String _101_RECHARGE_NO_OK = "101";
			 public static final String _111_INVALID_CARD = "111";
        	 public static final String _300_SUCCESSFUL = "300";
        	 public static final String _301_NOT_SUPPORTED = "301";        	 
        	 public static final String _400_VALIDATION_OK = "400";
        	 public static final String _401_VALIDATION_NO_OK = "401";
			 public static final String _500_SIGNOFF_OK = "500";
			 public static final String _501_SIGNOFF_NO_OK = "501";
			 public static final String _902_INVALID_TRAN = "902";
			 public static final String _903_RE_ENTER_TRAN = "903";
			 public static final String _904_FORMAT_ERROR = "904";
			 public static final String _909_SYSTEM_MALFUNCTION = "909";
        	
            private StatusCode() {} //	Should never be called.
        }
        //---------------------------------------------------------------------------
        //	
        //	iso_rss_sw template
        //	
        //---------------------------------------------------------------------------
        private static Iso8583.Template iso_rss_template = null;

        static
        {
            try
            {
                // The zeros mean no tpdu, no header, no system file and no activity file, so a
                // message starts with the message type straight away.
                iso_rss_template = new Iso8583.Template(0, 0, 0, 0);        //	no tpdu, no hdr, no system file and no activity file.    
            }
            catch (XInputParameterError e)
            {
                //
                // Should never get here
                //
                EventRecorder.recordEvent(new IpcRssIso8583TemplateInitFailed());

                // The class cannot parse anything without a template, so the process stops instead
                // of running on with a null template.
                System.exit(1);
            }
            
            //
            // No need to try and catch exceptions as the formatters are statically declared
            //
            //	Define msisdn field formatter
            iso_rss_template.putFieldFormatter(Bit._002_MSISDN, new Formatter(LengthFormatter.getVar(2, 19), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._003_PROCESSING_CODE, new Formatter(LengthFormatter.getFixed(6), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._004_AMOUNT_TRANSACTION, new Formatter(LengthFormatter.getFixed(12), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._011_SYSTEMS_TRACE_AUDIT_NR, new Formatter(LengthFormatter.getFixed(6), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._012_DATE_TIME_LOCAL, new Formatter(LengthFormatter.getFixed(15), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._022_POS_DATA_CODE, new Formatter(LengthFormatter.getFixed(12), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._024_FUNCTION_CODE, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._026_CARD_ACCEPTOR_BUSINESS_CODE, new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._029_RECON_INDICATOR, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._030_AMOUNT_ORIGINAL, new Formatter(LengthFormatter.getFixed(12), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._032_ACQUIRING_INST_ID_CODE, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._033_FORWARDING_INST_ID_CODE, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._039_ACTION_CODE, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._043_CARD_ACCEPTOR_NAME, new Formatter(LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getNone()));
            // Field 48 is the only field with a three digit length prefix, which allows up to 999
            // characters.
            iso_rss_template.putFieldFormatter(Bit._048_ADDITIONAL_DATA, new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._049_TRAN_CURRENCY_CODE, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._058_AUTH_AGENT_ID, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._059_TRANSPORT_DATA, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._064_AUTHENTICATION_CODE, new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._072_DATA_RECORD, new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._074_CHARGE_NUMBER, new Formatter(LengthFormatter.getFixed(10), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._086_CHARGE_AMOUNT, new Formatter(LengthFormatter.getFixed(16), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._093_TRAN_DEST_INST_ID, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._094_TRAN_ORIG_INST_ID, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            iso_rss_template.putFieldFormatter(Bit._101_FILE_NAME, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getNone()));
            
        }
        //---------------------------------------------------------------------------
        //	
        //	iso8583rss
        //	
        //---------------------------------------------------------------------------
        public Iso8583Rss()                    		{ super(iso_rss_template);          }

	};
};
