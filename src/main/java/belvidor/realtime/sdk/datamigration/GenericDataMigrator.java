package belvidor.realtime.sdk.datamigration;

import java.util.Arrays;

import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.datamigration.transformer.XTransformException;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * The Generic Data Migrator allows the migration of data columns in a table
 * using the provided {@link belvidor.realtime.sdk.datamigration.transformer.ATransformer transformers},
 * one transformer per column, applied in the same order as the column names.
 * <p>
 * If the number of transformers and column names are not equal an
 * {@link belvidor.realtime.sdk.util.XInvalidInput} is thrown on construction.
 */
public class GenericDataMigrator extends ADataMigrator {
	/**
	 * Creates a new migrator, with specified parameters.
	 * 
	 * @param table_name
	 *            the name of the table that needs to be migrated
	 * @param key_column_name
	 *            the name of the table's key column
	 * @param column_names
	 *            the columns that will be read from the table. At least the
	 *            Key column should be included
	 * @param transformers
	 *            the {@link belvidor.realtime.sdk.datamigration.transformer.ATransformer transformers} 
	 *            to be used on the read columns data before they are written back to the
	 *            table
	 * @param batch_size
	 *            the number of rows to migrate in each round
	 * @param database_connection_name
	 *            the name of the data source that should be used during the migration.
	 *            
	 * @throws XInvalidInput if the number of column names and transformers is not equal.
	 */
	public GenericDataMigrator(String table_name, String key_column_name,
			String[] column_names, ATransformer[] transformers,
			int batch_size, String database_connection_name) throws XInvalidInput {
		super(table_name, key_column_name, column_names, batch_size,
				database_connection_name);
		Parameters.requireNonNull(transformers, "transformers");
		// Copied so later changes to the caller's array do not alter the migrator. The copy is
		// made before the length check, so a mismatch still throws.
		this.transformers = Arrays.copyOf(transformers, transformers.length);
		if (column_names.length != transformers.length){
			throw new XInvalidInput("The number of specified column names and transformers is not equal.");
		}
	}

	/** 
	 * @return the description of this migrator, including the table name and
	 *         field names.
	 */
	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		String[] column_names = super.getColumnNames();
		sb.append("Migrating table with columns: " + super.getTableName() + "(");
		// With an empty column array nothing after the "(" is written, so the closing ")" is
		// missing.
		for (int i = 0; i < column_names.length; i++) {
			sb.append(column_names[i]);
			if (i != column_names.length - 1) {
				sb.append(",");
			} else {
				sb.append(")");
			}
		}
		return sb.toString();
	}

	/**
	 * Transforms a set of column values using the transformers provided with
	 * the matching column names. Note that the transformers should be in the
	 * same order as the columns they are supposed to be transforming. 
	 * See the prototype: {@link ADataMigrator#transform(Object[])}. 
	 */
	@Override
	protected Object[] transform(Object[] column_values)
			throws XDataMigrationException {
		// Transformer i is applied to value i, so values must come in column_names order; a row
		// wider than the transformer array throws ArrayIndexOutOfBoundsException, which is not
		// wrapped.
		Object[] transformed_columns = new Object[column_values.length];
		try {
			for (int i = 0; i < column_values.length; i++) {
				transformed_columns[i] = transformers[i].transform(column_values[i]);
			}
			return transformed_columns;
		} catch (XTransformException e) {
			throw new XDataMigrationException(e);
		}
	}

	private ATransformer[] transformers;
}
