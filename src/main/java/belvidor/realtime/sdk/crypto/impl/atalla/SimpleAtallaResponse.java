package belvidor.realtime.sdk.crypto.impl.atalla;

/**
 * (&lt;-- <i>In</i> --&gt;) Utility class representing a Simple Atalla
 * response. This is most implementation dependent.
 * <p>
 * <b>Required Libraries </b> <i>(in [realtime]/lib/)</i>
 * <ul>
 * <li>(none)</li>
 * </ul>
 */
public class SimpleAtallaResponse extends SimpleAtallaMsg
{}
