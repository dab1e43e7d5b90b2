/*
 * Supplies the handlers that create, drop and rename uniqueness constraints for one datasource.
 * Creation is allowed on any platform. Dropping and renaming are allowed only when the
 * datasource's platform is SQL Server; on any other platform both handler getters throw
 * XUnsupportedOperation. rename is a shortcut: it loads partition information from a named table
 * and passes it to the rename handler, so it carries the same platform restriction.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

public class UniqueConstraintStrategy extends AConstraintStrategy {

        public UniqueConstraintStrategy (String datasource) {
            super (datasource);
        }

        /**
         * Renames a uniqueness constraint stored in the Database Registry, using the partition 
         * information read from the given partition info table. 
         * 
         * @param old_name
         * @param new_name
         * @param partition_info_table
         */
        public void rename (String old_name, String new_name, String partition_info_table) throws SQLException {
            
            // The partition info table is read before the platform check in
            // getObjectRenameHandler, so on a platform other than SQL Server the table is still
            // read before the exception is thrown.
            PartitionInfo partition_info = PartitionInfo.getInstance (datasource, partition_info_table); 
            UniqueConstraintRenameHandler uq_rename_handler = getObjectRenameHandler ();
            uq_rename_handler.rename (old_name, new_name, partition_info); 
        }

        @Override
        public UniqueConstraintCreateHandler getObjectCreateHandler () {
            // No platform check here, unlike the drop and rename getters.
            return new UniqueConstraintCreateHandler (datasource); 
        }

        @Override
        public UniqueConstraintDropHandler getObjectDropHandler () throws SQLException {
            
            // Only SQL Server is supported. 
            JdbcManager.DatabasePlatform platform = getDatabasePlatform ();
            // The platform's toString output goes into the message, so the caller can see which
            // platform was refused.
            if (!platform.equals (JdbcManager.DatabasePlatform.SQL_SERVER))
                throw new XUnsupportedOperation ("The dropping of uniqueness constraints is not supported for the " + platform.toString () + " database platform.");  
                
            return new UniqueConstraintDropHandler (datasource);
        }
        
        @Override
        public UniqueConstraintRenameHandler getObjectRenameHandler () throws SQLException {
            
            // Only SQL Server is supported. 
            JdbcManager.DatabasePlatform platform = getDatabasePlatform ();
            if (!platform.equals (JdbcManager.DatabasePlatform.SQL_SERVER))
                throw new XUnsupportedOperation ("The renaming of uniqueness constraints is not supported for the " + platform.toString () + " database platform.");                
            
            return new UniqueConstraintRenameHandler (datasource);            
        }        
        
    }
