/*
 * Keeps one static Properties set loaded from a file under the working directory (user.dir plus
 * the path, by default /config.properties). getProp loads the default file on first use. setProp
 * changes values in memory only, and save writes them back to the path given to the last init.
 */
package com.melravik.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropUtils {
	private static Properties prop=null;  
	private static String path ;
    public static void init() {  
        init("/config.properties");  
    }  
      
    public static void init(String path) {  
    	try {  
    		prop = new Properties();  
            String basePath=System.getProperty("user.dir");
    		
            PropUtils.path = path;
            try (FileInputStream in = new FileInputStream(basePath+path)) {
                prop.load(in);
            }
            // Any load failure is ignored. prop stays empty but non-null, so getProp does not
            // retry and returns defaults.
            prop.list(System.out);
		} catch (Exception e) {}  
    }  
  
    
     
    public static String getProp(String key,String defaultValue) {
    	// Lazy load of the default file; an explicit init with another path must come before the
    	// first getProp to take effect.
    	if(prop==null)PropUtils.init("/config.properties");
        String ret = prop.getProperty(key);  
        if (ret == null) {  
            ret = defaultValue;  
        }  
          
        return ret;  
          
    }  
      
   
    public static String getProp(String key) {  
        return PropUtils.getProp(key, "");  
    }  
    
    /**
     * Before any init, prop is null and the value is dropped.
     */
    public static void setProp(String key,String value) {
    	if(prop==null)return;
    	prop.setProperty(key, value);
    };  
      
    //提供将属性保存到文件的方法  
    public static void save(){  
    	String basePath=System.getProperty("user.dir");
    	try {
    		File file = new File(basePath+path);
    		if (!file.exists()) {
    			file.createNewFile();
    		}
    		// The file is created if missing, but it is written only when properties exist; store
    		// replaces its whole content.
    		if(prop!=null)
    		try (FileOutputStream out = new FileOutputStream(basePath+path)) {
    			prop.store(out, "========config.example========");
    		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }  
}
