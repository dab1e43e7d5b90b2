package belvidor.realtime.sdk.util;

import java.util.ArrayList;

/**
* A generic back-end table implementation for DB2.
* <P>
* The column names and data types are taken from the supplied
* table description.
* <P>
* A key, expiry_time, and at least one non-key value column are required.
*/
class DB2GenericBackingTableImpl extends ABackingTableImpl
{
   /**
   * @param table_desc  the description of the back-end table.
   */
   DB2GenericBackingTableImpl(BackingTableDescription table_desc)
   {
      super(table_desc);
   }

   /**
   * Builds the lines of the DB2 CREATE TABLE statement.
   * @see ABackingTableImpl
   */
   String[] constructCreateTableStatement()
   {
      BackingTableDescription table_desc = this.getBackingTableDescription();
      ArrayList               buffer     = new ArrayList(20);
      StringBuffer            statement  = new StringBuffer();

      String   name        = table_desc.getTableName();
      Column   key         = table_desc.getKey();
      Column   expiry_time = table_desc.getExpiryTime();
      Column[] data        = table_desc.getData();

      // Create table:
      buffer.add("CREATE TABLE " + name);
      buffer.add("(");
      // The key column is always NOT NULL and the primary key, whatever its nullable flag says;
      // the constraint name is built with the "pk_" prefix.
      buffer.add(key.name + " " + key.toTypeString() + " NOT NULL CONSTRAINT " + constructConstraintName("pk_") + " PRIMARY KEY,");
      buffer.add(expiry_time.name + " " + expiry_time.toTypeString() + (expiry_time.nullable ? "," : " NOT NULL,"));
      // The loop stops one short of the last data column, since the last column must end without a
      // trailing comma before the closing parenthesis; an empty data array makes j negative there
      // and fails with an index error.
      for (int i=0, j=data.length-1;  i<j;  (i)++) 
         buffer.add(data[i].name + " " + data[i].toTypeString() + (data[i].nullable ? "," : " NOT NULL,")); 
      int j = data.length - 1;
      buffer.add(data[j].name + " " + data[j].toTypeString() + (data[j].nullable ? ""  : " NOT NULL"));
      buffer.add(")");

      return (String[])buffer.toArray(new String[0]);
   }

   /**
    * Builds a single ALTER statement that resizes one column, e.g. column "abc", type "VARCHAR",
    * size 40 gives "ALTER TABLE t ALTER COLUMN abc SET DATA TYPE VARCHAR (40)".
    */
   String constructAlterTableColumnStatement(String column_name, String data_type, int new_size) throws XSoftwareFailure
   {
      BackingTableDescription table_desc = this.getBackingTableDescription();
      StringBuffer            sb         = new StringBuffer();

      sb.append("ALTER TABLE ");
      sb.append(table_desc.getTableName());
      sb.append(" ALTER COLUMN ");
      sb.append(column_name);
      sb.append(" SET DATA TYPE ");
      sb.append(data_type);
      sb.append(" (");
      sb.append(new_size);
      sb.append(")");

      return sb.toString();
   }
}
