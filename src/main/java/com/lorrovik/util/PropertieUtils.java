/*
 * Loads properties from a path on disk, or from the classpath if no file exists there, and keeps
 * them in memory for reading, writing and saving. The constructor calls loadFromFilePath, which
 * closes the old stream, clears old values, records the path and sets loaded. Every getter and
 * setter checks loaded first: getters then return an empty string or the default, and setters
 * return false. The UTF-8 variants store each byte as one ISO-8859-1 char and decode it back. The
 * setters and save are synchronized on this object; the getters are not.
 */
package com.lorrovik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertieUtils {

	/**
	 * After a successful load this stream stays open until close or the next load.
	 */
	private InputStream inputStream = null;
	private Properties properties = new Properties();
	private String filePath;
	private boolean loaded = false;
	
	public String getFilePath() {return filePath;}
	public boolean isLoaded() {return loaded;}
	
	public void close() {
		// Cleared before the null check, so the object counts as unloaded even when no stream is
		// open.
		loaded = false;
		
		if(null == inputStream) {return;}
		try {inputStream.close();}catch (Exception e) {}
		finally{inputStream = null;}
	}
	
	public PropertieUtils(String filePath){loadFromFilePath(filePath);}
	
	public boolean loadFromFilePath(String filePath) {
		// Runs before clear, so during a reload the object is unloaded; if the new load fails, the
		// earlier values are already gone.
		close();
		properties.clear();
		this.filePath = filePath;
		
    	boolean success = true;
    	try {
    		// A file on disk wins over a classpath resource with the same name.
    		if(new File(this.filePath).exists()) {
                inputStream = new FileInputStream(this.filePath);
    		}
    		else {
    			// Null when no such resource exists, which is treated as a failed load below.
    			inputStream = PropertieUtils.class.getClassLoader().getResourceAsStream(this.filePath); 
    		}
    		
    		if(null!=inputStream) {
    			properties.load(inputStream);
    		}else {
    			success = false;
    		}
        } catch(Exception e) {
        	// An exception from opening or parsing the input also counts as a failed load.
        	success = false;
        } finally {
        	// On failure the stream is closed and its reference dropped.
        	if(!success) {
        		close();
        	}
        }
    	
    	loaded = success;
    	return success;
	}
	
	public String getValues(String key) {
		// Returns an empty string, never null, whether the object is unloaded or the key is
		// missing or empty.
		if(!loaded) {return "";}
		try {return NullStringFormat(properties.getProperty(key));}catch (Exception e) {}
		return "";
	}
	public String getValues(String key, String defaultValue) {
		if(!loaded) {return defaultValue;}
		String value = defaultValue;
		try {value=properties.getProperty(key);}
		catch (Exception e) {}
		finally {if(null==value || 0==value.length()) {value=defaultValue;}}
		return NullStringFormat(value);
	}
	
	public synchronized boolean setValues(String key, String value) {
		if(!loaded) {return false;}
		try {properties.setProperty(key, value);return true;}
		catch (Exception e) {}
		return false;
	}
	public synchronized boolean setValuesForUTF8(String key, String value) {
		if(!loaded) {return false;}
		try {
			// The UTF-8 bytes are re-read as ISO-8859-1 so each byte becomes one char, matching
			// how Properties.load reads files; getValuesForUTF8 reverses this.
			properties.setProperty(key, new String(value.getBytes("UTF-8"), "ISO-8859-1"));
			return true;
		} catch (Exception e) {}
		return false;
	}
	
	public boolean save() {return save(filePath, null);}
	/**
	 * Writes to path; a classpath location is resolved when no file exists at path.
	 */
	public synchronized boolean save(String path, String comments){
		 OutputStream os = null;
		 boolean success = true;
         try {
        	 if(new File(path).exists()) {
        		 os = new FileOutputStream(path);
        	 }else {
        		 // getResource returns null when the path is not on the classpath; the
        		 // NullPointerException that follows is caught and save returns false.
        		 os = new FileOutputStream(PropertieUtils.class.getClassLoader().getResource(path).getPath());
        	 }
            // A null comments argument becomes "" so store always gets a string.
            properties.store(os, null==comments? "":comments);
            os.flush();
         }
         catch (Exception e) {
             e.printStackTrace();
             success = false;
         }
         finally {
             try {
            	 if(null!=os) {
            		 os.close();
            	 }
                 os = null;
             }
             catch (IOException e) {
                 e.printStackTrace();
             }
         }
         return success;
	}
	
	public String getValuesForUTF8(String key, String defaultValue) {
		if(!loaded) {return defaultValue;}
		// A missing key makes getProperty return null, and the NullPointerException falls through
		// to the default. For example, "é" stored as two chars comes back as one.
		try {return NullStringFormat(new String(properties.getProperty(key).getBytes("ISO-8859-1"), "UTF-8"), defaultValue);}catch (Exception e) {}
		return defaultValue;
	}
	public String getValuesForUTF8(String key) {return getValuesForUTF8(key, "");}

	private static String NullStringFormat(String value) {return NullStringFormat(value, "");}
	/**
	 * An empty string is treated the same as null.
	 */
	private static String NullStringFormat(String value, String defaultValue) {return null==value||value.length()<=0 ? defaultValue : value;}
}
