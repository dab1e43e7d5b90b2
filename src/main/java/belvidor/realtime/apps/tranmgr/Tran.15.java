package belvidor.realtime.apps.tranmgr;

import java.util.Map;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.IResource;

class Tran implements IResource
{
	MemoryImage mem = new MemoryImage();
	DatabaseImage db = new DatabaseImage();

	/**
	 * The ISO message which triggered this transaction.
	 */
    public TranmgrMsg msg = null;

    class SensitiveDataHandler {

		/**
		 * The character which will be used to replace each character of
		 * sensitive data.
		 */
    	private char mask_character = '*';
            
    	private static final String TRACK2_SEPARATOR = "=";

    	public SensitiveDataHandler(){
    	}

        // State 100 is the aborted state.
        private boolean tranIsAbortedAndShouldClearTrack1ForAbortedAdvices() {
            return SystemProperties.shouldClearTrack1InAbortedAdvices()
                       && db.state == 100
                       && !db.isCompletedState();
        }

        protected boolean
                tranIsAbortedAndShouldClearTrack2ForAbortedAdvices() {
            return SystemProperties.shouldClearTrack2InAbortedAdvices()
                       && db.state == 100
                       && !db.isCompletedState();
        }

        /**
         * Outside the PCI-and-complete case, desensitized_track1 carries clear track 1 or null.
         * The retrieval path copies it straight back to track1.
         */
        private void processTrack1BeforeStoring(
                boolean is_pci,
                boolean tran_is_complete) {
            boolean should_track1_be_stored = shouldTrack1BeStored();

            if (is_pci && tran_is_complete) {
                if (should_track1_be_stored) {

                    /*
                     * Don't store track 1 in the database. Store its desensitized form.
                     */
                    desensitizeTrack1();
                } else {
                    db.desensitized_track1 = null;
                }
            } else {
                if (should_track1_be_stored
                    && !tranIsAbortedAndShouldClearTrack1ForAbortedAdvices()) {

                    /*
                     * Just preserve bit 45 in memory.
                     */
                    db.desensitized_track1 = db.track1;
                } else {

                    /*
                     * Don't store track 1 at all.
                     */
                    db.desensitized_track1 = null;
                }
            }
        }

        /**
         * Mirrors processTrack1BeforeStoring. When track 2 is dropped, it also records whether it
         * was absent so retrieval can decide whether to rebuild it. The modified indicator is set
         * to "1" unless track 2 was absent and reconstitution of unreceived tracks is disallowed.
         */
        private void processTrack2BeforeStoring(
                boolean is_pci,
                boolean tran_is_complete) {
            boolean should_original_track2_be_stored =
                shouldOriginalTrack2BeStored();

            if (is_pci && tran_is_complete) {
                boolean track2_modified = true;

                if (should_original_track2_be_stored) {
                    desensitizeTrack2();
                } else {
                    db.desensitized_track2 = null;

                    if (db.track2 == null)
                    {
                    	// Persisted so that processTrack2AfterRetrieval returns null instead of
                    	// building a track 2 the source never sent.
                    	db.track2_absent_when_removed = true;
                        /*
                         * Check whether a track 2 may be built for
                         * transactions in which the source did not send one.
                         */
                        if (!SystemProperties
                                 .allowTrack2ReconstitutionWhenNotReceived())
                            track2_modified = false;
                    }
                }

                if (SystemProperties.shouldTranMgrSetTrack2Indicator()
                    && track2_modified)
                    setTrack2ModifiedIndicator("1");
            } else {
                if (should_original_track2_be_stored
                    && !tranIsAbortedAndShouldClearTrack2ForAbortedAdvices()) {

                    /*
                     * Just preserve bit 35 in memory
                     */
                    db.desensitized_track2 = db.track2;
                } else {

                    /*
                     * Don't store track 2 at all.
                     */
                    db.desensitized_track2 = null;

                    boolean track2_modified = true;

                    if (db.track2 == null)
                    {
                    	db.track2_absent_when_removed = true;
                        /*
                         * Check whether a track 2 may be built for
                         * transactions in which the source did not send one.
                         */
                        if (!SystemProperties
                                 .allowTrack2ReconstitutionWhenNotReceived())
                            track2_modified = false;
                    }

                    if (SystemProperties.shouldTranMgrSetTrack2Indicator()
                        && track2_modified)
                        setTrack2ModifiedIndicator("1");
                }
            }
        }

		/**
		 * Both the store and retrieval paths derive the PCI flag and completed state the same way;
		 * if they disagree, retrieval picks a branch that does not match how the tracks were
		 * stored.
		 */
		public void processBeforeStoring() {
            boolean is_pci = shouldEnableVisaCispCompliance();
            boolean tran_is_complete = db.isCompletedState();

            processTrack1BeforeStoring(is_pci, tran_is_complete);
            processTrack2BeforeStoring(is_pci, tran_is_complete);
		}

