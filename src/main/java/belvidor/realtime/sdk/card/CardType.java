package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 *  A card type is a broad type of cards that can be issued to a customer.
 */
class CardType
{
    /**
     * Initializes the data
     * @param card_type_name - Name of this card type
     */
    private CardType(String card_type_name)
    {
        this.card_type_name = card_type_name;
    }

    /**
     * Returns the name of the CardType
     * @return String The CardType name
     */
    String getCardTypeName ()
    {
        return card_type_name;
    }
    /**
     * Sets the card sets this card type belongs to
     * @param card_set_name - Name of the card set
     * @param card_set - The card set objects
     */
    void setCardSetBelongedTo(String card_set_name,CardSet card_set)
    {
        // Card sets are keyed without regard to case, so adding the same name again in any case
        // replaces the earlier entry instead of adding a second one.
        card_sets_belonged_to.put(card_set_name, card_set);
    }
    /**
     * Check if this card type belongs to a particular card set
     * @param card_set_name - Name of the card set
     * @return boolean - True if the card set contains the card type
     *                   False otherwise
     */
    boolean doesCardTypeBelongTo(String card_set_name)
    {
        return card_sets_belonged_to.containsKey(card_set_name);
    }

    /**
     * Refreshes the CardType data from the database
     *  @param cn A connection to a Belvidor database. Must be open.
     * @throws SQLException -  Database errors
     */
    static CaselessHashtable refresh(Connection cn) throws SQLException
    {
        CallableStatement stmt  = null;
        ResultSet         rs    = null;
        CaselessHashtable card_type_table  = new CaselessHashtable();

        //card type memebers
        String card_type_name   = null;

        try
        {
            // Unlike CardSet.refresh, names are stored exactly as returned, with no stripping of
            // spaces, so any padded name has to be matched with the same padding.
            stmt = cn.prepareCall("{call cp_get_card_types}");

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                // If two rows give the same name, ignoring case, the later CardType replaces the
                // earlier one, along with any card sets already attached to it.
                while (rs.next())
                {
                   //set the attributes
                    card_type_name =  rs.getString(1);

                    //put it into the hash
                    card_type_table.put(card_type_name, new CardType(card_type_name));
                }
            }
        }
        finally
        {
            // Closing happens in finally so that an SQLException part-way through the rows does
            // not leave the result set or statement open; the connection belongs to the caller.
            if (rs != null)
            {
                rs.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }
        }

        return card_type_table;
    }

    //Data Members

    private String card_type_name = "";

    /**A list of the card sets this particular card type belongs to **/

    private CaselessHashtable card_sets_belonged_to = new CaselessHashtable ();

}
