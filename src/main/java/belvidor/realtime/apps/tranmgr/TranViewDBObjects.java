/*
 * Holds the names of database stored procedures and the integer positions of their parameters.
 * Callers in this package can use a named constant for each slot instead of a bare number. Every
 * field is a static final constant, so nothing here runs or keeps state. Inside each nested class,
 * positions count up from 1, and the three-digit prefix on each constant name equals its value.
 * The classes come in W_ and R_ pairs whose shared names hold the same numbers, so each pair has
 * to be edited together.
 */
package belvidor.realtime.apps.tranmgr;

/**
 * The class is package-private, so only types in belvidor.realtime.apps.tranmgr can refer to it.
 * Its nested classes hold only static fields and act as namespaces, each grouping the positions of
 * one layout under a single name.
 */
class TranViewDBObjects
{
	//------------------------------------------------------------------------
	// Stored procedures
	//------------------------------------------------------------------------

	public static final String PROC_TM_TRANS_INSERT				= "tm_tran_insert";
	/**
	 * The constant name says TRANS while the routine name says tran, and the rest of the wording
	 * also differs. To trace a call to the database side, search for the string value rather than
	 * the constant name.
	 */
	public static final String PROC_TM_TRANS_GET_BY_TRAN_NR		= "tm_tran_get_with_tran_nr";
	/**
	 * The constant name ends in SWITCH_KEY, but the routine name it holds ends in source_key. A
	 * text search for one word will not find the other.
	 */
	public static final String PROC_TM_TRANS_GET_BY_SWITCH_KEY	= "tm_tran_get_with_source_key";
	/**
	 * Apart from the TRANS/tran spelling, the constant name and routine name use the same words
	 * here.
	 */
	public static final String PROC_TM_TRANS_GET_FURTHEST_NEXT_TRAN	= "tm_tran_get_furthest_next_tran";
	/**
	 * The constant adds IS_TRAN to its name, while the routine name is just tm_tran_present, so
	 * the two read differently in a search.
	 */
	public static final String PROC_TM_TRANS_IS_TRAN_PRESENT = "tm_tran_present";
	/**
	 * This is the last of the six tm_tran routine names. The positions defined further down sit in
	 * separate classes and are not linked to any of these strings by code in this file.
	 */
	public static final String PROC_TM_TRANS_UPDATE				= "tm_tran_update";

	/**
	 * The four names from here on share the tm_tv prefix, which sets them apart from the tm_tran
	 * routines above.
	 */
	public static final String PROC_GET_CURRENT_PARTITION_INFO ="tm_tv_get_partition_info";
	public static final String PROC_DROP_AGED_TABLES		   = "tm_tv_drop_aged_tables";
	public static final String PROC_PREPARE_PENDING_PARTITION  = "tm_tv_prepare_pending";
	public static final String PROC_ACTIVATE_PENDING_PARTITION = "tm_tv_activate_pending";

	//------------------------------------------------------------------------
	// Sproc parameters
	//------------------------------------------------------------------------

	public static class W_TM_TRANS_RET
	{
		/**
		 * PARAMETER_COUNT is its own literal and is not derived from the positions below. Adding
		 * or removing a position leaves it unchanged unless someone edits it by hand.
		 */
		public static final int PARAMETER_COUNT						= 4;

		/**
		 * Positions are 1-based, so the first slot is 1, not 0. The three-digit prefix repeats the
		 * value so that order can be read from the name.
		 */
		public static final int _001_TRAN_NR									= 1;
		/**
		 * The same two retention names reappear near the end of W_TM_TRANS at position 201.
		 * Position 2 here matches 201 there (an offset of 199), and position 3 matches 201 as well
		 * (an offset of 198). Because the offsets differ, map between the two layouts by name, not
		 * by arithmetic.
		 */
		public static final int _002_SRCNODE_RETENTION_DATA				= 2;
		public static final int _003_SNKNODE_RETENTION_DATA					= 3;
	}

	/**
	 * This class repeats the names and values of W_TM_TRANS_RET as a separate class. A change to
	 * one is not reflected in the other, so edit both at once.
	 */
	public static class R_TM_TRANS_RET
	{
		/**
		 * This count is a separate literal from the one in W_TM_TRANS_RET, even though both
		 * currently read 4.
		 */
		public static final int PARAMETER_COUNT						= 4;

		/**
		 * TRAN_NR is position 1 here, as it is in the TRAN_LEGS and TRANS layouts.
		 */
		public static final int _001_TRAN_NR									= 1;
		public static final int _002_SRCNODE_RETENTION_DATA				= 2;
		public static final int _003_SNKNODE_RETENTION_DATA					= 3;
	}

	/**
	 * Slots 3 to 9 here carry the same LEG names as positions 204 to 210 of W_TM_TRANS. Subtract
	 * 201 to go from the wide layout to this one. For example, _206_SINK_REQ_LEG there matches
	 * _005_SINK_REQ_LEG here.
	 */
	public static class W_TM_TRAN_LEGS
	{
		/**
		 * This count is set for this layout alone and cannot be worked out from the constants
		 * declared below.
		 */
		public static final int PARAMETER_COUNT						= 10;

