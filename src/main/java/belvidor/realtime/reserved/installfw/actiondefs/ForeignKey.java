/*
 * Records one single-column foreign key that DropAffectedForeignKeys drops and lists, so
 * RedirectForeignKeys can recreate it pointing at another table and column.
 */
package belvidor.realtime.reserved.installfw.actiondefs;

/**
 * A foreign key which is to be dropped.
 */
class ForeignKey
{
        String name;
        String tableName;
        String col;
        String referencedTable;
        String referencedCol;
        /**
         * Set when the metadata delete rule is cascade, and reused when the key is recreated.
         */
        boolean cascade;
        
        public ForeignKey(String name, String tableName, String col,  
                String referencedTable, String referencedCol, 
                boolean cascade)
        {
            this.name = name;
            this.tableName = tableName;
            this.col = col;
            this.referencedTable = referencedTable;
            this.referencedCol = referencedCol;
            this.cascade = cascade;
        }
}
