/*
 * Reduces structured-data fields for storage. The field text is parsed into a StructuredData
 * object, written back out with its storage method, and wrapped in a new Field.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.convert.Transform;

public class FieldStorageSensitizerStructData extends AFieldStorageSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
    public boolean isSensitive()
	{
		return true;
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#sensitize(belvidor.realtime.sdk.message.Field)
	 *
	 * @param field
	 * @return
	 * @throws Exception
	 */
	@Override
    public Field sensitize(Field field) throws Exception
	{
		// Passes false, so the second flag given to toStorageString below becomes true.
		return sensitize(field, false);
	}

    /**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#sensitize(belvidor.realtime.sdk.message.Field, boolean)
	 *
	 * @param field
	 * @param include_persist_until_auth_types
	 * @return
	 * @throws Exception
	 */
	@Override
    public Field sensitize(Field field, boolean include_persist_until_auth_types) throws Exception
	{
		if ( field == null || field.data == null )
		{
			// A null field or null data gives null before any parsing is tried.
			return null;
		}
		
		String structured_data_str = Transform.getString(field.data);
		StructuredData structured_data = new StructuredData();
		structured_data.fromMsgString(structured_data_str);
		
		// The flag is inverted: include_persist_until_auth_types true passes false here. The first
		// argument is false on every call.
		String storage_struct_data = structured_data.toStorageString(false, !include_persist_until_auth_types);
		return new Field(Transform.getData(storage_struct_data));
	}
}