        /**
         * TRAN_NR stays at 1 in this layout but sits at 3 in the MATCHES layouts. Always take the
         * index from the class that describes the call at hand.
         */
        public static final int _001_TRAN_NR                                      = 1;
        /**
         * MSG_TYPE is position 2 here but 5 in W_TM_TRANS and R_TM_TRANS. The same name does not
         * imply the same slot across layouts.
         */
        public static final int _002_MSG_TYPE                                     = 2;
        /**
         * This is the first of seven LEG positions, running from 3 to 9 in the same order as the
         * wide layout's 204 to 210.
         */
        public static final int _003_SOURCE_REQ_OR_ADV_LEG                        = 3;
        public static final int _004_SOURCE_CMP_LEG                               = 4;
        public static final int _005_SINK_REQ_LEG                                 = 5;
        public static final int _006_SINK_CMP_LEG                                 = 6;
        public static final int _007_SINK_ADV_LEG                                 = 7;
        public static final int _008_SINK_REV_LEG                                 = 8;
        public static final int _009_SINK_NOTIFY_ADV_LEG                          = 9;
	}

	/**
	 * These are the same values as W_TM_TRAN_LEGS, held in a separate class. Its numbers have to
	 * be edited alongside that class or the two will disagree.
	 */
	public static class R_TM_TRAN_LEGS
	{
		public static final int PARAMETER_COUNT						= 10;

        /**
         * Every position in this class equals its twin in W_TM_TRAN_LEGS. For example,
         * _009_SINK_NOTIFY_ADV_LEG is 9 in both.
         */
        public static final int _001_TRAN_NR                                      = 1;
        public static final int _002_MSG_TYPE                                     = 2;
        public static final int _003_SOURCE_REQ_OR_ADV_LEG                        = 3;
        public static final int _004_SOURCE_CMP_LEG                               = 4;
        public static final int _005_SINK_REQ_LEG                                 = 5;
        public static final int _006_SINK_CMP_LEG                                 = 6;
        public static final int _007_SINK_ADV_LEG                                 = 7;
        public static final int _008_SINK_REV_LEG                                 = 8;
        public static final int _009_SINK_NOTIFY_ADV_LEG                          = 9;
	}

	/**
	 * Here TRAN_NR comes third, after SRCNODE and TRANSACTION_REFERENCE. Code that borrowed
	 * TRAN_NR from another class would get 1 and address the SRCNODE slot, so take positions only
	 * from this class.
	 */
	public static class W_TM_TRAN_MATCHES
	{
		/**
		 * This count is kept as its own literal, like the others in this file. Moving a position
		 * does not change it.
		 */
		public static final int PARAMETER_COUNT						= 6;

		/**
		 * SRCNODE takes slot 1 in this layout, whereas in W_TM_TRANS the SRCNODE-prefixed fields
		 * start at 9.
		 */
		public static final int _001_SRCNODE									= 1;
		public static final int _002_TRANSACTION_REFERENCE				= 2;
		public static final int _003_TRAN_NR								    = 3;
        /**
         * PARTITION_NR and TRAN_TIMESTAMP appear only in the two MATCHES classes. No other layout
         * in this file names them.
         */
        public static final int _004_PARTITION_NR                                 = 4;
        public static final int _005_TRAN_TIMESTAMP                               = 5;
	}

	/**
	 * This class mirrors W_TM_TRAN_MATCHES value for value, so its five positions have to change
	 * together with that class.
	 */
	public static class R_TM_TRAN_MATCHES
	{
		public static final int PARAMETER_COUNT						= 6;

		/**
		 * SRCNODE is 1 here, matching W_TM_TRAN_MATCHES.
		 */
		public static final int _001_SRCNODE									= 1;
		public static final int _002_TRANSACTION_REFERENCE				= 2;
		public static final int _003_TRAN_NR								    = 3;
        public static final int _004_PARTITION_NR                                 = 4;
        public static final int _005_TRAN_TIMESTAMP                               = 5;
	}

	/**
	 * This is the widest layout. Its first 200 positions carry the same names and values as
	 * R_TM_TRANS. The positions from 201 up (fifteen constants ending at 214) exist only in this
	 * class.
	 */
	public static class W_TM_TRANS
	{

