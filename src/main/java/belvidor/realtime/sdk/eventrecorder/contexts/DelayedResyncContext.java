/*
 * Describes a delayed resync request for audit logging as a resync type plus an optional sorted
 * set of config manager class names. toParameterString writes the load mode and adds the
 * participant id for participant loads. It then lists the managers' display names in the set's
 * sorted order. equals and hashCode compare the type and the set, and a null set matches only
 * another null set.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

import belvidor.realtime.apps.tranmgr.TransactionManager;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Represents info about a delayed resync request for audit logging.
 * 
 */
public class DelayedResyncContext extends AContext {
    private ConfigManager.ResyncType resyncType;
    private TreeSet<String> configManagers;

    public DelayedResyncContext(ConfigManager.ResyncType rsType, TreeSet<String> cmSet) {
        this.resyncType = rsType;
        this.configManagers = cmSet;
    }

    @Override
    public String toParameterString() {
        StringBuilder builder = new StringBuilder();
        
        builder.append("Load type: ");
        // resyncType is dereferenced here and in equals, so both need it non-null.
        builder.append(resyncType.mode);
        
        if (resyncType instanceof ConfigManager.ResyncType.ParticipantLoad) {
            builder.append(", ");
            builder.append("Participant: ");
            builder.append(((ConfigManager.ResyncType.ParticipantLoad) this.resyncType).participant_id);
        }
        
        // A null or empty set leaves out the whole "Config managers" segment. The first name is
        // appended before the loop so that commas go only between names. Example: mode m,
        // participant p and set {A, B} give "Load type: m, Participant: p, Config managers: "
        // followed by the display names of A and B, separated by ", ".
        if (configManagers != null && configManagers.size() > 0) {
            builder.append(", ");
            builder.append("Config managers: ");
            final Iterator<String> iterator = configManagers.iterator();
            builder.append(TransactionManager.EResyncableConfigManagers.getDisplayNameForClassName(iterator.next()));
            while (iterator.hasNext()) {
                builder.append(", ");
                builder.append(TransactionManager.EResyncableConfigManagers.getDisplayNameForClassName(iterator.next()));
            }
        }
        
        return builder.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        DelayedResyncContext other = (DelayedResyncContext) obj;

        if (!this.resyncType.equals(other.resyncType)) {
            return false;
        }

        // This returns false when exactly one side has a null set.
        if (this.configManagers == null) {
            if (other.configManagers != null) {
                return false;
            }
        } else {
            if (other.configManagers == null) {
                return false;
            }
        }

        if (this.configManagers == null && other.configManagers == null) {
            return true;
        }

        // Both sets are non-null here, and TreeSet equality compares their contents.
        return this.configManagers.equals(other.configManagers);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null set, which agrees with equals treating two null sets as
        // equal.
        return Objects.hash(resyncType, configManagers);
    }

}