        private void
                processTrack1AfterRetrieval(
                        boolean is_pci,
                        boolean tran_is_complete) {
            boolean should_track1_be_stored = shouldTrack1BeStored();

            if (is_pci && tran_is_complete) {
                if (should_track1_be_stored) {

                    /*
                     * Track 1 was not stored in the database. It was desensitized and the desensitized form stored. So we
                     * have to reconstitute real track 1 from desensitized track 1.
                     */
                    reconstituteTrack1();
                } else {
                    db.track1 = null;
                }
            } else {
                if (should_track1_be_stored
                    && !tranIsAbortedAndShouldClearTrack1ForAbortedAdvices())
                    db.track1 = db.desensitized_track1;
                else {
                    db.track1 = null;
                }
            }
        }

        protected void processTrack2AfterRetrieval(boolean is_pci, boolean tran_is_complete)
        {
            boolean should_original_track2_be_stored =
                shouldOriginalTrack2BeStored();

            // Each branch undoes the matching branch of processTrack2BeforeStoring. When the
            // original was not kept, a track 2 is rebuilt from stored fields unless it was absent
            // and reconstitution is disallowed.
            if (is_pci && tran_is_complete) {
                if (should_original_track2_be_stored)
                {
                    reconstituteTrack2();
                } else {
                    if (!SystemProperties
                            .allowTrack2ReconstitutionWhenNotReceived()
                            && db.track2_absent_when_removed)
                    	db.track2 = null;
                    else
                        db.track2 = reconstituteTrack2WithoutMaskedData();
                }
            } else {
                if (should_original_track2_be_stored
                    && !tranIsAbortedAndShouldClearTrack2ForAbortedAdvices())
                    db.track2 = db.desensitized_track2;
                else if (!SystemProperties
                              .allowTrack2ReconstitutionWhenNotReceived()
                         && db.track2_absent_when_removed)
                	db.track2 = null;
                else
                    db.track2 = reconstituteTrack2WithoutMaskedData();
            }
        }

		public void processAfterRetrieval() {
            boolean is_pci = shouldEnableVisaCispCompliance();
            boolean tran_is_complete = db.isCompletedState();

            processTrack1AfterRetrieval(is_pci, tran_is_complete);
            processTrack2AfterRetrieval(is_pci, tran_is_complete);
		}

		private void desensitizeTrack1() {
			db.desensitized_track1 = null;

			if (db.track1 != null) {
				// Built from an empty string, so the stored value keeps only the length of track
				// 1, filled with the mask character.
				db.desensitized_track1 = Convert.resize(new String(), db.track1.length(), mask_character, true);
			}
		}

		private void desensitizeTrack2() {
			// Cleared first so that a null track 2 or any failure while parsing leaves no
			// desensitized form. The Throwable is recorded, not rethrown.
			db.desensitized_track2 = null;
			if (db.track2 != null) {
				try {
					// The track already parsed in memory is preferred; db.track2 is parsed only
					// when none exists.
					Track2 track2 = mem.track2;
					if (track2 == null)
						track2 = new Track2(db.track2);
					String desensitizedTrack2 = track2.toSensitizedString();

					if (SystemProperties.shouldMaskPanCompletely()) {
						// Replaces the leading PAN-length characters with a single '*'. For a
						// 16-digit PAN, those 16 characters become one '*'.
						desensitizedTrack2 = "*" + desensitizedTrack2.substring(track2.getPan().length());
					}

					db.desensitized_track2 = desensitizedTrack2;
				} catch (Throwable t) {
					EventRecorder.recordEvent(t);
				}
			}
		}

		private void reconstituteTrack1() {
			db.track1 = db.reconstituteTrack1(db.desensitized_track1);
		}
		private void reconstituteTrack2() {
			db.track2 = db.reconstituteTrack2(db.desensitized_track2);
		}

		/**
		 * Returns the track 2 separator in place of a null or empty string.
		 */
		private String getSafeString(String str) {
			if (str == null || str.length() == 0)
				return TRACK2_SEPARATOR;
			else
				return str;
		}
		
		/**
		 * Falls back to db.track2 when no PAN is stored. A null or empty expiry date or service
		 * restriction code becomes a separator. For example, PAN "4000", no expiry, and code "101"
		 * give "4000==101". A PAN starting with "59" gets one more separator.
		 */
		public String reconstituteTrack2WithoutMaskedData() {
			if (db.pan == null) {
				return db.track2;
			}
			String include = "";
			if (db.pan.startsWith("59") ) {
				include = TRACK2_SEPARATOR;
			}
			return db.pan + TRACK2_SEPARATOR + include + getSafeString(db.expiry_date)
					+ getSafeString(db.service_restriction_code);
		}

