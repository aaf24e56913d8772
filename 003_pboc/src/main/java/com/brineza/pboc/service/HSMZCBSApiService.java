package com.brineza.pboc.service;

/** 
 * @ClassName: HSMZCBSApiService 
 * @Description: 密码机接口
 *  
 */
public interface HSMZCBSApiService {
	
	/**
	 * @Title: 普通计算校验模式指标（9-9计算方法）
	 * @param MKindex
	 *            密钥类型 0：普通密钥；1：TMK
	 * @param MAK
	 *            密钥密文
	 * @param datalen
	 *            计算的数据长度
	 * @param plaindata
	 *            数据内容
	 * @return MAC的十六进制字符串
	 * @throws Exception
	 */
	public String hsmGenerateMAC9_9(int MKindex, String MAK, int datalen, String plaindata) throws Exception ;
	
}
