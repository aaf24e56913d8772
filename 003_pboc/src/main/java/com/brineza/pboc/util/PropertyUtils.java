/*
 * Loads the HSM settings file into one static Properties table shared by all callers, and serves
 * single values from it. getValue loads through the constructor whenever the table is empty, and
 * getRealFile picks the file: a conf folder beside the parent of the classpath root, else the
 * HSMAPI_INFO environment variable, else a relative default. Load errors are only printed, which
 * leaves the table empty so the next getValue tries again.
 */
package com.brineza.pboc.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/** 
 * @ClassName: PropertyUtils 
 * @Description: 密码机属性加载工具类
 *  
 */
public class PropertyUtils {

	public static final String DEFAULT_PROPERTIES_FILE = "./conf/hsminfo.properties";
	
	private static Properties props = new Properties();
	
	/**
	 * 获取配置文件路径
	 * @return
	 */
	public String getRealFile() {
		String filePath = "";
		
        // This is the classpath root as a URL path ending in "/". Run from a jar there is none,
        // and the search starts at HSMAPI_INFO.
        URL classRoot = ClassLoader.getSystemResource("");
        if (classRoot != null) {
        String classPath = classRoot.getPath();
        classPath = classPath.substring(0, classPath.length() - 1);//去除类路径的最后一级目录
        int lastSlash = classPath.lastIndexOf("/");
        // Example: a classpath root of /app/target/classes/ becomes /app/target/classes, then
        // /app/target, then /app/target/conf/hsminfo.properties.
        filePath = classPath.substring(0, lastSlash).concat(DEFAULT_PROPERTIES_FILE.substring(1));
        System.out.println(filePath);
        
        if(filePath != null && !"".equals(filePath) && new File(filePath).exists()) {
        	return filePath;
        }
        }
        //如果已配置环境变量HSMAPI_INFO，则使用该路径
        Map<String, String> map = System.getenv();
        filePath = map.get("HSMAPI_INFO");//获取指定环境变量的值
        if (filePath != null && !"".equals(filePath) && new File(filePath).exists()) {
        	return filePath;
        }
        //其他情况使用本地默认路径
        filePath = DEFAULT_PROPERTIES_FILE;
        return filePath;
	}
	
	public PropertyUtils() {
		try {
			String filePath = getRealFile();
			System.out.println("###################### hsmConf 配置文件路径："+filePath);
			InputStream in = new BufferedInputStream (new FileInputStream(filePath));  
		    // Loading into the static table adds to or overwrites earlier entries rather than
		    // replacing the table.
		    props.load(in);  
		    in.close();
		} catch (Exception e) {
		    e.printStackTrace();  
		}  
			
	}

	/**
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String key) throws Exception {  
	    if(props.isEmpty()){
	    	new PropertyUtils();
	    }
	    String value = props.getProperty(key);
	    // Blank values count as missing; ByteArrayFactory relies on this exception to fall back to
	    // its default.
	    if(value == null || "".equals(value)){
	    	throw new Exception("密码机参数配置错误,获取配置值为空!配置项为["+key+"]");
	    }
	    return value;
	}  
	
    /**
     * 读取properties的全部信息  
     * @param filePath
     */  
    public static void readProperties(String filePath) {  
        Properties props = new Properties();  
        try {  
            // Reads a classpath resource into a local table, separate from the shared one, and
            // walks its keys without returning anything.
            InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(filePath);
            props.load(in);  
            Enumeration en = props.propertyNames();  
            while (en.hasMoreElements()) {  
                String key = (String) en.nextElement();  
                props.getProperty(key);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 
    
    public static void main(String[] args) {
	    try {
	    	  System.out.println(PropertyUtils.getValue("IPLIST"));  
	          System.out.println(PropertyUtils.getValue("PORT"));  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
