/*
 * Wraps Track2 data as a card context, built either from a Track2 object or by parsing a string.
 * It renders the raw or sanitized form, or "<not present>" when there is no track, and compares
 * and hashes by the track value.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;

public class Track2Context extends CardContext { 
 private Track2 track2;
 
 public Track2Context(Track2 track2) {
  this.track2 = track2;
 }

 public Track2Context(String track2_string) {
  // A null string, or one that fails to parse, leaves track2 null; a parse failure is recorded as
  // an event rather than thrown.
  if (track2_string != null) {
    try {
      track2 = new Track2(track2_string);
    }
    catch (XFieldUnableToConstruct x) {
      EventRecorder.recordEvent(x);
    }
  }
 }

 public String toParameterString() { 
   if (track2 == null)
    return "<not present>";
   return track2.toString();
 } 
	
 public String toParameterString(boolean sanitized) {
   if (!sanitized)
	 return toParameterString();
   // A missing track renders the same placeholder in both modes.
   if (track2 == null)
	 return "<not present>";
   return track2.toSensitizedString();
 } 
 
 public boolean equals(Object other) {
   // Only another Track2Context can be equal, as in PanContext.
   if (!(other instanceof Track2Context))
	 return false;
   Track2 other_track2 = ((Track2Context)other).track2;
   // Two contexts without a track are equal; a context with a track does not equal one without.
   if (other_track2 == null)
     return track2 == null;
   return track2 != null && track2.equals(other_track2);
 }

 public int hashCode() {
   if (track2 == null)
     return 0;
   // Hashes the track's string form; a missing track hashes to 0.
   return track2.toString().hashCode();
 }
}
