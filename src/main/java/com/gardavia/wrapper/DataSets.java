package com.gardavia.wrapper;

/**
 * DataSets defines the methods to be implemented to reuse the base
 * code
 * 
 * @Methods
 * 
 *          getData() contains the code to get and parse data
 * 
 *          setData() contains the code to update the adapter data
 * 
 *          getViewCount() code for getting the number of views to be created
 * 
 */
public interface DataSets {
	/**
	 * Implementers fetch and parse here, then push results to the adapter in setData.
	 */
	void getData();
	void setData();
	int getViewCount();
	void addCount();
	void getPendingView();

}
