package belvidor.realtime.sdk.datamigration.transformer;

/**
 * Contract for converting one column value between schemas. Implementations in this package return
 * null for null input and reject non-String values with XTransformException.
 */
public abstract class ATransformer
{
	/**
	 * Transform the value of a column from one format to another
	 * @param column_value  the value of a column
	 * @return the transformed value
	 * @throws XTransformException
	 */
	public abstract Object transform(Object column_value) throws XTransformException;
}
