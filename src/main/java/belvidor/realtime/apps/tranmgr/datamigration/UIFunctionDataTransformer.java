package belvidor.realtime.apps.tranmgr.datamigration;

import belvidor.realtime.sdk.datamigration.transformer.EncryptedDataTransformer;
import belvidor.realtime.sdk.datamigration.transformer.XTransformException;

/**
 * Encrypts the middle part of function_data values that end with ",1"; the text before the first
 * comma and the ",1" suffix stay as they are.
 */
public class UIFunctionDataTransformer extends EncryptedDataTransformer {

    public UIFunctionDataTransformer(belvidor.realtime.sdk.ipc.SecurityManager security_manager) {
        super(security_manager);
    }

    @Override
    public Object transform(Object column_value) throws XTransformException {

        String data = (String)column_value;

        // Values that are null, lack the ",1" suffix or have nothing between the first comma and
        // the suffix (such as "A,1" or ",1") are returned unchanged.
        if ((data != null) && (data.endsWith(",1")) && (data.indexOf(",") < data.lastIndexOf(",1"))) {
            String prepended_bit = data.substring(0, data.indexOf(",") + 1);
            // Example: "A,xyz,1" keeps "A," and encrypts "xyz".
            String encrypted_block = (String)super.transform(data.substring(data.indexOf(",") + 1, data.lastIndexOf(",1")));

            return prepended_bit + encrypted_block + ",1";
        }
        return data;
    }
}
