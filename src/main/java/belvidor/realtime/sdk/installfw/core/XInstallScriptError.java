/*
 * Declares a checked exception type with no members of its own.
 */
package belvidor.realtime.sdk.installfw.core;

public class XInstallScriptError extends Exception
{

}
