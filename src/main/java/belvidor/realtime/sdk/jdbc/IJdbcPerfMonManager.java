/*
 * Registers a DataSourceContainer and returns the IJdbcPerfMonInstance that receives its metric
 * updates.
 */
package belvidor.realtime.sdk.jdbc;

@SuppressWarnings({"JavaDoc"})
public interface IJdbcPerfMonManager {

    IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer dataSourceContainer);

}
