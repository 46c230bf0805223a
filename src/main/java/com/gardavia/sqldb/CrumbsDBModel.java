/*
 * Holds one stored crumb payload string and a numeric id. The payload stays null until the
 * constructor or setter sets it.
 */
package com.gardavia.sqldb;

public class CrumbsDBModel {
	
	private long id;
	
	String cData;
	
	public CrumbsDBModel(){
		
	}
	
	public CrumbsDBModel(String cJsonData){
		this.cData=cJsonData;
	}

	
	public void setCrumbData(String data){
		cData=data;
	}
	
	public String getCrumbData(){
		return cData;
	}
	
	public void setId(long id){
		this.id=id;
	}
	
	public long getId(){
		return this.id;
	}
}
