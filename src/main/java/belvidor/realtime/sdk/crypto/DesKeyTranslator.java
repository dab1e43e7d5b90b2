package belvidor.realtime.sdk.crypto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Translates the DES keys stored in the database to values under a new
 * KSK, or to key block format. No keys are overwritten during the
 * translation; the results are written to a translation store.
 * The method <code>switchOver</code> applies the translated values,
 * <code>restore</code> reverts to the original values and
 * <code>clear</code> discards the data produced by the translation.
 * Observers are notified with the current report after each key.
 */
public class DesKeyTranslator extends Observable
{
	private static final int _1_IBM_PIN_VERIFICATION_SCHEME = 1;
	private static final int _2_VISA_PIN_VERIFICATION_SCHEME = 2;
	
    /**
     * Translates all non-empty keys to values under the new KSK
     * (translation option 0).
     * @return a report with the details of the operation.
     * @throws Exception if there is an error
     */
    public TranslationReport translateKeys() throws Exception
    {
    	return translateKeys(0);
    }  

    /**
     * Translates the keys selected by the translation option:
     * <ul>
     * 		<li>0 - all non-empty keys are encrypted under the new KSK
     * 		<li>1 - non-empty keys with storage scheme 0 or 1 are encrypted under the new KSK
     * 		<li>2 - variant keys that qualify are translated to key block format
     * 		<li>3 - non-empty keys with storage scheme 2 are encrypted under the new key block KSK
     * </ul>
     * The translation store is cleared first. If conflicts are found
     * no keys are translated.
     * @return a report with the details of the operation.
     * @throws Exception if there is an error
     */
    public TranslationReport translateKeys(int translation_option) throws Exception
    {
    	TranslationReport translation_report = new TranslationReport();
        TranslationStore translation_store = TranslationStore.getInstance();
        // clear the translation store
        translation_store.clear();
        Vector names;
        if (translation_option == 2)
        {
        	names = getVariantToKeyblockCandidates(translation_report);
        } else {
        	names = getNonEmptyKeys(translation_option);
        }
        // The total counts candidates chosen before the conflict check, so it can be non-zero even
        // when no key is processed.
        translation_report.setTotalTranslationCandidates(names.size());

        //If there are conflicts don't do any translations. return the report
        if (translation_report.getConflicts().size() != 0)
        {
        	return translation_report;
        }
        
        for (int i=0; i<names.size(); i++)
        {
            Object[] objs = (Object[])names.elementAt(i);
            String key_name = (String)objs[0];
            int db_key_type = ((Integer)objs[1]).intValue();
            String custom_class_unique_name = (String)objs[2];
            try
            {
                DesKey key_to_translate = getKey(key_name, db_key_type, custom_class_unique_name);
                translation_report.incrementCounterKeysRead();
                translation_report.setLastKeyNameProcessed(key_name);
                // take note of the check digits before the translation, for a check later
                String orig_val_under_ksk = (key_to_translate.getValueUnderKsk() == null ? "" : new String(key_to_translate.getValueUnderKsk()));
                String orig_check_digits_tr_store = (key_to_translate.getCheckDigits() == null ? "" : new String(key_to_translate.getCheckDigits()));
                // Two copies are kept: orig_check_digits_tr_store is what goes back into the
                // database on restore, and orig_check_digits is what the translated value is
                // compared against.
                String orig_check_digits = orig_check_digits_tr_store;
                // Check digits are recalculated when a non-empty key has none stored, or when
                // option 2 meets a 13-character stored value. The store still records the value as
                // read, so restore writes back exactly what the database held, while the
                // comparison below uses the recalculated one.
                if ((!key_to_translate.isEmpty() && key_to_translate.getCheckDigits() == null) || (translation_option == 2 && (orig_check_digits_tr_store.length() == 13 ))) 
                {
                	key_to_translate.calculateCheckDigits();
                	orig_check_digits = (key_to_translate.getCheckDigits() == null ? "" : new String(key_to_translate.getCheckDigits()));
                }
                // take note of the storage scheme
                int orig_storage_scheme = key_to_translate.getContents().getStorageScheme();
                int new_storage_scheme = orig_storage_scheme;
                // re-encrypt the key under a new KSK 
                if (translation_option == 0 || translation_option == 1)
               	{
                   key_to_translate.encryptUnderNewKsk();
               	}
                else if (translation_option == 2)
                {
                	// Under option 2 every candidate's stored scheme becomes the key block scheme,
                	// even an empty key that is not re-encrypted.
                	new_storage_scheme = RG7000DesKeyImpl.USE_TKB_FORMAT;
                	if (!key_to_translate.isEmpty())
                	{
                		key_to_translate.encryptUnderNewKeyblockKsk();
                	}
                }
               	else if (translation_option == 3)
                {
                	 key_to_translate.encryptUnderNewKeyblockKsk();
                }                	
                // take the check digits after the translation and compare them to the ones above
                String new_check_digits = (key_to_translate.getCheckDigits() == null ? "" : new String(key_to_translate.getCheckDigits()));
                String new_val_under_ksk = (key_to_translate.getValueUnderKsk() == null ? "" : new String(key_to_translate.getValueUnderKsk()));
                if (!new_check_digits.equals(orig_check_digits))
                {
                	// 13 digit new check digits are accepted if they start with the 6 digit original ones
                    if (!(new_check_digits.length()==13 && orig_check_digits.length()==6 && new_check_digits.startsWith(orig_check_digits)))
                    {
                        throw new XCheckDigitsFailure(key_name, orig_check_digits, new_check_digits);
                    }
                }
                // if it passes the check, write the new value to the translation store
                // in order to be able to switch the values later
                translation_store.add(key_name, orig_check_digits_tr_store, orig_val_under_ksk, new_check_digits, new_val_under_ksk, orig_storage_scheme, new_storage_scheme);
                translation_report.incrementCounterKeysWritten();
                translation_report.setLastTranslationDescr("SUCCEEDED");
            }
            catch(Exception ex)
            {
                if (ex instanceof XCheckDigitsFailure) translation_report.incrementCounterKeysFailedCheck();
                else translation_report.incrementCounterKeysFailedTrans();
                translation_report.addKeyFailureRecord(new KeyFailureRecord(key_name, ex));
                translation_report.setLastTranslationDescr("FAILED: "+ex.getMessage());
            }
            // Observers are notified once per key, after both successes and failures, and receive
            // the same report object each time.
            setChanged();
            notifyObservers(translation_report);
        }
        return translation_report;
    }  


