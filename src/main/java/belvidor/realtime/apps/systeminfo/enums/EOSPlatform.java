/*
 * Operating system platform constants, including an UNKNOWN value.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum EOSPlatform
{
	AIX,
	LINUX,
	WINDOWS_9X,
	WINDOWS_NT,
	UNKNOWN;
}
