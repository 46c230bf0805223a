/*
 * Declares the single profile fetch call that User implements asynchronously.
 */
package com.gardavia.provider;

import com.gardavia.service.CrumbsResponse;

public interface UserInterface {

	public void getUser(CrumbsResponse crumbsResponse);
}
