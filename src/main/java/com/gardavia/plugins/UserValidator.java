/*
 * Compares two user IDs with compareTo and stores whether they match in one shared static flag.
 */
package com.gardavia.plugins;

public class UserValidator
{
	public static boolean permissionStatus;
	
	public static void getPermission(String requestUserID,String loggedUserID)
	{
		if(requestUserID.compareTo(loggedUserID)==0)
		{
			permissionStatus = true;
		}
		else
		{
			permissionStatus = false;
		}
	}
}
