/*
 * Extends HashMap of String to Object with lookups that return null, "" or a caller default
 * instead of failing on an empty or missing key. Stored values of any type are read back as text
 * through toString.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用hashMap存数据
 */
public class DataMap extends HashMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 98899832910832190L;
	
	public DataMap() {}
	
	public Object getObjectData(String key) {
		if(StringUtils.isEmpty(key)) {
            return null;
        }
        if(!this.containsKey(key)) {
            return null;
        }
        
        return this.get(key);
	}
	
	public String getStringData(String key) {		
        if(StringUtils.isEmpty(key)) {
            return "";
        }
        if(!this.containsKey(key)) {
            return "";
        }
        
        // A key mapped to null also reads as "".
        return (this.get(key) != null) ? this.get(key).toString() : "";
	}
	
	/**
	 * Accepts only String values; other types go through the inherited put.
	 */
	public void putData(String key, String value) {
		this.put(key, value);
	}
	
	public void putMap(HashMap<String, Object> map) {
		// A null or empty map is skipped; otherwise keys already present are overwritten by the
		// map's values.
		if(map != null && map.size() != 0) {
			this.putAll(map);
	     }
	}
	
	public String getStringData(String keyCode, String defalutValue) {
      if(StringUtils.isEmpty(keyCode)) {
          return defalutValue;
      }
      if(!this.containsKey(keyCode)) {
          return defalutValue;
      }
      
      return (this.get(keyCode) != null) ? this.get(keyCode).toString() : defalutValue;	
  	}

	public DataMap(int initialCapacity) {
		super(initialCapacity);
	}
	
}
