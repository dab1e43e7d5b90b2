package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *  A Card set is a named set of cards in the system.
 */
class CardSet
{
    /**
     * Initializes the data
     * @param card_set_name - Name of this card set
     */
    private CardSet(String card_set_name)
    {
        this.card_set_name = card_set_name;
    }

    /**
     * Returns the name of the Card set
     * @return String The Card set name
     */
    String getCardSetName ()
    {
        return card_set_name;
    }

    /**
     * Refreshes the CardSet data from the database
     *  @param cn A connection to a Belvidor database. Must be open.
     * @throws SQLException -  Database errors
     */
    static CaselessHashtable refresh(Connection cn) throws SQLException
    {
        CallableStatement stmt  = null;
        ResultSet         rs    = null;
        CaselessHashtable card_set_table  = new CaselessHashtable();

        //card set data memebers
        String card_set_name  = null;

        try
        {
            // A stored procedure result is read only when execute reports a result set; if it does
            // not, an empty table is returned.
            stmt = cn.prepareCall("{call cp_get_card_sets}");

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                while (rs.next())
                {
                   //set the attributes
                    card_set_name =  rs.getString(1);

                    // Spaces are stripped before the name is used as the key, so padded database
                    // values match lookups on the bare name; the table ignores case.
                    card_set_name = Pack.strip(card_set_name, ' ', true, 0);
                    //put it into the hash
                    card_set_table.put(card_set_name, new CardSet(card_set_name));
                }
            }
        }
        finally
        {
            // Both the result set and the statement are closed even when reading fails; the caller
            // still owns the connection and this method never closes it.
            if (rs != null)
            {
                rs.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }
        }

        return card_set_table;
    }

    private String card_set_name = "";
}