    /**
     * This method switches the existing key values over
     * to their translated values, and updates the storage scheme.
     */
    public void switchOver() throws Exception
    {
        TranslationStore.getInstance().switchOver();
    }  

    /**
     * This method restores the existing key values
     * to their original values, and reverts the storage scheme.
     */
    public void restore() throws Exception
    {
        TranslationStore.getInstance().restore();
    }  

    /**
     * This method clears all translated keys in the database.
     */
    public void clear() throws Exception
    {
        TranslationStore.getInstance().clear();
    }  


    /**
     * Maps the database key type to the matching configuration getter. A KVP is loaded as IBM or
     * VISA according to its type-specific info, and any other scheme or any unlisted type throws.
     */
    protected DesKey getKey(String key_name, int db_key_type, String custom_class_unique_name) throws Exception
    {
        DesKey key = null;
        DesKeyType key_type = DesKeyContents.mapTypeFromDb(db_key_type);
        if (DesKeyType.KEK.equals(key_type))
        { 
            key = crypto_cfg_manager.getKek(key_name);
        }
        else if (DesKeyType.KWP.equals(key_type))
        { 
            key = crypto_cfg_manager.getKwp(key_name);
        }
        else if (DesKeyType.KWA.equals(key_type))
        { 
            key = crypto_cfg_manager.getKwa(key_name);
        }
        else if (DesKeyType.KVP.equals(key_type))
        { 
        	DesKeyContents key_contents = new DesKeyContents(key_name);
            int key_type_specific_info = key_contents.getKeyTypeSpecificInfo();
            switch (key_type_specific_info) 
			{
			case _1_IBM_PIN_VERIFICATION_SCHEME: 
                key = crypto_cfg_manager.getKvpIbm(key_name);
                break;
                
			case _2_VISA_PIN_VERIFICATION_SCHEME: 
                key = crypto_cfg_manager.getKvpVisa(key_name);
                break;

            // A KVP whose type-specific info is neither 1 nor 2 cannot be loaded; during
            // translation this counts as a translation failure for that key.
            default: throw new Exception("KVP "+key_name+" does not have a valid Pin Verification Scheme.");
			}

        }
        else if (DesKeyType.KVC.equals(key_type))
        { 
            key = crypto_cfg_manager.getKvc(key_name);
        }
        else if (DesKeyType.CAK.equals(key_type))
        { 
            key = crypto_cfg_manager.getCak(key_name);
        }
        else if (DesKeyType.BDK.equals(key_type))
        { 
            key = crypto_cfg_manager.getBdk(key_name);
        }
        else if (DesKeyType.ECK.equals(key_type))
        {
        	key = crypto_cfg_manager.getEck(key_name);
        }
        else if (DesKeyType.EMK.equals(key_type)) 
        {
        	key = crypto_cfg_manager.getEmk(key_name);
        }
        else if (DesKeyType.CUSTOM.equals(key_type))
        {
        	key = crypto_cfg_manager.getCustomDesKey(key_name, custom_class_unique_name);
        }
        else throw new Exception("Key "+key_name+" has invalid type "+key_type);
        
        return key;
    }


