/*
 * Operating system variant constants, including an UNKNOWN value.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum EOSVariant 
{
	AIX_5L,
	LINUX_REDHAT,
	LINUX_SUSE,
	WINDOWS_95,
	WINDOWS_98,
	WINDOWS_ME,
	WINDOWS_NT,
	WINDOWS_XP,
	WINDOWS_2000,
	WINDOWS_2003,
	UNKNOWN;
}
