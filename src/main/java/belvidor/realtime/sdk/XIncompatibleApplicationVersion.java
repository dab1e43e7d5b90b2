/*
 * Exception raised when an application needs a different SDK version than the one installed. It
 * builds an incompatible-version event in the application's context, with the two version strings
 * as detail, and attaches that event to itself.
 */
package belvidor.realtime.sdk;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.IncompatibleApplicationVersion;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class XIncompatibleApplicationVersion extends XSoftwareFailure
{
  public XIncompatibleApplicationVersion(  String application_name
                                          ,String application_target_sdk_major_version
                                          ,String sdk_major_version)
  {
    String[] detail = { application_target_sdk_major_version
                       ,sdk_major_version };
    // A null name falls back to the current application's name from App.
    if (application_name == null)
      application_name = App.getName();

    AEventRecord event_record;

    event_record = new IncompatibleApplicationVersion(
                   new AContext[] { 
                          new ApplicationContext(application_name)}, detail);
    super.setEventRecord(event_record);

  }
}