    protected Vector getNonEmptyKeys() throws Exception
    {
    	return getNonEmptyKeys(0);
    }
    /**
     * Returns the non-empty keys of the default HSM type selected by the translation option:
     * <ul>
     * 		<li>0 - all non-empty keys
     * 		<li>1 - keys with storage scheme 0 or 1
     * 		<li>3 - keys with storage scheme 2
     * </ul>     
     */
    protected Vector getNonEmptyKeys(int translation_option) throws Exception
    {
        Connection      cn        = null;
        PreparedStatement  stmt      = null;
        ResultSet       rs        = null;
        Vector          names     = new Vector();

        try
        {
            cn    = JdbcManager.getRealtimeConnection();
            String query = null;
            // Options 0, 1 and 3 choose the filter. Every query is limited to non-empty keys of
            // the default HSM type.
            if (translation_option == 0)
        	{
        		query = "SELECT name, key_type, custom_class FROM crypto_dea1_keys WHERE empty <> 1 AND hsm_type = ? ";
        	} else if (translation_option == 1)
        	{
        		query = "SELECT name, key_type, custom_class FROM crypto_dea1_keys WHERE (storage_scheme = 0 OR storage_scheme = 1) AND empty <> 1 AND hsm_type = ? ";
        	} else if (translation_option == 3)
        	{
                query = "SELECT name, key_type, custom_class FROM crypto_dea1_keys WHERE storage_scheme = 2 AND empty <> 1 AND hsm_type = ? ";
        	}
            stmt = cn.prepareStatement(query);
            stmt.setString(1, crypto_cfg_manager.getDefaultHsmType().toString());
            // execute returns false when there is no result set, and that is treated as a
            // retrieval failure.
            if (!stmt.execute()) throw new Exception("Existing keys could not be retrieved from the database");
            rs = stmt.getResultSet();
            while (rs.next()) 
            {
            	String  name = rs.getString(1);
                Integer  type = new Integer(rs.getInt(2));
                String  custom_class_unique_name = rs.getString(3);
                names.addElement(new Object[] {name, type, custom_class_unique_name});
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return names;
    }


	/**
	 * Returns the option 2 candidates as {name, type, custom_class} arrays. Disqualified keys and
	 * conflicting KEKs are recorded in the report.
	 */
	protected Vector getVariantToKeyblockCandidates(TranslationReport report) throws Exception 
	{
		Hashtable<String, Object[]> candidates = new Hashtable(); 
		ArrayList<DesKek> root_keks = new ArrayList();
		Vector final_candidates = new Vector();
		HashSet<String> hmac_parents = getHmacParents();
		Vector<Object[]> des_keys = getVariantDesKeys();  
		buildVariantToKeyblockDataStructures(des_keys, report, candidates, root_keks); //adds all candidates and reports disqualified keys
		//remove parents of non-qualifying children from the candidate list
		filterKeks(candidates, root_keks, des_keys, hmac_parents, report); 
		// Candidates come from a Hashtable, so the translation order is not the query order.
		Enumeration<Object[]> candidates_enum = candidates.elements();
		while (candidates_enum.hasMoreElements()){
			final_candidates.addElement(candidates_enum.nextElement());
		}
		return final_candidates;
	}


	/**
	 * Returns {name, parent, type, custom_class} for keys with storage scheme 0 or 1 of the
	 * default HSM type, empty keys included.
	 */
	protected Vector<Object[]> getVariantDesKeys() throws Exception 
	{
        Connection      cn        = null;
        PreparedStatement  stmt      = null;
        ResultSet       rs        = null;
        Vector<Object[]>          des_keys     = new Vector();

        try
        {
            cn    = JdbcManager.getRealtimeConnection();
            // Empty keys are not excluded here, so they can become candidates; the translation
            // loop then skips re-encrypting them under option 2.
            String query = "SELECT name, parent, key_type, custom_class FROM crypto_dea1_keys WHERE (storage_scheme = 0 OR storage_scheme = 1) AND hsm_type = ?"; //to pick up the variant keys
            stmt = cn.prepareStatement(query);
            stmt.setString(1, crypto_cfg_manager.getDefaultHsmType().toString());
            if (!stmt.execute()) throw new Exception("Existing keys could not be retrieved from the database");
            
            rs = stmt.getResultSet();
            while (rs.next()) 
            {
            	String  name = rs.getString(1);
            	String  parent = rs.getString(2);
                Integer type = new Integer(rs.getInt(3));
                String custom_class_name = rs.getString(4);
                des_keys.add(new Object[] {
                    name, parent, type, custom_class_name
                });
                
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return des_keys;
	}


	//retrieves the names of the keys that are parents of entries in crypto_keys
	protected HashSet<String> getHmacParents() throws Exception 
	{
        Connection      cn        = null;
        PreparedStatement  stmt      = null;
        ResultSet       rs        = null;
        HashSet<String>          hmac_parents     = new HashSet();
        try
        {
            cn    = JdbcManager.getRealtimeConnection();
            String query = "SELECT DISTINCT parent FROM crypto_keys WHERE parent IS NOT NULL AND hsm_type = ?";
            stmt = cn.prepareStatement(query);
            stmt.setString(1, crypto_cfg_manager.getDefaultHsmType().toString());
            if (!stmt.execute()) throw new Exception("Existing keys could not be retrieved from the database");
            
            rs = stmt.getResultSet();
            while (rs.next()) 
            {
            	String  parent = rs.getString(1);
                hmac_parents.add(parent);               
            }
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return hmac_parents;
	}


	/**
	 * A root KEK that cannot translate is removed from the candidates and marked disqualified.
	 * Descendant KEKs that fail are removed during the recursion itself.
	 */
	protected void filterKeks(Hashtable<String, Object[]> candidates,
			ArrayList<DesKek> root_keks, Vector<Object[]> des_keks,
			HashSet<String> hmac_parents, TranslationReport report) 
	{
		for (DesKek kek : root_keks) {
			boolean can_kek_translate = kek.canKekTranslate(candidates, des_keks, hmac_parents, report); //this call adds any conflicts along the way
			if (!can_kek_translate) {
				String kek_name = kek.getName();
				candidates.remove(kek_name); //remove it so it doesn't appear in our candidate list
				report.addDisqualifiedKey(new DisqualificationRecord(kek_name, DisqualificationRecord.REASON_KEK));
			}
		}
	}


	protected void buildVariantToKeyblockDataStructures(Vector<Object[]> des_keys, TranslationReport report, Hashtable<String,Object[]> candidates, ArrayList<DesKek> root_keks) 
			throws Exception 
	{
		// add all qualifying keys to the candidate list, and make a list of the root KEKs
		for (int i=0; i<des_keys.size(); i++)
        {
            Object[] des_key_ob = des_keys.elementAt(i);
			String name = (String)des_key_ob[0]; 
			String parent = (String)des_key_ob[1];
            int type = ((Integer)des_key_ob[2]).intValue();
            String custom_class_name = (String)des_key_ob[3];
            // Database key type 0 marks a KEK; every other type is loaded as a key so that custom
            // keys can be tested for key block support.
            if (type != 0) { //if key, but not a kek
	        	DesKey key_to_translate;
	        	try
	        	{
	        		key_to_translate = getKey(name, type, custom_class_name);
	        	}
	        	catch (Exception ex)
	        	{
	        		// a key that cannot be loaded stays a candidate, so the translation loop
	        		// records it as a failure for that key alone
	        		candidates.put(name, new Object[]{ 
	        			name, type, custom_class_name
	        		});
	        		continue;
	        	}
				//------ Custom keys need to support Thales key blocks ----------
				if (key_to_translate.getType() == DesKeyType.CUSTOM && !key_to_translate.supportsThalesKeyBlocks())
				{
					// A custom key without key block support stays out of the candidates. Any KEK
					// above it then counts that key as non-translatable and is disqualified in
					// turn.
					report.addDisqualifiedKey(new DisqualificationRecord(name, DisqualificationRecord.REASON_CUSTOM_KEY));
				}
				else
				{
					//if Custom key passes test, or not custom key, add to candidates list
					candidates.put(name, new Object[]{ 
		                name, type, custom_class_name
		            });
					}
				//------------------
			} else //Kek, first add it to list of candidates so it gets translated like the rest
			{
				candidates.put(name, new Object[] {
					name, type, custom_class_name
				});
				//a KEK without a parent is a root of the recursion
				if (parent == null)
					root_keks.add(new DesKek(name));
			}
        }
	}
	

    public class DesKek {
		private String name;
		
		public DesKek(String name)
		{
			this.name = name;
		}

		/**
		 * Decides whether this KEK and its whole subtree can move to key block format. As a side
		 * effect it removes failing descendant KEKs from the candidates and adds conflicts and
		 * disqualifications to the report.
		 */
		protected boolean canKekTranslate(Hashtable<String,Object[]> candidates,
				Vector<Object[]> des_keys, HashSet<String> hmac_parents, TranslationReport report) {
			int translatable_descendants = 0;
			int non_translatable_descendants = 0;
			ArrayList<Object[]> des_descendants = getDesDescendants(des_keys);
			// Being a parent of any row in crypto_keys counts as one non-translatable descendant,
			// so such a KEK can never qualify, even with no DES descendants.
			if (hmac_parents.contains(name)) { //a parent of non-DES keys counts as having a non-translatable descendant
				non_translatable_descendants++; 
			}
			for (Object[] descendant :  des_descendants) 
			{
				String descendant_name = (String)descendant[0]; 
				int descendant_type = ((Integer)descendant[1]).intValue();
				// A non-KEK descendant qualifies only if it is still in the candidates, which
				// means it passed the custom key test.
				if (descendant_type != 0) { //if key, but not a kek
					if (candidates.containsKey(descendant_name))
					{
						translatable_descendants++;
					} else {
						non_translatable_descendants++;
					}
				} 
				else //if KEK recurse 
				{
					DesKek descendant_kek = new DesKek(descendant_name);
					// Recursion follows the parent column down the KEK tree. It ends only if the
					// parent links contain no cycle, because a cycle would recurse without limit.
					boolean can_desc_translate = descendant_kek.canKekTranslate(candidates, des_keys, hmac_parents, report);
					if (can_desc_translate) {
						translatable_descendants++;
					} else { //kek cannot translate so remove this child so it can be skipped when traversal unwinds
						non_translatable_descendants++;
						// The failing child KEK is removed from the candidates here, so its
						// subtree is dropped from translation while the recursion unwinds.
						candidates.remove(descendant_name);
						report.addDisqualifiedKey(new DisqualificationRecord(descendant_name, DisqualificationRecord.REASON_KEK));
					}
				}				
			}
			// A KEK qualifies only when every descendant qualifies; a KEK with no descendants at
			// all qualifies.
			if (non_translatable_descendants == 0) {
				return true;
			} else {
				// A conflict is recorded only for a mixed KEK, with at least one qualifying and at
				// least one non-qualifying descendant; a KEK whose descendants all fail is only
				// disqualified.
				if (translatable_descendants > 0) {
					//add conflict only when some descendants are marked as qualifying and others not.
					report.addConflict(name);
				}
				return false;
			}
		}
		
		protected String getName() {
			return name;
		}

		/**
		 * Returns {name, type} for the direct children of this KEK, matched by parent name. The
		 * loop local name shadows the field, but the comparison uses the field.
		 */
		protected ArrayList<Object[]> getDesDescendants(
                Vector<Object[]> des_keks) {
			ArrayList<Object[]> descendant_list = new ArrayList();
			for (Object[] des_ob : des_keks) {
				String descendant_parent = (String)des_ob[1];
				if (name.equals(descendant_parent)) {
					String name = (String)des_ob[0]; 
					Integer type = ((Integer)des_ob[2]); 
					descendant_list.add(new Object[] {name, type});
				}
			}
			return descendant_list;
		}
	}

    
    public class KeyFailureRecord
    {
        private String key_name;
        private Exception cause; 

        public KeyFailureRecord(String key_name, Exception cause)
        {
            this.key_name = key_name;
            this.cause = cause;
        }
        
        public Exception getCause()
        { 
            return cause;
        }
        public String getKeyName()
        { 
            return key_name;
        }
    }


	public class DisqualificationRecord {
		private String key_name;
		private String reason;
		
		public static final String REASON_CUSTOM_KEY = "The custom key does not support Thales key blocks."; 
		public static final String REASON_KEK = "The KEK has descendants that do not qualify for translation."; 
		
		public DisqualificationRecord(String key_name, String disqualification_reason)
		{
			this.key_name = key_name;
			this.reason = disqualification_reason;
		}
		
		public String getKeyName()
		{
            return key_name;
        }
		public String getReason()
		{
            return reason;
        }
	}
    
    /**
     * Collects counters, per-key failures, conflicts and disqualifications for one run. It is
     * shared with observers while the run is still in progress.
     */
    public class TranslationReport
    {
        private int    counter_keys_read             = 0;
        private int    counter_keys_failed_trans     = 0;
        private int    counter_keys_failed_check     = 0;
        private int    counter_keys_written          = 0;
        private int    total_translation_candidates  = 0;

        private String last_key_name_processed       = null;
        private String last_translation_descr        = null;
        private Vector failures = new Vector();
        
        private Vector v2k_conflicts = new Vector();
        private Vector v2k_disqualified_keys = new Vector();
        

        public void    setLastTranslationDescr       (String last_translation_descr)   { this.last_translation_descr          = last_translation_descr; }  
        public String  getLastTranslationDescr       ()                                { return last_translation_descr; }  

        public void    setLastKeyNameProcessed       (String last_key_name_processed)  { this.last_key_name_processed          = last_key_name_processed; }  
        public String  getLastKeyNameProcessed       ()                                { return last_key_name_processed; }  

        /**
         * @deprecated use <code>setTotalTranslationCandidates</code>
         */
        @Deprecated
        public void    setTotalKeysNonEmpty          (int total_keys_nonempty) 		{ setTotalTranslationCandidates(total_keys_nonempty);}  
        /**
         * @deprecated use {@link #getTotalTranslationCandidates}
         */
        @Deprecated
        public int     getTotalKeysNonEmpty          () 								{ return getTotalTranslationCandidates();}  

        public void    setTotalTranslationCandidates (int total_tr_candidates)  		{ this.total_translation_candidates      = total_tr_candidates; }  
        public int     getTotalTranslationCandidates ()                         		{ return total_translation_candidates; }  
	
        public int     getCounterKeysFailedCheck     ()                                { return counter_keys_failed_check;           }  
        public int     getCounterKeysRead            ()                                { return counter_keys_read;                   }  
        public int     getCounterKeysFailedTrans     ()                                { return counter_keys_failed_trans;           }  
        public int     getCounterKeysWritten         ()                                { return counter_keys_written;                }  
        public void    incrementCounterKeysRead      ()                                { counter_keys_read++;                        }  
        public void    incrementCounterKeysFailedTrans()                               { counter_keys_failed_trans++;                }  
        public void    incrementCounterKeysFailedCheck()                               { counter_keys_failed_check++;                }  
        public void    incrementCounterKeysWritten   ()                                { counter_keys_written++;                     }  

        public void    addKeyFailureRecord           (KeyFailureRecord key_failure_record) { failures.addElement(key_failure_record);         }

        public void addConflict(String parent_key_name) {
        	v2k_conflicts.addElement(parent_key_name);
        }

    	public void addDisqualifiedKey(DisqualificationRecord disqualification_record) {
    		v2k_disqualified_keys.addElement(disqualification_record);
    	}
	
        public Vector  getFailures                   () { return failures;                       }  
        public Vector getConflicts() {
        	return v2k_conflicts;
        }
        public Vector getDisqualifiedKeys() {
			return v2k_disqualified_keys;
        }

        @Override
        public String toString()
        {
            String string_to_return  = "DES Key Translation Report\n"+
                                       "--------------------------------------\n";
            // When conflicts exist no keys were translated, so the failure and success counters
            // are left out of the text.
            if (this.getDisqualifiedKeys().size() > 0) {
            	string_to_return += "Keys not qualifying : " + this.getDisqualifiedKeys().size() + "\n";
            }
            if (this.getConflicts().size() > 0) {
            	string_to_return += "Conflicts found     : " + this.getConflicts().size() + "\n"+
                "Keys processed      : " + counter_keys_read + "\n"+
                "--------------------------------------\n";
            } else {
			    string_to_return += "Keys processed      : " + counter_keys_read + "\n"+
                "Keys failed -\n"+
                "  translation       : " + counter_keys_failed_trans + "\n"+
                "  check digits      : " + counter_keys_failed_check + "\n" + 
                "Keys without errors : " + counter_keys_written + "\n"+
                "--------------------------------------\n";
            }
            return string_to_return;
        }
    } 



    /**
     * A single process-wide instance backed by the crypto_dea1_key_transl_str table; it holds no
     * state of its own.
     */
    static class TranslationStore
    {
        private static TranslationStore instance = new TranslationStore();
        
        private TranslationStore()
        {
        }
        public void add(String name, String orig_check_digits, String orig_val_under_ksk, String new_check_digits, String new_val_under_ksk, int orig_storage_scheme, int new_storage_scheme) throws Exception 
        {
            Connection       cn         = null;
            PreparedStatement   stmt       = null;
            try
            {                
                cn    = JdbcManager.getRealtimeConnection();

                String query = "INSERT INTO crypto_dea1_key_transl_str (name, orig_check_digits, orig_val_under_ksk, new_check_digits, new_val_under_ksk, orig_storage_scheme, new_storage_scheme) VALUES (?,?,?,?,?,?,?)";
                stmt = cn.prepareStatement(query);
                stmt.setString(1,  name);
                stmt.setString(2,  orig_check_digits);
                stmt.setString(3,  orig_val_under_ksk);
                stmt.setString(4,  new_check_digits);
                stmt.setString(5,  new_val_under_ksk);
                stmt.setInt(6,  orig_storage_scheme);
                stmt.setInt(7,  new_storage_scheme);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }  

        /**
         * Only keys with a row in the store change. Their values, check digits and scheme come
         * from the new columns in a single statement and commit.
         */
        public void switchOver() throws Exception 
        {
            Connection       cn         = null;
            PreparedStatement   stmt       = null;

            try
            {                
                cn    = JdbcManager.getRealtimeConnection();

                String query = "UPDATE crypto_dea1_keys "
                			 + "SET val_under_ksk = (SELECT new_val_under_ksk FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name), "
                			 + "check_digits = (SELECT new_check_digits FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name), "
                			 + "storage_scheme = (SELECT new_storage_scheme FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name), "
                			 + "val_under_parent = ' ' " //reset the value under the parent as it is no longer correct
                			 + "WHERE EXISTS(" 
                			 + "SELECT 1 FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name)";
                stmt = cn.prepareStatement(query);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }  

        /**
         * Puts back the original value, check digits and scheme for stored keys. The value under
         * the parent is not restored, so after a switchOver it stays blank.
         */
        public void restore() throws Exception 
        {
            Connection cn = null;
            PreparedStatement stmt = null;
            try {                
                cn = JdbcManager.getRealtimeConnection();                
                String query = "UPDATE crypto_dea1_keys "
                			 + "SET val_under_ksk = (SELECT orig_val_under_ksk FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name), "
                        	 + "check_digits = (SELECT orig_check_digits FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name), "
                        	 + "storage_scheme = (SELECT orig_storage_scheme FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name) "
                               + "WHERE EXISTS("
                			   + "SELECT 1 FROM crypto_dea1_key_transl_str WHERE crypto_dea1_keys.name = crypto_dea1_key_transl_str.name)";                
                stmt = cn.prepareStatement(query);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            } finally {
                JdbcManager.cleanup(cn, stmt);
            }
        }

		/**
		 * Removes all rows from the store, after which switchOver and restore change nothing.
		 */
		public void clear() throws Exception 
		{
            Connection      cn        = null;
            PreparedStatement  stmt      = null;
            try
            {
                cn  = JdbcManager.getRealtimeConnection();
                stmt = cn.prepareStatement("DELETE FROM crypto_dea1_key_transl_str");
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }  

        public static TranslationStore getInstance()
        {
            return instance;
        }
    } 

    /**
     * Shared by all instances; it is set when the class loads, so the static configuration must be
     * ready before DesKeyTranslator is first used.
     */
    private static CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
}
