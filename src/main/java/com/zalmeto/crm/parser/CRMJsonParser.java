/*
 * Lazily created single wrapper around one default Gson, used to turn JSON text into typed
 * entities and objects back into JSON.
 */
package com.zalmeto.crm.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class CRMJsonParser {
	
	private static CRMJsonParser mInstance = null;
	
	private Gson mGsonParser = null;
	
	private CRMJsonParser() {
		mGsonParser = new GsonBuilder().create();
	}
	
	public synchronized static CRMJsonParser getInstance() {
		if(mInstance == null) {
			mInstance = new CRMJsonParser();
		}
		return mInstance;
	}
	
	/**
	 * Returns whatever Gson builds for the given class; the cast only satisfies the generic
	 * signature.
	 */
	public <T> T parserJsonFromData(String jsonData, Class<T> clsType) {
		T entity = (T) mGsonParser.fromJson(jsonData, clsType);
		return entity;
	}
	
	public String serializerJson(Object str){
		return mGsonParser.toJson(str);
	}

}
