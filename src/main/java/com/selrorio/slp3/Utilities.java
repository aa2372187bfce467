/*
 * Finds the app's main expansion (OBB) file on external storage. It reads the installed version
 * code, then looks for main.<version>.<package>.obb, first under /Android/obb/<package> and then
 * under /Android/data/<package>. It returns null if storage is not mounted or neither location
 * holds the file.
 */
package com.selrorio.slp3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Utilities  { 
	private static final String TAG = "Utilities";
    private static final String EXP_PATH_DATA = "/Android/data/";
    private static final String EXP_PATH_OBB = "/Android/obb/";

    /**
     * Returns 0 when the package manager cannot find this app's own package; getMainObb then looks
     * for main.0.<package>.obb.
     */
    public static int getVersionCode(Context context) {
    	int result = 0;
    	String packageName = context.getPackageName();
        try {
			result = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "No package manager");
        }
        return result;
    }
	
    /**
     * Yields a file only if the directory exists and the path is a regular file; a missing file or
     * a directory with that name gives null. For example, version 12 and package a.b give
     * main.12.a.b.obb.
     */
    private static File openObbFile(File mediaStorage, int version, String packageName) {
    	File result = null;
        if (mediaStorage.exists()) {
        	String path = mediaStorage + File.separator + "main." + version + "." + packageName + ".obb";
            result = new File(path);
            if (result.isFile()) {
            	Log.v(TAG, "Main expansion file is found");
            }
            else
            	result = null;
        }
        return result;
	} 

	public static File getMainObb(Context context) {
		File result = null;
		
		String packageName = context.getPackageName();
		int version = getVersionCode(context);
		
        // Only the fully mounted state is accepted; read-only or removed storage skips both
        // lookups and returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {
    		File extStore = Environment.getExternalStorageDirectory(); 
    		result = openObbFile(new File(extStore.toString() + EXP_PATH_OBB + packageName), version, packageName);
   			// The obb directory takes precedence; the data directory is searched only when nothing
   			// was found there.
   			if (result == null)
   			{
           		result = openObbFile(new File(extStore.toString() + EXP_PATH_DATA + packageName), version, packageName);
   			}
        }
        
        if (result == null)
        {
        	Log.v(TAG, "Main expansion file is not found");
        }
        
        return result;
	}
}
