/*
 * Base class for migration progress callbacks. The public startedMigration stores the table, key
 * column, column names and resume point, then calls the protected no-argument startedMigration
 * hook. Subclasses can read these values through the getters from that hook onward; before it,
 * every getter returns null. The batch, completion and exception callbacks stay abstract for
 * subclasses to implement.
 */
package belvidor.realtime.sdk.datamigration;

/**
 * This class lets you easily receive feedback of your migration.
 * Certain implementation may require you to override this class if you want to
 * receive feedback information
 */
public abstract class AMigrationListener {

    private String table_name = null;
    private String key_column_name = null;
    private String[] column_names = null;
    private Long migration_start = null;

    protected String getTableName() {
        return this.table_name;
    }

    protected String getKeyColumnName() {
        return this.key_column_name;
    }

    protected String[] getColumnNames() {
        // Returns the stored array itself, not a copy.
        return this.column_names;
    }

    protected Long getMigrationStart() {
        return this.migration_start;
    }

    /**
     * True when no resume point was passed in, meaning the migration starts from the first row;
     * also true before startedMigration has been called.
     */
    protected boolean isNewMigration() {
        return this.migration_start == null;
    }

    public void startedMigration(String table_name, String key_column_name, String[] column_names, Long migration_start) {
        this.table_name = table_name;
        this.key_column_name = key_column_name;
        this.column_names = column_names;
        // The fields are set before the hook runs, so the hook already sees the current
        // migration's values.
        this.migration_start = migration_start;
        this.startedMigration();
    }

    protected abstract void startedMigration();

    public abstract void startedBatch(Long batch_start);

    public abstract void finishedBatch(long batch_total_time, int[] results);

    public abstract void finishedMigration(long total_time);

    public abstract void onException(Throwable t);

    /**
     * Joins the names with ", ", e.g. ["a", "b", "c"] gives "a, b, c"; a null or empty array gives
     * "".
     */
    protected String columnNamesToString() {
        if (this.column_names == null || this.column_names.length == 0) {
            return "";
        }

        StringBuffer columns = new StringBuffer();

        for (int i = 0; i < this.column_names.length; i++) {
            columns.append(this.column_names[i]);

            if (i < this.column_names.length - 1) {
                columns.append(", ");
            }
        }

        return columns.toString();
    }

}
