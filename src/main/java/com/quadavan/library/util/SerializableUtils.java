/*
 * Saves objects to files with Java serialization and reads them back. The Context overloads
 * resolve a name inside the "serial" folder from FileUtils.getFileDir and hand off to the File
 * overloads, so a value saved under a name is loaded with that same name. Failures are caught,
 * printed and returned as null rather than thrown.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {

	public static String output(Context context, String name, Object obj){
		File folder = FileUtils.getFileDir(context, "serial");
		return output(new File(folder, name), obj);
	}
	
	/**
	 * Returns the absolute path on success and null if the file can't be written or any step
	 * throws, e.g. when obj isn't Serializable or the parent folder is missing. FileOutputStream
	 * without append replaces any earlier contents.
	 */
	public static String output(File xmlFile, Object obj){
		ObjectOutputStream oos = null;
		try
		{
			if(!xmlFile.exists()) xmlFile.createNewFile();
			if(xmlFile.canWrite()){
				oos = new ObjectOutputStream(new FileOutputStream(xmlFile));
				oos.writeObject(obj);
				oos.flush();
				return xmlFile.getAbsolutePath();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// The stream is closed in finally so a failed write still releases the file, and a
			// close error is ignored.
			if(oos != null) 
				try {
					oos.close();
				} catch (IOException e) {
				}
		}
		return null;
	}
	
	public static <T> T load(Context context, String name, Class<T> toValueType){
		File folder = FileUtils.getFileDir(context, "serial");
		return load(new File(folder, name), toValueType);
	}
	
	public synchronized static <T> T load(File file, Class<T> toValueType){
		T obj = null; 
		// A null or missing file returns null without logging, just as a read failure does.
		if(file != null && file.exists()){
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file)); 
				// Because of type erasure this cast checks nothing here, so a stored object of
				// another type surfaces as a ClassCastException at the caller's assignment rather
				// than inside this catch.
				obj = (T) ois.readObject();
			} catch (Exception e) { 
				Log.w("SerializableUtils", "load(): " +e.getMessage() + " name: " +file.getAbsolutePath());
				e.printStackTrace(); 
				obj = null ;
			} finally{
				if(ois != null) 
					try {
						ois.close();
					} catch (IOException e) {
					}
			}
		}
		return obj;
	}
}