		/**
		 * Here the count equals the last position, _214_TRAN_REFERENCE. Appending a position after
		 * 214 needs this literal raised by hand.
		 */
		public static final int PARAMETER_COUNT						= 214;
		/**
		 * Positions 1 to 200 must stay identical to R_TM_TRANS. Changing a value here without the
		 * other class makes the two layouts name different slots for the same field.
		 */
		public static final int _001_TRAN_NR									= 1;
		public static final int _002_TOTALS_PROCESSING						= 2;
		public static final int _003_STATE									= 3;
		public static final int _004_MSG_CLASS								= 4;
		public static final int _005_MSG_TYPE								= 5;
		public static final int _006_DRAFT_CAPTURE							= 6;
		public static final int _007_STAND_IN								= 7;
		public static final int _008_SOURCE_NODE							= 8;
		/**
		 * SRCNODE-prefixed fields fill 9 to 28, apart from SOURCE_NODE at 8 just above. The sink
		 * block starts at 29 with SINK_NODE.
		 */
		public static final int _009_SRCNODE_KEY							= 9;
		public static final int _010_SRCNODE_SYS_TRACE						= 10;
		/**
		 * From SETTLE_ENTITY through ECHO_DATA, each SNKNODE slot is its SRCNODE twin plus 22. For
		 * example, 15 SRCNODE_AMOUNT_REQUESTED matches 37 SNKNODE_AMOUNT_REQUESTED, and 27
		 * ECHO_DATA matches 49. SYS_TRACE and ADDITIONAL_DATA do not follow this pattern: the sink
		 * side has three SYS_TRACE slots (30 to 32) and no ADDITIONAL_DATA.
		 */
		public static final int _011_SRCNODE_SETTLE_ENTITY					= 11;
		/**
		 * The four ABORT positions, 111 to 114, form one contiguous block sitting between the
		 * POS/address data and the IN message block.
		 */
		public static final int _012_SRCNODE_BATCH							= 12;
		public static final int _013_SRCNODE_BATCH_EXCEPTION				= 13;
		public static final int _014_SRCNODE_DATE_SETTLE					= 14;
		public static final int _015_SRCNODE_AMOUNT_REQUESTED				= 15;
		/**
		 * IN_ fields run from 115 to 127 and OUT_ fields from 128 to 140. For the twelve names
		 * from REQ to ACTIV_ADV_RSP, the OUT slot is the IN slot plus 13, so IN_REV 121 matches
		 * OUT_REV 134. The thirteenth entries use different names: IN_NOTIFY_ADV_RSP and
		 * OUT_NOTIFY_ADV.
		 */
		public static final int _016_SRCNODE_AMOUNT_APPROVED				= 16;
		public static final int _017_SRCNODE_AMOUNT_FINAL					= 17;
		public static final int _018_SRCNODE_CASH_REQUESTED					= 18;
		public static final int _019_SRCNODE_CASH_APPROVED					= 19;
		public static final int _020_SRCNODE_CASH_FINAL						= 20;
		public static final int _021_SRCNODE_FEE							= 21;
		public static final int _022_SRCNODE_FEE_PROC						= 22;
		public static final int _023_SRCNODE_CURRENCY_CODE					= 23;
		public static final int _024_SRCNODE_CONVERSION_RATE				= 24;
		public static final int _025_SRCNODE_DATE_CONVERSION				= 25;
		public static final int _026_SRCNODE_ORIGINAL_DATA					= 26;
		public static final int _027_SRCNODE_ECHO_DATA						= 27;
		/**
		 * This is the last IN_ position. The OUT_ block begins immediately after at 128.
		 */
		public static final int _028_SRCNODE_ADDITIONAL_DATA				= 28;
		/**
		 * ADDITIONAL_DATA at 28 has no SNKNODE counterpart. That is why the sink block ends at
		 * ECHO_DATA, 49.
		 */
		public static final int _029_SINK_NODE								= 29;
		public static final int _030_SNKNODE_REQ_SYS_TRACE					= 30;
		public static final int _031_SNKNODE_REV_SYS_TRACE					= 31;
		public static final int _032_SNKNODE_ADV_SYS_TRACE					= 32;
		public static final int _033_SNKNODE_SETTLE_ENTITY					= 33;
		public static final int _034_SNKNODE_BATCH							= 34;
		public static final int _035_SNKNODE_BATCH_EXCEPTION				= 35;
		public static final int _036_SNKNODE_DATE_SETTLE					= 36;
		public static final int _037_SNKNODE_AMOUNT_REQUESTED				= 37;
		public static final int _038_SNKNODE_AMOUNT_APPROVED				= 38;
		public static final int _039_SNKNODE_AMOUNT_FINAL					= 39;
		public static final int _040_SNKNODE_CASH_REQUESTED					= 40;
		/**
		 * This is the last OUT_ position. Its name ends in ADV rather than ADV_RSP, unlike the IN_
		 * entry at 127.
		 */
		public static final int _041_SNKNODE_CASH_APPROVED					= 41;
		/**
		 * Generic fields resume here after the message blocks. The numbering stays contiguous, so
		 * anything inserted before this point would shift every later constant and its twin in
		 * R_TM_TRANS.
		 */
		public static final int _042_SNKNODE_CASH_FINAL						= 42;
		public static final int _043_SNKNODE_FEE							= 43;
		public static final int _044_SNKNODE_FEE_PROC						= 44;
		/**
		 * SNKNODE-prefixed fields also appear outside the 29 to 49 block: here, at 145, 148, 168,
		 * 178, 180, 186, 188, 193 to 195, and at 201. Code that looks only at that block misses
		 * them.
		 */
		public static final int _045_SNKNODE_CURRENCY_CODE					= 45;
		public static final int _046_SNKNODE_CONVERSION_RATE				= 46;
		/**
		 * The three FEE..ORIGINAL slots, 146 to 148, pair with FEE_TRAN at 71, SRCNODE_FEE at 21
		 * and SNKNODE_FEE at 43 by name only. Their numbers share no fixed offset.
		 */
		public static final int _047_SNKNODE_DATE_CONVERSION				= 47;
		public static final int _048_SNKNODE_ORIGINAL_DATA					= 48;
		public static final int _049_SNKNODE_ECHO_DATA						= 49;
		public static final int _050_CONTROL_NODE							= 50;
		public static final int _051_TOTALS_GROUP							= 51;
		public static final int _052_PAN									= 52;
		public static final int _053_TRAN_TYPE								= 53;
		public static final int _054_FROM_ACCOUNT							= 54;
		public static final int _055_TO_ACCOUNT								= 55;
		public static final int _056_AMOUNT_TRAN_REQUESTED					= 56;
		public static final int _057_AMOUNT_TRAN_APPROVED					= 57;
		public static final int _058_AMOUNT_TRAN_FINAL						= 58;
		public static final int _059_AMOUNT_CASH_REQUESTED					= 59;
		public static final int _060_AMOUNT_CASH_APPROVED					= 60;
		public static final int _061_AMOUNT_CASH_FINAL						= 61;
		public static final int _062_GMT_DATE_TIME							= 62;
		public static final int _063_TIME_LOCAL								= 63;
		public static final int _064_DATE_LOCAL								= 64;
		public static final int _065_EXPIRY_DATE							= 65;
		public static final int _066_MERCHANT_TYPE							= 66;
		public static final int _067_POS_ENTRY_MODE							= 67;
		/**
		 * The three IMPACT positions, 167 to 169, follow the same source, sink, tran order as the
		 * earlier amount fields but sit far from them.
		 */
		public static final int _068_POS_CONDITION_CODE						= 68;
		public static final int _069_POS_PIN_CAPTURE_CODE					= 69;
		public static final int _070_AUTH_ID_RSP_LENGTH						= 70;
		public static final int _071_FEE_TRAN								= 71;
		public static final int _072_FEE_TRAN_PROC							= 72;
		public static final int _073_ACQUIRING_INST							= 73;
		public static final int _074_FORWARDING_INST						= 74;
		public static final int _075_TRACK2_DATA							= 75;
		public static final int _076_RET_REF_NO								= 76;
		public static final int _077_AUTH_ID_RSP							= 77;
		public static final int _078_RSP_CODE_REQ_RSP						= 78;
		public static final int _079_RSP_CODE_CMP							= 79;
		public static final int _080_RSP_CODE_REV							= 80;
		public static final int _081_SERVICE_RESTRICTION_CODE				= 81;
		/**
		 * PAN at 52, PAN_ENCRYPTED at 181 and PAN_REFERENCE at 182 are three separate slots.
		 * Filling one does not fill the others.
		 */
		public static final int _082_CARD_ACCEPTOR_TERM_ID					= 82;
		public static final int _083_CARD_ACCEPTOR_ID_CODE					= 83;
		public static final int _084_CARD_ACCEPTOR_NAME_LOC					= 84;
		public static final int _085_ADDITIONAL_RSP_DATA					= 85;
		/**
		 * The four PREAUTH positions, 185 to 188, alternate between unprefixed and
		 * SNKNODE-prefixed names.
		 */
		public static final int _086_CURRENCY_CODE_TRAN						= 86;
		public static final int _087_AMOUNT_AVAILABLE						= 87;
		public static final int _088_LEDGER_BALANCE							= 88;
		public static final int _089_AUTH_LIFE_CYCLE						= 89;
		public static final int _090_AUTHORISING_INST						= 90;
		public static final int _091_EXTENDED_PAYMENT_CODE					= 91;
		public static final int _092_PAYEE									= 92;
		public static final int _093_RECEIVING_INST							= 93;
		public static final int _094_ACCOUNT_ID_1							= 94;
		public static final int _095_ACCOUNT_ID_2							= 95;
		public static final int _096_POS_DATA_CODE							= 96;
		public static final int _097_POS_DATA								= 97;
		public static final int _098_SERVICE_STATION_DATA					= 98;
		public static final int _099_AUTHORISATION_REASON					= 99;
		public static final int _100_AUTHORISATION_TYPE						= 100;
		/**
		 * This is the last position shared with R_TM_TRANS, which declares nothing beyond 200.
		 */
		public static final int _101_CHECK_DATA								= 101;
		public static final int _102_MSG_REASON_CODE_REQ_IN					= 102;
		public static final int _103_MSG_REASON_CODE_REQ_OUT				= 103;
		public static final int _104_MSG_REASON_CODE_REV					= 104;
		public static final int _105_MSG_REASON_CODE_ADV					= 105;
		public static final int _106_TERMINAL_OWNER							= 106;
		public static final int _107_POS_GEOGRAPHIC_DATA					= 107;
		public static final int _108_SPONSOR_BANK							= 108;
		public static final int _109_ADDR_VERIFICATION_DATA					= 109;
		public static final int _110_ADDR_VERIFICATION_RESULT				= 110;
		public static final int _111_ABORT_TIME								= 111;
		public static final int _112_ABORT_REASON							= 112;
		public static final int _113_ABORT_STATE							= 113;
		public static final int _114_ABORT_RSP_CODE							= 114;
		public static final int _115_IN_REQ									= 115;
		public static final int _116_IN_REQ_RSP								= 116;
		public static final int _117_IN_CMP									= 117;
		public static final int _118_IN_CMP_RSP								= 118;
		public static final int _119_IN_ADV									= 119;
		public static final int _120_IN_ADV_RSP								= 120;
		public static final int _121_IN_REV									= 121;
		public static final int _122_IN_REV_RSP								= 122;
		public static final int _123_IN_RECON_ADV							= 123;
		public static final int _124_IN_RECON_ADV_RSP						= 124;
		public static final int _125_IN_ACTIV_ADV							= 125;
		public static final int _126_IN_ACTIV_ADV_RSP						= 126;
		public static final int _127_IN_NOTIFY_ADV_RSP						= 127;
		public static final int _128_OUT_REQ								= 128;
		public static final int _129_OUT_REQ_RSP							= 129;
		public static final int _130_OUT_CMP								= 130;
		public static final int _131_OUT_CMP_RSP							= 131;
		public static final int _132_OUT_ADV								= 132;
		public static final int _133_OUT_ADV_RSP							= 133;
		public static final int _134_OUT_REV								= 134;
		public static final int _135_OUT_REV_RSP							= 135;
		public static final int _136_OUT_RECON_ADV							= 136;
		public static final int _137_OUT_RECON_ADV_RSP						= 137;
		public static final int _138_OUT_ACTIV_ADV							= 138;
		public static final int _139_OUT_ACTIV_ADV_RSP						= 139;
		public static final int _140_OUT_NOTIFY_ADV							= 140;
		public static final int _141_USER_RESERVED_1						= 141;
		public static final int _142_CARD_SEQ_NR							= 142;
		public static final int _143_TRAN_NR_PREV							= 143;
		public static final int _144_SNKNODE_ACQUIRING_INST					= 144;
		public static final int _145_SNKNODE_FORWARDING_INST				= 145;
		public static final int _146_FEE_TRAN_ORIGINAL						= 146;
		public static final int _147_SRCNODE_FEE_ORIGINAL					= 147;
		public static final int _148_SNKNODE_FEE_ORIGINAL					= 148;
		public static final int _149_ACQUIRER_PARTICIPANT					= 149;
		public static final int _150_ISSUER_PARTICIPANT						= 150;
		public static final int _151_FILE_UPDATE_CODE						= 151;
		public static final int _152_FILE_UPDATE_NAME						= 152;
		public static final int _153_FILE_RECORD_ID							= 153;
		public static final int _154_BANK_DETAILS							= 154;
		public static final int _155_PAYEE_NAME_AND_ADDRESS					= 155;
		public static final int _156_PAYER_ACCOUNT_ID						= 156;
		public static final int _157_ICC_DATA_REQ							= 157;
		public static final int _158_ICC_DATA_RSP							= 158;
		public static final int _159_STRUCTURED_DATA_REQ					= 159;
		public static final int _160_STRUCTURED_DATA_RSP					= 160;
		public static final int _161_CARD_PRODUCT							= 161;
		public static final int _162_SRCNODE_ORIGINAL_NODE					= 162;
		public static final int _163_SRCNODE_ORIGINAL_KEY					= 163;
		public static final int _164_CARD_VERIFICATION_RESULT				= 164;
		public static final int _165_SECURE_3D_RESULT						= 165;
		public static final int _166_TRACK1_DATA							= 166;
		public static final int _167_SRCNODE_AMOUNT_IMPACT					= 167;
		public static final int _168_SNKNODE_AMOUNT_IMPACT					= 168;
		public static final int _169_AMOUNT_TRAN_IMPACT						= 169;
		public static final int _170_ORIG_AUTH_DATE_SETTLE_REQ				= 170;
		public static final int _171_ORIG_AUTH_DATE_SETTLE_RSP				= 171;
		public static final int _172_ISSUER_NETWORK_ID						= 172;
		public static final int _173_UCAF_DATA								= 173;
		public static final int _174_EXTENDED_TRAN_TYPE						= 174;
		public static final int _175_FROM_ACC_TYPE_QUALIFIER				= 175;
		public static final int _176_TO_ACC_TYPE_QUALIFIER					= 176;
		public static final int _177_ACQUIRER_NETWORK_ID					= 177;
		public static final int _178_SNKNODE_CARD_ACCEPTOR_ID				= 178;
		public static final int _179_SRCNODE_BATCH_SETTLE_DATE				= 179;
		public static final int _180_SNKNODE_BATCH_SETTLE_DATE				= 180;
		public static final int _181_PAN_ENCRYPTED							= 181;
		public static final int _182_PAN_REFERENCE							= 182;
		public static final int _183_CUSTOMER_ID							= 183;
		public static final int _184_EXTENDED_DATA							= 184;
		public static final int _185_AMNT_TRAN_PREAUTH						= 185;
		public static final int _186_SNKNODE_AMNT_TRAN_PREAUTH				= 186;
		public static final int _187_FEE_TRAN_PREAUTH						= 187;
		public static final int _188_SNKNODE_FEE_TRAN_PREAUTH				= 188;
		public static final int _189_NETWORK_ID_ACTUAL						= 189;
		public static final int _190_NETWORK_PROGRAM_ID_ACTUAL				= 190;
		public static final int _191_NETWORK_FEE_ACTUAL						= 191;
		public static final int _192_CREDIT_DEBIT_CONVERSION				= 192;
		public static final int _193_SNKNODE_CA_TERM_ID						= 193;
		public static final int _194_SNKNODE_EXTD_CA_TERM_ID				= 194;
		public static final int _195_SNKNODE_EXTD_CA_ID_CODE				= 195;
		public static final int _196_SUSPENDED								= 196;
		public static final int _197_CUSTOMER_TRAN_NR						= 197;
		public static final int _198_EXTERNAL_TRAN_NR_NEXT					= 198;
		public static final int _199_CARD_ACCEPTOR_PHONE_NR					= 199;
		public static final int _200_DCC_STATUS_CODE                        = 200;
		/**
		 * This constant and the next both hold 201. Code using either name addresses the same
		 * single slot, even though the two names differ.
		 */
		public static final int _201_SNKNODE_RETENTION_DATA					= 201;
		/**
		 * This one shares the value 201 with the SNKNODE constant above. The positions that follow
		 * resume at 202, so the numbering after this point is unaffected.
		 */
		public static final int _201_SRCNODE_RETENTION_DATA					= 201;
		/**
		 * CURRENT_TRAN_LEGS and TRAN_LEGS_NR, at 202 and 203, have no counterpart in the TRAN_LEGS
		 * classes. That is why the LEG offset of 201 applies only from 204 onward.
		 */
		public static final int _202_CURRENT_TRAN_LEGS                      = 202;
		public static final int _203_TRAN_LEGS_NR                           = 203;
		/**
		 * The seven LEG slots, 204 to 210, equal the TRAN_LEGS positions plus 201. For example,
		 * 204 SOURCE_REQ_OR_ADV_LEG matches position 3 there.
		 */
		public static final int _204_SOURCE_REQ_OR_ADV_LEG                  = 204;
		public static final int _205_SOURCE_CMP_LEG                         = 205;
		public static final int _206_SINK_REQ_LEG                           = 206;
		public static final int _207_SINK_CMP_LEG                           = 207;
		public static final int _208_SINK_ADV_LEG                           = 208;
		public static final int _209_SINK_REV_LEG                           = 209;
		public static final int _210_SINK_NOTIFY_ADV_LEG                    = 210;
		/**
		 * OLD_STATE at 211 sits far from STATE at 3. Both exist only as separate slots, and
		 * R_TM_TRANS has only STATE.
		 */
		public static final int _211_OLD_STATE                              = 211;
        /**
         * The digits in this name are part of the name as written and match nothing else in this
         * file.
         */
        public static final int _212_CONTROL_NODES_STATE_97                 = 212;
        public static final int _213_CONTROL_NODES_COMPLETED                = 213;
        /**
         * This is the last position in the file. Its value equals PARAMETER_COUNT for this class,
         * 214.
         */
        public static final int _214_TRAN_REFERENCE                         = 214;
	}

