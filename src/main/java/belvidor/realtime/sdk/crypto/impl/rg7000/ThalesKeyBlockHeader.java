/*
 * Parses the fixed 16-character header at the front of a Thales key block into named fields. Nine
 * fixed-width formatters are built once in the static block and added to one shared container,
 * whose order is the order the characters are read. Every instance passes that container and the
 * 16-character limit to StreamMessage. Callers then read fields by their HeaderField names, as
 * ThalesKeyBlockHeaderModifier does after calling fromMsg on a key's value under the KSK.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class ThalesKeyBlockHeader extends StreamMessage
{
	public static class HeaderField 
	{
		/** Key block version */
		public static final String VERSION_ID = "Version ID";
		/** Total length of key block */
		public static final String KEY_BLOCK_LENGTH = "Key Block Length";
		/** Two character key usage descriptor */
		public static final String KEY_USAGE = "Key Usage";
		/** Key algorithm */
		public static final String ALGORITHM = "Algorithm";
		/** How the key will be used */
		public static final String MODE_OF_USE = "Mode Of Use";
		/** Version number of the key in the key block */
		public static final String KEY_VERSION_NUMBER = "Key Version Number";
		/** How the key may be exported to other zones/LMKs */
		public static final String EXPORTABILITY = "Exportability";
		/** Number of optional header fields that follow the header */
		public static final String NUMBER_OF_OPTIONAL_BLOCKS = "Number of Optional Blocks";
		/** Identifier of the LMK */
		public static final String LMK_ID = "LMK ID";
	}
	
	/**
	 * Equals the summed widths 1+4+2+1+1+2+1+2+2 of the nine fields, so changing a field width
	 * without changing this puts the two out of step.
	 */
	private static final int MAX_LENGTH = 16;
	
	private static StreamFormatterContainer stream;
	private static IStreamFormatter version_id;


	private static IStreamFormatter key_block_length;
	private static IStreamFormatter key_usage;
	private static IStreamFormatter algorithm;
	private static IStreamFormatter mode_of_use;
	private static IStreamFormatter key_version_number;
	private static IStreamFormatter exportability;
	private static IStreamFormatter num_optional_blocks;
	private static IStreamFormatter lmk_id;

	
	//-------------------------------------------------------------------------
	// STATIC INITIALIZERS
	
	
	static
	{
		// Must run first, because the formatters stay null until it assigns them, and the add
		// calls below would otherwise receive nulls.
		initDataFields();
		
		stream = new StreamFormatterContainer();
		
		// The add order fixes each field's offset, e.g. version at 0, length at 1 to 4, usage at 5
		// to 6, mode of use at 8, exportability at 11 and LMK ID at 14 to 15.
		stream.add(version_id);
		
		stream.add(key_block_length);
		stream.add(key_usage);
		stream.add(algorithm);
		stream.add(mode_of_use				);
		stream.add(key_version_number		);
		stream.add(exportability			);
		stream.add(num_optional_blocks		);
		stream.add(lmk_id					);
	}
	
	private static void initDataFields()
	{
		 // Each formatter pairs a HeaderField name, which is also the key for getField, with a
		 // validator and a fixed width in characters.
		 version_id						= new StreamFormatterFieldFixed(HeaderField.VERSION_ID						, Validator.getAn()	, 1);
		 key_block_length				= new StreamFormatterFieldFixed(HeaderField.KEY_BLOCK_LENGTH				, Validator.getN()	, 4);
		 key_usage						= new StreamFormatterFieldFixed(HeaderField.KEY_USAGE						, Validator.getAn()	, 2);
		 algorithm						= new StreamFormatterFieldFixed(HeaderField.ALGORITHM						, Validator.getAn()	, 1);
		 mode_of_use					= new StreamFormatterFieldFixed(HeaderField.MODE_OF_USE						, Validator.getAn()	, 1);
		 key_version_number				= new StreamFormatterFieldFixed(HeaderField.KEY_VERSION_NUMBER				, Validator.getAns(), 2);
		 exportability					= new StreamFormatterFieldFixed(HeaderField.EXPORTABILITY					, Validator.getAn()	, 1);
		 num_optional_blocks			= new StreamFormatterFieldFixed(HeaderField.NUMBER_OF_OPTIONAL_BLOCKS		, Validator.getN()	, 2);
		 lmk_id							= new StreamFormatterFieldFixed(HeaderField.LMK_ID							, Validator.getN()	, 2);
	}

	
	// CONSTRUCTORS
	public ThalesKeyBlockHeader()
	{
		// All instances share the one static container, so every header is read with the same
		// layout.
		super(MAX_LENGTH, stream);
	}
}
