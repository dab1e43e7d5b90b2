/*
 * Records which card types are paired with which card sets, reading set and type name pairs from
 * the cp_get_allowed_cards procedure. refresh resolves both names through card set and card type
 * tables that must already be loaded, and stores each pairing under a combined key in a new table.
 * It also calls setCardSetBelongedTo on each resolved CardType, so loading changes those shared
 * CardType objects as well as building the returned table.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Allowed Card class.
 */
class AllowedCard {
   private CardSet card_set;
   private CardType card_type;

   private AllowedCard(final CardSet card_set, final CardType card_type) {
      this.card_set = card_set;
      this.card_type = card_type;
   }

   /**
    * Returns a key made up of the card_set and card_type parameters, separated by a colon.
    * @param card_set
    * @param card_type
    * @return the key for the combination of these two parameters.
    */
   static String getKey(final String card_set, final String card_type) {
      // Joins the two names with a colon, for example set "A" and type "B" give the key "A:B".
      return card_set + ":" + card_type;
   }

   /**
    * @return the card type.
    */
   CardType getCardType() {
      return this.card_type;
   }

   /**
    * @return the card set.
    */
   CardSet getCardSet() {
      return this.card_set;
   }

   static CaselessHashtable refresh(final Connection cn
                                  , final CaselessHashtable card_sets
                                  , final CaselessHashtable card_types) throws SQLException {
      CallableStatement stmt = null;
      ResultSet rs = null;
      final CaselessHashtable allowed_cards_table = new CaselessHashtable();
      CardSet card_set = null;
      CardType card_type = null;
      String card_set_name = null;
      String card_type_name = null;

      try {
         stmt = cn.prepareCall("{call cp_get_allowed_cards}");

         if (stmt.execute()) {
            rs = stmt.getResultSet();

            while (rs.next()) {
               card_set_name = rs.getString(1);
               card_type_name = rs.getString(2);
               // Only the set name goes through Pack.strip, and that result is used both for the
               // lookup and in the key; the type name is used exactly as read.
               card_set_name = Pack.strip(card_set_name, ' ', true, 0);

               card_set = (CardSet)card_sets.get(card_set_name);
               card_type = (CardType)card_types.get(card_type_name);

               // A repeated set and type pair replaces the earlier AllowedCard under the same key.
               allowed_cards_table.put(getKey(card_set_name, card_type_name),
                                       new AllowedCard(card_set, card_type));

               // Runs for every row, so a type listed under several sets is told about each one in
               // turn; card_types must hold every type name the procedure returns.
               card_type.setCardSetBelongedTo(card_set_name, card_set);
            }
         }

         return allowed_cards_table;

      } finally {
         if (rs != null) {
            rs.close();
         }

         if (stmt != null) {
            stmt.close();
         }
      }
   }
}