	/**
	 * This class repeats positions 1 to 200 of W_TM_TRANS with identical names and values, and
	 * declares nothing past 200.
	 */
	public static class R_TM_TRANS
	{
		/**
		 * This count is a separate literal, not tied to W_TM_TRANS.PARAMETER_COUNT, and changes
		 * only when edited directly.
		 */
		public static final int PARAMETER_COUNT						= 201;

		/**
		 * Each value here equals its W_TM_TRANS twin, so for positions 1 to 200 a caller gets the
		 * same slot from either class. Keeping the two lists equal is what makes that hold.
		 */
		public static final int _001_TRAN_NR									= 1;
		public static final int _002_TOTALS_PROCESSING						= 2;
		public static final int _003_STATE									= 3;
		public static final int _004_MSG_CLASS								= 4;
		public static final int _005_MSG_TYPE								= 5;
		public static final int _006_DRAFT_CAPTURE							= 6;
		public static final int _007_STAND_IN								= 7;
		public static final int _008_SOURCE_NODE							= 8;
		public static final int _009_SRCNODE_KEY							= 9;
		public static final int _010_SRCNODE_SYS_TRACE						= 10;
		public static final int _011_SRCNODE_SETTLE_ENTITY					= 11;
		public static final int _012_SRCNODE_BATCH							= 12;
		public static final int _013_SRCNODE_BATCH_EXCEPTION				= 13;
		public static final int _014_SRCNODE_DATE_SETTLE					= 14;
		public static final int _015_SRCNODE_AMOUNT_REQUESTED				= 15;
		public static final int _016_SRCNODE_AMOUNT_APPROVED				= 16;
		public static final int _017_SRCNODE_AMOUNT_FINAL					= 17;
		public static final int _018_SRCNODE_CASH_REQUESTED					= 18;
		public static final int _019_SRCNODE_CASH_APPROVED					= 19;
		public static final int _020_SRCNODE_CASH_FINAL						= 20;
		public static final int _021_SRCNODE_FEE							= 21;
		public static final int _022_SRCNODE_FEE_PROC						= 22;
		public static final int _023_SRCNODE_CURRENCY_CODE					= 23;
		public static final int _024_SRCNODE_CONVERSION_RATE				= 24;
		public static final int _025_SRCNODE_DATE_CONVERSION				= 25;
		public static final int _026_SRCNODE_ORIGINAL_DATA					= 26;
		public static final int _027_SRCNODE_ECHO_DATA						= 27;
		public static final int _028_SRCNODE_ADDITIONAL_DATA				= 28;
		public static final int _029_SINK_NODE								= 29;
		public static final int _030_SNKNODE_REQ_SYS_TRACE					= 30;
		public static final int _031_SNKNODE_REV_SYS_TRACE					= 31;
		public static final int _032_SNKNODE_ADV_SYS_TRACE					= 32;
		public static final int _033_SNKNODE_SETTLE_ENTITY					= 33;
		public static final int _034_SNKNODE_BATCH							= 34;
		public static final int _035_SNKNODE_BATCH_EXCEPTION				= 35;
		public static final int _036_SNKNODE_DATE_SETTLE					= 36;
		public static final int _037_SNKNODE_AMOUNT_REQUESTED				= 37;
		public static final int _038_SNKNODE_AMOUNT_APPROVED				= 38;
		public static final int _039_SNKNODE_AMOUNT_FINAL					= 39;
		public static final int _040_SNKNODE_CASH_REQUESTED					= 40;
		public static final int _041_SNKNODE_CASH_APPROVED					= 41;
		public static final int _042_SNKNODE_CASH_FINAL						= 42;
		public static final int _043_SNKNODE_FEE							= 43;
		public static final int _044_SNKNODE_FEE_PROC						= 44;
		public static final int _045_SNKNODE_CURRENCY_CODE					= 45;
		public static final int _046_SNKNODE_CONVERSION_RATE				= 46;
		public static final int _047_SNKNODE_DATE_CONVERSION				= 47;
		public static final int _048_SNKNODE_ORIGINAL_DATA					= 48;
		public static final int _049_SNKNODE_ECHO_DATA						= 49;
		public static final int _050_CONTROL_NODE							= 50;
		public static final int _051_TOTALS_GROUP							= 51;
		/**
		 * PAN sits at 52 here as in W_TM_TRANS. The encrypted and reference forms at 181 and 182
		 * are separate positions.
		 */
		public static final int _052_PAN									= 52;
		public static final int _053_TRAN_TYPE								= 53;
		public static final int _054_FROM_ACCOUNT							= 54;
		public static final int _055_TO_ACCOUNT								= 55;
		public static final int _056_AMOUNT_TRAN_REQUESTED					= 56;
		public static final int _057_AMOUNT_TRAN_APPROVED					= 57;
		public static final int _058_AMOUNT_TRAN_FINAL						= 58;
		public static final int _059_AMOUNT_CASH_REQUESTED					= 59;
		public static final int _060_AMOUNT_CASH_APPROVED					= 60;
		public static final int _061_AMOUNT_CASH_FINAL						= 61;
		public static final int _062_GMT_DATE_TIME							= 62;
		public static final int _063_TIME_LOCAL								= 63;
		public static final int _064_DATE_LOCAL								= 64;
		public static final int _065_EXPIRY_DATE							= 65;
		public static final int _066_MERCHANT_TYPE							= 66;
		public static final int _067_POS_ENTRY_MODE							= 67;
		public static final int _068_POS_CONDITION_CODE						= 68;
		public static final int _069_POS_PIN_CAPTURE_CODE					= 69;
		public static final int _070_AUTH_ID_RSP_LENGTH						= 70;
		public static final int _071_FEE_TRAN								= 71;
		public static final int _072_FEE_TRAN_PROC							= 72;
		public static final int _073_ACQUIRING_INST							= 73;
		public static final int _074_FORWARDING_INST						= 74;
		public static final int _075_TRACK2_DATA							= 75;
		public static final int _076_RET_REF_NO								= 76;
		public static final int _077_AUTH_ID_RSP							= 77;
		public static final int _078_RSP_CODE_REQ_RSP						= 78;
		public static final int _079_RSP_CODE_CMP							= 79;
		public static final int _080_RSP_CODE_REV							= 80;
		public static final int _081_SERVICE_RESTRICTION_CODE				= 81;
		public static final int _082_CARD_ACCEPTOR_TERM_ID					= 82;
		public static final int _083_CARD_ACCEPTOR_ID_CODE					= 83;
		public static final int _084_CARD_ACCEPTOR_NAME_LOC					= 84;
		public static final int _085_ADDITIONAL_RSP_DATA					= 85;
		public static final int _086_CURRENCY_CODE_TRAN						= 86;
		public static final int _087_AMOUNT_AVAILABLE						= 87;
		public static final int _088_LEDGER_BALANCE							= 88;
		public static final int _089_AUTH_LIFE_CYCLE						= 89;
		public static final int _090_AUTHORISING_INST						= 90;
		public static final int _091_EXTENDED_PAYMENT_CODE					= 91;
		public static final int _092_PAYEE									= 92;
		public static final int _093_RECEIVING_INST							= 93;
		public static final int _094_ACCOUNT_ID_1							= 94;
		public static final int _095_ACCOUNT_ID_2							= 95;
		public static final int _096_POS_DATA_CODE							= 96;
		public static final int _097_POS_DATA								= 97;
		public static final int _098_SERVICE_STATION_DATA					= 98;
		public static final int _099_AUTHORISATION_REASON					= 99;
		public static final int _100_AUTHORISATION_TYPE						= 100;
		public static final int _101_CHECK_DATA								= 101;
		public static final int _102_MSG_REASON_CODE_REQ_IN					= 102;
		public static final int _103_MSG_REASON_CODE_REQ_OUT				= 103;
		public static final int _104_MSG_REASON_CODE_REV					= 104;
		public static final int _105_MSG_REASON_CODE_ADV					= 105;
		public static final int _106_TERMINAL_OWNER							= 106;
		public static final int _107_POS_GEOGRAPHIC_DATA					= 107;
		public static final int _108_SPONSOR_BANK							= 108;
		public static final int _109_ADDR_VERIFICATION_DATA					= 109;
		public static final int _110_ADDR_VERIFICATION_RESULT				= 110;
		public static final int _111_ABORT_TIME								= 111;
		public static final int _112_ABORT_REASON							= 112;
		public static final int _113_ABORT_STATE							= 113;
		public static final int _114_ABORT_RSP_CODE							= 114;
		/**
		 * The IN_ and OUT_ blocks keep the same plus-13 pairing as in W_TM_TRANS, for example
		 * IN_REQ 115 and OUT_REQ 128.
		 */
		public static final int _115_IN_REQ									= 115;
		public static final int _116_IN_REQ_RSP								= 116;
		public static final int _117_IN_CMP									= 117;
		public static final int _118_IN_CMP_RSP								= 118;
		public static final int _119_IN_ADV									= 119;
		public static final int _120_IN_ADV_RSP								= 120;
		public static final int _121_IN_REV									= 121;
		public static final int _122_IN_REV_RSP								= 122;
		public static final int _123_IN_RECON_ADV							= 123;
		public static final int _124_IN_RECON_ADV_RSP						= 124;
		public static final int _125_IN_ACTIV_ADV							= 125;
		public static final int _126_IN_ACTIV_ADV_RSP						= 126;
		public static final int _127_IN_NOTIFY_ADV_RSP						= 127;
		public static final int _128_OUT_REQ								= 128;
		public static final int _129_OUT_REQ_RSP							= 129;
		public static final int _130_OUT_CMP								= 130;
		public static final int _131_OUT_CMP_RSP							= 131;
		public static final int _132_OUT_ADV								= 132;
		public static final int _133_OUT_ADV_RSP							= 133;
		public static final int _134_OUT_REV								= 134;
		public static final int _135_OUT_REV_RSP							= 135;
		public static final int _136_OUT_RECON_ADV							= 136;
		public static final int _137_OUT_RECON_ADV_RSP						= 137;
		public static final int _138_OUT_ACTIV_ADV							= 138;
		public static final int _139_OUT_ACTIV_ADV_RSP						= 139;
		public static final int _140_OUT_NOTIFY_ADV							= 140;
		public static final int _141_USER_RESERVED_1						= 141;
		public static final int _142_CARD_SEQ_NR							= 142;
		public static final int _143_TRAN_NR_PREV							= 143;
		public static final int _144_SNKNODE_ACQUIRING_INST					= 144;
		public static final int _145_SNKNODE_FORWARDING_INST				= 145;
		public static final int _146_FEE_TRAN_ORIGINAL						= 146;
		public static final int _147_SRCNODE_FEE_ORIGINAL					= 147;
		public static final int _148_SNKNODE_FEE_ORIGINAL					= 148;
		public static final int _149_ACQUIRER_PARTICIPANT					= 149;
		public static final int _150_ISSUER_PARTICIPANT						= 150;
		public static final int _151_FILE_UPDATE_CODE						= 151;
		public static final int _152_FILE_UPDATE_NAME						= 152;
		public static final int _153_FILE_RECORD_ID							= 153;
		public static final int _154_BANK_DETAILS							= 154;
		public static final int _155_PAYEE_NAME_AND_ADDRESS					= 155;
		public static final int _156_PAYER_ACCOUNT_ID						= 156;
		public static final int _157_ICC_DATA_REQ							= 157;
		public static final int _158_ICC_DATA_RSP							= 158;
		public static final int _159_STRUCTURED_DATA_REQ					= 159;
		public static final int _160_STRUCTURED_DATA_RSP					= 160;
		public static final int _161_CARD_PRODUCT							= 161;
		public static final int _162_SRCNODE_ORIGINAL_NODE					= 162;
		public static final int _163_SRCNODE_ORIGINAL_KEY					= 163;
		public static final int _164_CARD_VERIFICATION_RESULT				= 164;
		public static final int _165_SECURE_3D_RESULT						= 165;
		public static final int _166_TRACK1_DATA							= 166;
		public static final int _167_SRCNODE_AMOUNT_IMPACT					= 167;
		public static final int _168_SNKNODE_AMOUNT_IMPACT					= 168;
		public static final int _169_AMOUNT_TRAN_IMPACT						= 169;
		public static final int _170_ORIG_AUTH_DATE_SETTLE_REQ				= 170;
		public static final int _171_ORIG_AUTH_DATE_SETTLE_RSP				= 171;
		public static final int _172_ISSUER_NETWORK_ID						= 172;
		public static final int _173_UCAF_DATA								= 173;
		public static final int _174_EXTENDED_TRAN_TYPE						= 174;
		public static final int _175_FROM_ACC_TYPE_QUALIFIER				= 175;
		public static final int _176_TO_ACC_TYPE_QUALIFIER					= 176;
		public static final int _177_ACQUIRER_NETWORK_ID					= 177;
		public static final int _178_SNKNODE_CARD_ACCEPTOR_ID				= 178;
		public static final int _179_SRCNODE_BATCH_SETTLE_DATE				= 179;
		public static final int _180_SNKNODE_BATCH_SETTLE_DATE				= 180;
		public static final int _181_PAN_ENCRYPTED							= 181;
		public static final int _182_PAN_REFERENCE							= 182;
		public static final int _183_CUSTOMER_ID							= 183;
		public static final int _184_EXTENDED_DATA							= 184;
		public static final int _185_AMNT_TRAN_PREAUTH						= 185;
		public static final int _186_SNKNODE_AMNT_TRAN_PREAUTH				= 186;
		public static final int _187_FEE_TRAN_PREAUTH						= 187;
		public static final int _188_SNKNODE_FEE_TRAN_PREAUTH				= 188;
		public static final int _189_NETWORK_ID_ACTUAL						= 189;
		public static final int _190_NETWORK_PROGRAM_ID_ACTUAL				= 190;
		public static final int _191_NETWORK_FEE_ACTUAL						= 191;
		public static final int _192_CREDIT_DEBIT_CONVERSION				= 192;
		public static final int _193_SNKNODE_CA_TERM_ID						= 193;
		public static final int _194_SNKNODE_EXTD_CA_TERM_ID				= 194;
		public static final int _195_SNKNODE_EXTD_CA_ID_CODE				= 195;
		public static final int _196_SUSPENDED								= 196;
		public static final int _197_CUSTOMER_TRAN_NR						= 197;
		public static final int _198_EXTERNAL_TRAN_NR_NEXT					= 198;
		public static final int _199_CARD_ACCEPTOR_PHONE_NR					= 199;
		/**
		 * This is the last named position in this class. W_TM_TRANS continues past this number,
		 * with the retention, leg, state and reference fields running to 214.
		 */
		public static final int _200_DCC_STATUS_CODE                        = 200;
	}

} // class TranViewDBObjects
