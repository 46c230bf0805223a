/*
 * Holds one address string, with no behavior.
 */
package com.gardavia.provider;

public class Location {
	public String address;
}
