/*
 * Database platform constants with no attached data or methods.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum EDatabasePlatform 
{
	DB2LUW,
	DB2400,
	ORACLE,
	SQL_SERVER;
}
