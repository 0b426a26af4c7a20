/*
 * Wraps an Android Bundle with typed getters that return a default for an empty key or a missing
 * key. The Parcelable and Serializable setters skip an empty key or a null value, while boolean,
 * int and String setters write straight through. getData exposes the live inner Bundle.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;
import android.os.Parcelable;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;

/**
 * Bundle数据存放
 */
public class DataBundle implements Serializable {
	
	private static final long serialVersionUID = 328173821738921798L;
	
	private final Bundle data;
	
	public DataBundle() {
		data = new Bundle();
	}
	
	/**
	 * putAll copies the entries into a new Bundle, so later puts here do not add keys to extras.
	 */
	public DataBundle(Bundle extras) {
		data = new Bundle();
		if(extras != null && extras.size() > 0) {
			data.putAll(extras);
		}
	}
	
	public DataBundle(int capacity) {
		data = new Bundle(capacity);
	}

	public void clear() {
		data.clear();
	}
	
	public boolean getBoolData(String key) {
		return getBoolData(key, false);
	}
	
	/**
	 * Returns the inner Bundle itself; changes made through it show up in this object.
	 */
	public Bundle getData() {
		return data;
	}

	/**
	 * With the -1 default, a missing key and a stored -1 read the same.
	 */
	public int getIntData(String keyCode) {
		return getIntData(keyCode, -1);
	}
	
	public Parcelable getParcelableData(String key) {
		if(StringUtils.isEmpty(key)) {
            return null;
        }
        if(!data.containsKey(key)) {
            return null;
        }
        
        return data.getParcelable(key);
	}
	
	public Serializable getSerializableData(String key) {
		if(StringUtils.isEmpty(key)) {
            return null;
        }
        if(!data.containsKey(key)) {
            return null;
        }
        
        return data.getSerializable(key);
	}
	
	public String getStringData(String key) {
		return getStringData(key, "");
	}
	
	public void putBoolData(String key, boolean value) {
		data.putBoolean(key, value);
	}
	
	public void putBundle(Bundle bundle) {
		if(bundle != null && bundle.size() != 0) {
	      data.putAll(bundle);
     }
	}
	
	public void putIntData(String key, int value) {
		data.putInt(key, value);
	}
	
	
	public void putStringData(String key, String value) {
		data.putString(key, value);
	}
	
	public void setParcelableData(String key, Parcelable value) {
		if(StringUtils.isEmpty(key) || value==null) {
            return;
        }
        data.putParcelable(key, value);
	}
	
	public void setSerializableData(String key, Serializable value) {
		if(StringUtils.isEmpty(key) || value==null) {
            return;
        }
        data.putSerializable(key, value);
	}
	
	public int size() {
		return data.size();
	}
	
	@Override
	public String toString() {
		return data.toString();
	}

  public boolean getBoolData(String keyCode, boolean defalutValue) {
      if(StringUtils.isEmpty(keyCode)) {
          return defalutValue;
      }
      if(!data.containsKey(keyCode)) {
          return defalutValue;
      }
      
      // Bundle.getBoolean also returns the default when the key holds a non-boolean value.
      return data.getBoolean(keyCode, defalutValue);
  }
	
	public int getIntData(String keyCode, int defalutValue) {
        if(StringUtils.isEmpty(keyCode)) {
            return defalutValue;
        }
        if(!data.containsKey(keyCode)) {
            return defalutValue;
        }
        
        return data.getInt(keyCode, defalutValue);
	}
	
  public String getStringData(String keyCode, String defalutValue) {
      if(StringUtils.isEmpty(keyCode)) {
          return defalutValue;
      }
      if(!data.containsKey(keyCode)) {
          return defalutValue;
      }
      
      // Any stored type comes back as text through toString, so an int 5 stored by putIntData
      // reads as "5"; a key mapped to null gives the default.
      return (data.get(keyCode) != null) ? data.get(keyCode).toString() : defalutValue;
  }
}
