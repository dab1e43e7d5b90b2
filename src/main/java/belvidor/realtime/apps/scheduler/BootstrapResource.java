package belvidor.realtime.apps.scheduler;

import java.net.URL;

/**
 * This class is used to locate the resource associated with this engine.
 * 
 */
class BootstrapResource
{
  private static URL xsd_schema_url;

  /**
   *
   * @param resource_name
   *          The resource name to locate.
   * @return The URL to the requested resource.
   */
  static URL locateResource(String resource_name)
  {
    // Resources are looked up on the classpath under this package's xml folder. A missing resource
    // throws instead of returning null.
    URL url = BootstrapResource.class.getResource(
        "/belvidor/realtime/apps/scheduler/xml/" + resource_name);
    if(url==null)
      throw new RuntimeException("[" + resource_name + "] not found.");

    return url;
  }
  
  /**
   * @return the XSD Schema URL.
   */
  static URL getXSDSchemaURL()
  {
    return xsd_schema_url;
  }
  
  private static final String XSD_SCHEMA = "ScheduledJobSchema.xsd";

  /**
   * Runs when the class loads, so a missing schema file fails class initialisation.
   */
  static
  {
    xsd_schema_url = locateResource(XSD_SCHEMA);
  }
}
