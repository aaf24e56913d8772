/*
 * Singleton that builds a TLSv1.2 SSLContext for mutual authentication from two JKS files:
 * client.jks with the client key and clientTrust.jks with trusted certificates, both read from the
 * KEYSTOREPATH directory. Keystore passwords come from properties on every getSSLContext call and
 * are written into static fields shared by all callers. getRealFile is separate: it searches
 * several places for a configuration directory or file and does not feed getSSLContext.
 */
package com.brineza.pboc.mina.ssl;

import com.brineza.pboc.util.PropertyUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 双向认证SSL证书管理通道工厂
 **/
public class BogusSslContextFactory {

	private Logger logger = LoggerFactory.getLogger(BogusSslContextFactory.class);

    /**
     * Classpath root path, resolved once when the class loads; empty when there is none, as when
     * run from a jar.
     */
    public static final String CLASSPATH_ROOT = Thread.currentThread().getContextClassLoader().getResource("") == null ? ""
            : Thread.currentThread().getContextClassLoader().getResource("").getPath();

	private static BogusSslContextFactory instance = null;

	// 双向认证
	private static final String KEYSTORE_FILE = "client.jks";
	/**
	 * Replaced from the KEYSTORE_PASSWORD property at the start of each getSSLContext call, before
	 * use.
	 */
	private static String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

	private static final String TRUST_KEYSTORE_FILE = "clientTrust.jks";
	private static String TRUST_KEYSTORE_PASSWORD = "<TRUST_KEYSTORE_PASSWORD>";

	private static final String KEY_MANAGER_FACTORY_ALGORITHM;
	private static final String TRUST_MANAGER_FACTORY_ALGORITHM;

	static {
		// A security property, when set, overrides the JSSE default algorithm; the trust manager
		// algorithm is resolved the same way below.
		String algorithm = Security.getProperty("ssl.KeyManagerFactory.algorithm");
		if (algorithm == null) {
			algorithm = KeyManagerFactory.getDefaultAlgorithm();
		}
		KEY_MANAGER_FACTORY_ALGORITHM = algorithm;

		algorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");
		if (algorithm == null) {
			algorithm = TrustManagerFactory.getDefaultAlgorithm();
		}
		TRUST_MANAGER_FACTORY_ALGORITHM = algorithm;
	}

	/**
	 * Private constructor since this is a singleton.
	 */
	private BogusSslContextFactory() {

	}

	public static synchronized BogusSslContextFactory getInstance() {
		if (instance == null) {
			instance = new BogusSslContextFactory();
		}
		return instance;
	}

    //取到真实的地址，避免路径切换时无法获取文件
    public String getRealFile(){

  		// Returns the first existing candidate, sometimes a directory and sometimes a file: the
  		// conf directory beside the classpath root, then hsminfo.properties under java.home, then
  		// the HSMAPI_INFO environment value, else CLASSPATH_ROOT itself, which may be empty.
  		String filePath = "";
  		if(!"".equals(BogusSslContextFactory.CLASSPATH_ROOT)){
  		// Two cuts at '/': for root /app/target/classes/ the first drops the trailing slash, the
  		// second the last segment, giving /app/target/conf/.
  		int lastindex = BogusSslContextFactory.CLASSPATH_ROOT.lastIndexOf("/");
  		String url = BogusSslContextFactory.CLASSPATH_ROOT.substring(0, lastindex);
  		lastindex = url.lastIndexOf("/");
  		url = url.substring(0, lastindex);
  		filePath = url + "/conf/";
  		if(!"".equals(filePath) && new File(filePath).exists()){
  			return filePath;
		}
  		}
      	//从java的系统变量中查找
      	String javaPath = System.getProperty("java.home");
      	if(null != javaPath && !"".equals(javaPath) && new File(javaPath+File.separator+"hsminfo.properties").exists()){
      		return javaPath+File.separator+"hsminfo.properties";
		}
      	//从环境变量中查找
      	Map<String,String> map = System.getenv();
		filePath = map.get("HSMAPI_INFO");
		if(filePath != null && !"".equals(filePath) && new File(filePath).exists()){
			return filePath;
		}
		filePath = BogusSslContextFactory.CLASSPATH_ROOT;
  		return filePath;

  	}

	public SSLContext getSSLContext() throws Exception {

		SSLContext ctx = null;
		String keyStorePath = "";
		//获取双向认证密钥口令配置
		try {
			// Missing passwords abort with IllegalArgumentException; a missing KEYSTOREPATH below
			// is only logged and leaves the path empty, so files resolve against File.separator
			// alone, such as /client.jks on Unix.
			KEYSTORE_PASSWORD = PropertyUtils.getValue("KEYSTORE_PASSWORD");
			TRUST_KEYSTORE_PASSWORD  = PropertyUtils.getValue("TRUST_KEYSTORE_PASSWORD");
		} catch (Exception e1) {
			throw new IllegalArgumentException("获取证书PASSWORD失败！" + e1.getMessage());
		}
		try {
			keyStorePath = PropertyUtils.getValue("KEYSTOREPATH");
		} catch (Exception e1) {
			logger.error("获取证书PASSWORD失败！{}", e1.getMessage());
		}

		ctx = SSLContext.getInstance("TLSv1.2");

		KeyManagerFactory kmf = KeyManagerFactory
				.getInstance(KEY_MANAGER_FACTORY_ALGORITHM);
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TRUST_MANAGER_FACTORY_ALGORITHM);
		KeyStore ks = KeyStore.getInstance("JKS");
		// try-with-resources closes each stream; a missing file or wrong password propagates as an
		// exception.
		try (InputStream ksin = new BufferedInputStream(new FileInputStream( keyStorePath +File.separator + KEYSTORE_FILE))) {
			ks.load(ksin, KEYSTORE_PASSWORD.toCharArray());
		}

		KeyStore tks = KeyStore.getInstance("JKS");
		try (InputStream tksin = new BufferedInputStream(new FileInputStream( keyStorePath +File.separator + TRUST_KEYSTORE_FILE))) {
			tks.load(tksin, TRUST_KEYSTORE_PASSWORD.toCharArray());
		}

		// The keystore password also unlocks the private key entries.
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		tmf.init(tks);

		// A null SecureRandom lets the platform choose its default source.
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		return ctx;
	}
}
