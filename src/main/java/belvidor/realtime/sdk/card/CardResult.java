package belvidor.realtime.sdk.card;

import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.events.CardsBinNotFound;

/**
 * Holds the BIN matches for one PAN and expiry date, the card schemes chosen from them, and those
 * matches keyed by bin list supplier name.
 */
public class CardResult 
{
    private CardsConfiguration cards_cfg    = null;
    //Vector containing CardScheme Obj.
    private Vector card_schemes  = new Vector();
    //Hashtable containing BinCandidate obj. keyed by bin list supplier name
    private Hashtable bin_candidates_acc_bin_list_supplier = new Hashtable();
    
    
    
    /*
     * Constructor looking up the card schemes that have the given account type
     */
    public CardResult(
            CardsConfiguration cards_cfg,
            String             pan,
            String             expiry_date,
            String             account_type )
    throws XCardNotFound, XCardAccountNotFound
    {
        this.cards_cfg = cards_cfg;
        //Get the BinCandidates objects from pan
        BinCandidate[] bin_matches = cards_cfg.getBinMatches (pan, expiry_date);
        
        // The missing BIN is recorded as an event before the throw. It is checked before the
        // account type, so a null account type with no BIN match still reports XCardNotFound.
        if(bin_matches == null || bin_matches.length == 0)
        {
            EventRecorder.recordEvent
            (
                    new CardsBinNotFound 
                    (
                            new AContext[]{new PanContext(pan)},
                            new String[]{expiry_date}
                    )
            );

            throw new XCardNotFound();

        }

        if (account_type == null)
        {
            throw new XCardAccountNotFound();
        }

        // A scheme is kept when it has the requested account type, or when the type is "00" and
        // the scheme has exactly one attached account.
        boolean found_card = false;
        boolean found_account = false;                    
        /* Fill the CardScheme array */
        
        for (int i = 0; i < bin_matches.length; i++) 
        {            
            /*
             * creates card scheme based on the entities from bin candidate,
             * the search of the account_type is inside the CardScheme Obj.
             */
            CardScheme card_scheme = new CardScheme(cards_cfg, bin_matches[i]);

            if (card_scheme != null)
                found_card = true;

            /* 
             * every card scheme having the account_type is kept; account
             * type "00" also matches a scheme with only one attached account
             */
            if(card_scheme.hasAttachedAccount(account_type))
            {
                // Matches sharing a bin list supplier name overwrite each other in the table.
                // getCardScheme then rebuilds from the last such match, while card_schemes keeps
                // them all.
                found_account = true;
                //Add it to the Vector subobj. found
                card_schemes.addElement(card_scheme);
                //also add it to Hashtable for lookup by its BinListSupplier
                bin_candidates_acc_bin_list_supplier.put
                (bin_matches[i].getBinListSupplier().getBinListSupplierName(), 
                        bin_matches[i]);
            }
            else if(
                card_scheme.hasOnlyOneAttachedAccount() &&
                account_type.equals("00"))
            {
                found_account = true;
                //Add it to the vector subobj. found
                card_schemes.addElement(card_scheme);
                //also add it to Hashtable for lookup by its BinListSupplier
                bin_candidates_acc_bin_list_supplier.put
                (bin_matches[i].getBinListSupplier().getBinListSupplierName(), 
                        bin_matches[i]);
            }
        }

        if (!found_card)
        {
            EventRecorder.recordEvent
            (
                    new CardsBinNotFound 
                    (
                            new AContext[]{new PanContext(pan)},
                            new String[]{expiry_date}
                    )
            );
            throw new XCardNotFound();
        }
        else if (found_card && !found_account)
            throw new XCardAccountNotFound();
    }

    
    
    /**
     * Use this constructor when only card level information is needed.<br>
     * The difference of the constructor with its brother up is that no
     * CardScheme objects are collected. 
     */
    public CardResult(
            CardsConfiguration cards_cfg,
            String             pan,
            String             expiry_date ) throws XCardNotFound
    {
        this.cards_cfg = cards_cfg;
        //Get the BinCandidates objects from pan
        BinCandidate[] bin_matches = cards_cfg.getBinMatches(pan, expiry_date);
        
        if(bin_matches == null || bin_matches.length == 0)
        {
            EventRecorder.recordEvent
            (
                    new CardsBinNotFound 
                    (
                            new AContext[]{new PanContext(pan)},
                            new String[]{expiry_date}
                    )
            );
            
            throw new XCardNotFound();
        }

        /*
         * Since no account type is given, just get the bin list supplier, 
         * and add it to the hashtable.
         */  
        for (int i = 0; i <  bin_matches.length; i++) 
        {
            // Every match is stored without any account check, so getCardSchemes returns an empty
            // array for results built here.
            bin_candidates_acc_bin_list_supplier.put
            (bin_matches[i].getBinListSupplier().getBinListSupplierName(), 
                    bin_matches[i]);
        }
    }

    

    /**
     * Get access to the CardScheme objects found by the constructor.
     * @return the card schemes found
     */
    public CardScheme[] getCardSchemes()
    {
        //array is copied from the Vector
        CardScheme[] card_scheme_array = new CardScheme[card_schemes.size()]; 
        // Callers get a new array on each call; changing it does not alter the kept schemes.
        card_schemes.copyInto(card_scheme_array);
        
        return card_scheme_array;
    }
    
    
    /**
     * Get access to CardScheme based on its BinListSupplier
     * @param bin_list_supplier the BinListSupplier
     * @return the CardScheme found
     * @throws XCardNotFound if no bin candidate exists for the supplier
     */
    public CardScheme getCardScheme (String bin_list_supplier) throws XCardNotFound
    {
        // Hashtable rejects null keys, so the placeholder turns a null supplier into an ordinary
        // miss, unless a supplier is literally named "<UNKNOWN>".
        if (bin_list_supplier == null)
            bin_list_supplier = "<UNKNOWN>";
            
        CardScheme card    = null;
        //Fetch the BinCandidate obj using the BinListSupplier, as a lookup key
        BinCandidate bin = 
            (BinCandidate) bin_candidates_acc_bin_list_supplier.get(bin_list_supplier);
        
        
        if(bin != null)
        {
            //recreate the card scheme obj
            card = new CardScheme(cards_cfg, bin);
            return card;
        }

        throw new XCardNotFound();
    }
    
    /**
     * Returns true if the current bin lists supplier is in the Hashtable of
     * BinListSupplier for BinCandidates
     * @param bin_list_supplier
     * @return true if the bin list supplier is present
     */
    public boolean containsBinListSupplier(String bin_list_supplier)
    {
        // A null supplier is reported as absent.
        if( (bin_list_supplier != null) &&
            (bin_candidates_acc_bin_list_supplier != null))
        {
            return bin_candidates_acc_bin_list_supplier.containsKey(
                    bin_list_supplier);
        }
        
        return false;
    }
}