		/**
		 * False only when the original track 2 is stored and compliance is off, or when the stored
		 * desensitized track 2 holds no mask character.
		 */
		public boolean isDataDesensitized() {

            if (shouldOriginalTrack2BeStored()) {
                if (shouldEnableVisaCispCompliance()) {
                    if (db.desensitized_track2 != null) {
                        int first_mask_character =
                            db.desensitized_track2.indexOf(mask_character);

                        return first_mask_character != -1;
                    }

                    return true;
                }

                return false;
            }

            return true;
		}

		/**
		 * With no sink node in memory, the sink node manager decides.
		 */
		public boolean shouldEnableVisaCispCompliance() {
		    if (mem.sink_node == null) {
		        return Config.sink_node_mgr.shouldDesensitizeData();
		    } else {
		        return mem.sink_node.shouldDesensitizeData();
		    }
		}
		
        // Returns null when no node name is given; callers then fall back to the source node.
        private SinkNode getSinkNodeByName(SinkNodeManager sink_node_mgr, String node_name) {
            return node_name == null ? null : sink_node_mgr.get(node_name);
        }
        
		/**
		 * The sink node named on the tran is checked first, then the source node name is looked up
		 * in the same sink node manager. If neither is found, the answer is false.
		 */
		public boolean shouldTrack1BeStored() {
	        SinkNodeManager sink_node_mgr = Config.sink_node_mgr;
		    
            SinkNode sink_node = getSinkNodeByName(sink_node_mgr, db.sink_node);

            if (sink_node != null) return sink_node.shouldTrack1BeStored(); 
            
            sink_node = getSinkNodeByName(sink_node_mgr, db.source_node);
            
	        if (sink_node != null) return sink_node.shouldTrack1BeStored();
	        
	        return false;
		}
		
		public boolean shouldOriginalTrack2BeStored() {
            SinkNodeManager sink_node_mgr = Config.sink_node_mgr;

            SinkNode sink_node = getSinkNodeByName(sink_node_mgr, db.sink_node);

            if (sink_node != null) return sink_node.shouldOriginalTrack2BeStored(); 

            sink_node = getSinkNodeByName(sink_node_mgr, db.source_node);

            if (sink_node != null) return sink_node.shouldOriginalTrack2BeStored();

            return false;
		}
    }


    class TranLockingInfoSnapshot {
        
        TranLockingInfoSnapshot(long tran_nr, int hashcode, String exclusive_lock_thread_name,
                long exclusive_lock_acquisition_time) {
            this.tran_nr = tran_nr;
            this.hashcode = hashcode;
            this.exclusive_lock_thread_name = exclusive_lock_thread_name;
            this.exclusive_lock_acquisition_time = exclusive_lock_acquisition_time;
        }
        
        protected long exclusive_lock_acquisition_time = -1;

        protected String exclusive_lock_thread_name = null;
    
        protected long tran_nr = -1;

        protected int hashcode = -1;
        
        public String toString() {
            return toString(System.currentTimeMillis());
        }

        /**
         * The duration is now minus the acquisition time. For a lock acquired at 1000 and now
         * 1250, the text reads "for 250 ms".
         */
        public String toString(long now) {
            if (exclusive_lock_thread_name == null)
                return tran_nr + " (@" + hashcode + ") - <Not locked>"; 
            else {
                final long time_lock_was_acquired = now - exclusive_lock_acquisition_time;

                return tran_nr + " (@" + hashcode + ") - Locked by <" + exclusive_lock_thread_name + "> for "
                        + time_lock_was_acquired + " ms";
            }
        }
    }

    /**
     * Holds a subset of the tran's state. The cache field refers to the same map object as the
     * tran's memory image, not a copy.
     */
    static class TranMemento
    {
    	           
        private TranMemento(Tran tran) 
        {
            tran_nr = tran.db.tran_nr;
            authorizer = tran.mem.authorizer;
            msg = tran.msg;
            type_of_local_auth_attempted = tran.mem.type_of_local_auth_attempted;
            type_of_offline_auth_performed = tran.mem.type_of_offline_auth_performed;
            volatile_cache = tran.mem.volatile_cache;
        }
        
        private long tran_nr = -1;
        private AAuthorizer authorizer = null;
        private TranmgrMsg msg = null;
        private int type_of_local_auth_attempted = -1;
        private int type_of_offline_auth_performed = -1;
        private Map<String, Object> volatile_cache = null; 
    }

}
