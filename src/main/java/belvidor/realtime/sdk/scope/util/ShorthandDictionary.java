/*
 * Maps application names to one-byte codes; every entity it creates is an ApplicationEntity with
 * its own location and event dictionaries. Acknowledgements are routed by application name into
 * those nested dictionaries, and unknown names are ignored.
 */
package belvidor.realtime.sdk.scope.util;

/**
 * Class to track mapping of application names to their associated codes.
 */
public class ShorthandDictionary extends belvidor.realtime.sdk.scope.util.NamedShorthandDictionary
{
	public ShorthandDictionary()
	{
	}

	public void acknowledgeApplication(String name, byte code)
	{
		Entity entity = getEntity(name);
		if (entity != null)
			entity.acknowlegde(new byte[] { code });
	}

	public void acknowledgeLocation(String app_name, String name, byte[] code)
	{
		// The cast holds because newEntity here creates only ApplicationEntity objects.
		ApplicationEntity ae = (ApplicationEntity) getEntity(app_name);
		if (ae == null)
			return;

		LocationShorthandDictionary lsd = ae.getLocationShorthandDictionary();
		lsd.acknowledge(name, code);
	}

	public void acknowledgeEvent(String app_name, String name, byte[] code)
	{
		ApplicationEntity ae = (ApplicationEntity) getEntity(app_name);
		if (ae == null)
			return;

		EventShorthandDictionary esd = ae.getEventShorthandDictionary();
		esd.acknowledge(name, code);
	}

	/**
	 * Keeps only the counter's low byte to fit the one-byte application code, e.g. counter 3 gives
	 * {3}.
	 */
	protected byte[] allocateCode(short code_agent_knows)
	{
		return new byte[] { (byte) code_agent_knows };
	}

	protected Entity newEntity(String name)
	{
		return new ApplicationEntity(name);
	}

	protected Entity newEntity(String name, byte[] code)
	{
		return new ApplicationEntity(name, code[0]);
	}
}
