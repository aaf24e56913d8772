/*
 * Provides HSM configuration values from a single static Properties object that is shared by every
 * caller. getValue loads that object lazily by constructing an instance whenever it is still
 * empty; the constructor locates a file through getRealFile and loads it into the shared object.
 * readProperties loads an explicit file into the same object, and if it runs first, the lazy load
 * is skipped. getDataHasLength prefers the Configuration singleton once it is initialised and
 * otherwise falls back to this file.
 */
package com.brineza.pboc.util;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.entity.Configuration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUtils {
    private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);
    private static final String DEFAULT_PROPERTIES_FILE = "hsminfo0901.properties";
    private static Properties props = new Properties();

    /**
     * Exists only for its side effect of filling the static props. A load failure is printed and
     * swallowed, which leaves props empty so that the next getValue call tries again.
     */
    private PropertyUtils(){
        try {
            String filePath = getRealFile();
            try (InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
                props.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats an empty string the same as a missing key and throws HSMException naming the key.
     */
    public static String getValue(String key) {
        if (props.isEmpty()) {
            new PropertyUtils();
        }
        String value = props.getProperty(key);
        if (value == null || "".equals(value)) {
            throw new HSMException("密码机参数配置错误,获取配置值为空!配置项为["+key+"]");
        }
        return value;
    }

    /**
     * Unlike the single-argument form, a missing or empty value returns defaultValue instead of
     * throwing.
     */
    public static String getValue(String key,String defaultValue) {
        if (props.isEmpty()) {
            new PropertyUtils();
        }
        String value = props.getProperty(key);
        if (value == null || "".equals(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Adds keys to the shared props and overwrites existing ones, without clearing anything that
     * was loaded before.
     */
    public static void readProperties(String configPath) throws IOException {
        if (null == configPath || "".equals(configPath)) {
            throw new RuntimeException("configPath can not be null or empty");
        }
        File file = new File(configPath);
        logger.info("Property file path: {}", file.getAbsolutePath());
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            props.load(in);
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


    /**
     * Search order is conf/ under the classpath root, then java.home, then the HSMAPI_INFO
     * environment variable. The first existing file wins. If none exists, the bare file name is
     * returned, which the constructor then resolves against the working directory.
     */
    private String getRealFile() {
        URL url = Thread.currentThread().getContextClassLoader().getResource("");
        if (null != url) {
            String filePath = url.getPath() + "conf/" + DEFAULT_PROPERTIES_FILE;
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        }
        String javaPath = System.getProperty("java.home");
        if (null != javaPath && !"".equals(javaPath)) {
            String path = javaPath + File.separator + DEFAULT_PROPERTIES_FILE;
            File file = new File(path);
            if (file.exists()) {
                return path;
            }
        }
        Map<String, String> map = System.getenv();
        String filePath = map.get("HSMAPI_INFO");
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        }
        return DEFAULT_PROPERTIES_FILE;
    }

    /**
     * Reading the file is attempted only when Configuration has not been initialised; a missing
     * key is then rethrown as a RuntimeException.
     */
    public static String getDataHasLength(){
        String hasLength = null;
        Configuration configuration = Configuration.getInstance();
        if (configuration.isInitConfig()) {
            hasLength = configuration.getDataHasLength();
        } else {
            try {
                hasLength = PropertyUtils.getValue("DATAHASLENGTH");
            } catch (Exception e) {
                throw new RuntimeException("Read property file error,can not find DATAHASLENGTH");
            }
        }
        return hasLength;
    }
}
