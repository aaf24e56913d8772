/*
 * Parses replies for services that send HSM commands through a Client. Each handler gets the reply
 * through command.getResponseData and treats byte 0 equal to 'T' (0x54) as success. On success,
 * fields are cut from the reply at fixed offsets, with lengths and counts decoded by
 * ByteArrayUtil.BigEndian. On failure, bytes 1-2 carry an error code read by getErrorCode; most
 * handlers log it with printErrorLog and raise it as an HSMException built by buildExceptionMsg.
 * getPacketLength and dataPacketed choose the packet length used for splitting outgoing data.
 */
package com.brineza.pboc.service;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.hsm.command.HSMResponseData;
import com.brineza.pboc.hsm.command.wst.Concrete_D906;
import com.brineza.pboc.hsm.command.wst.Concrete_D907;
import com.brineza.pboc.hsm.command.wst.Concrete_D908;
import com.brineza.pboc.hsm.constants.ErrorMsgEnum;
import com.brineza.pboc.hsm.entity.Configuration;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.hsm.entity.XYPointEntity;
import com.brineza.pboc.hsm.entity.XYZPointEntity;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.util.CommonUtil;
import com.brineza.pboc.util.PropertyUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseHsmApiService {

    private static final Logger logger = LoggerFactory.getLogger(BaseHsmApiService.class);


    /**
     * Each handler compares byte 0 of the reply with this; any other value sends it down its
     * error-code path.
     */
    protected static final byte REPLY_SUCCESS = (byte)0x54;          // 成功响应标志 'T'
    /**
     * The single-reply handlers pass this to getResponseData with a null prefix. The point-list
     * handlers pass HSMConstant.DRAW_PREFIX_BUF and 4 instead.
     */
    protected static final int DEFAULT_DATA_LEN = 2;

    /**
     * Takes the two bytes right after the status byte of a failed reply and decodes them with
     * BigEndian.toInt. The reply must hold at least 3 bytes, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    protected static int getErrorCode(byte[] byteRcv) {
        byte[] errorB = new byte[2];
        System.arraycopy(byteRcv, 1, errorB, 0, 2);
        return ByteArrayUtil.BigEndian.toInt(errorB);
    }

    /**
     * When Configuration.isInitConfig() is false, PACKAGESIZE is read through PropertyUtils with
     * "61440" as the second argument and then parsed; when it is true, 61440 is used directly. A
     * non-numeric property makes Integer.parseInt throw NumberFormatException.
     */
    protected static int getPacketLength() {
        int packetLength;
        /** 读取属性文件配置加密机包长度 */
        Configuration configuration = Configuration.getInstance();
        if (!configuration.isInitConfig())
            packetLength = Integer.parseInt(PropertyUtils.getValue("PACKAGESIZE", "61440"));
        else
            packetLength = 61440;
        return packetLength;
    }

    /**
     * 组装异常信息
     *
     * @param errorCode
     *            异常码
     * @return 异常信息
     */
    protected String buildExceptionMsg(int errorCode) {
        return "Received data FAILED:" + HSMResponseData.getErrorInfo(errorCode);
    }


    /**
     * 打印错误的looger
     *
     */
    protected void printErrorLog(byte []byteRcv,HSMResponseData respData)
    {
        // respData must belong to the same command, because its getSendData is what gets logged as
        // the request.
        logger.error("Send command :[{}]", ByteArrayUtil.toHexString(respData.getSendData()));
        logger.error("Received data :[{}]",ByteArrayUtil.toHexString(byteRcv));
    }
    /**
     * 返回布尔值的处理函数
     *
     * @param command
     *            命令接口的实现
     * @param client
     *            socket客户端对对象
     * @return 是否函数执行成功
     * @throws HSMException
     *             异常处理
     */
    protected boolean baseBooleanHandler(HSMCommandIC command, Client client) throws HSMException {

        // Success needs only byte 0 to be 'T', so a one-byte reply returns true. Any other status
        // is logged and returns false, so callers get no exception for a failure reported in the
        // reply.
        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            return true;
        }

        int errorCode = getErrorCode(byteRcv);

        printErrorLog(byteRcv,respData);
        logger.error("Error code :[{}]",HSMResponseData.getErrorInfo(errorCode) + "]");

        return false;
    }


    /**
     * Splits encData with ByteArrayUtil.dataPacketed. The packet length follows the same rule as
     * getPacketLength, repeated inline, so a change to one must be made to both.
     */
    protected byte[][] dataPacketed(byte[] encData) {
        /** 读取属性文件配置加密机包长度 */
        Configuration configuration = Configuration.getInstance();
        int packetLength;
        if (!configuration.isInitConfig()) {
            packetLength = Integer.parseInt(PropertyUtils.getValue("PACKAGESIZE", "61440"));
        } else {
            packetLength = 61440;
        }
        return ByteArrayUtil.dataPacketed(encData, packetLength);
    }

    /**
     * 返回字节数组的处理函数
     *
     * @param command
     *            命令接口的实现
     * @param client
     *            socket客户端对对象
     * @return 响应中的数据
     * @throws HSMException
     *             异常处理
     */
    protected byte[] baseByteHandler(HSMCommandIC command, Client client) throws HSMException {

        // Success layout is byte 0 'T', bytes 1-2 a length n, then n data bytes from byte 3; e.g.
        // n = 16 copies bytes 3-18. A reply shorter than 3 + n makes arraycopy throw
        // IndexOutOfBoundsException rather than HSMException.
        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] dataLenBuf = new byte[2];
            System.arraycopy(byteRcv, 1, dataLenBuf, 0, 2);
            int dataLen = ByteArrayUtil.BigEndian.toInt(dataLenBuf);
            byte[] data = new byte[dataLen];
            System.arraycopy(byteRcv, 3, data, 0, dataLen);
            return data;
        }

        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);

        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * For replies with no length field, the caller states len and the data starts right after the
     * status byte; e.g. len = 8 copies bytes 1-8.
     */
    protected byte[] baseByteHandler(HSMCommandIC command, int len, Client client) throws HSMException {

        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] data = new byte[len];
            System.arraycopy(byteRcv, 1, data, 0, len);
            return data;
        }
        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * 返回密钥对的处理函数
     *
     * @param command
     *            命令接口的实现
     * @param client
     *            socket客户端对对象
     * @return [0]=公钥,[1]=私钥
     * @throws HSMException
     *             异常处理
     */
    protected List<byte[]> baseKeyPairsHandle(HSMCommandIC command, Client client) {

        // Success layout is bytes 1-2 the public key length p and bytes 3-4 the private key length
        // s, with the public key from byte 5 and the private key from byte 5 + p. E.g. p = 64 and
        // s = 32 put the public key at bytes 5-68 and the private key at 69-100. The list holds
        // public then private.
        List<byte[]> result = new ArrayList<byte[]>();

        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] pkLenBuf = new byte[2];
            byte[] skLenBuf = new byte[2];
            System.arraycopy(byteRcv, 1, pkLenBuf, 0, 2);
            System.arraycopy(byteRcv, 3, skLenBuf, 0, 2);
            int pkLen = ByteArrayUtil.BigEndian.toInt(pkLenBuf);
            int skLen = ByteArrayUtil.BigEndian.toInt(skLenBuf);
            // A zero or negative length for either key raises RECEIVED_DATA_LENGTH_FAILED.
            // HSMException is unchecked, since this method declares no throws clause.
            if (pkLen > 0 && skLen > 0) {
                byte[] pk = new byte[pkLen];
                byte[] sk = new byte[skLen];

                System.arraycopy(byteRcv, 5, pk, 0, pkLen);
                System.arraycopy(byteRcv, 5 + pkLen, sk, 0, skLen);

                result.add(pk);
                result.add(sk);
                return result;
            } else throw new HSMException(ErrorMsgEnum.RECEIVED_DATA_LENGTH_FAILED.getCode(), ErrorMsgEnum.RECEIVED_DATA_LENGTH_FAILED.getErrorMsg());
        }

        // This error path raises without calling printErrorLog.
        int errorCode = getErrorCode(byteRcv);
        throw new HSMException(buildExceptionMsg(errorCode));
    }





    /**
     * 返回list的处理函数
     *
     * @param command
     *            命令接口的实现
     * @param client
     *            socket客户端对对象
     * @return 若函数执行成功，则有返回值列表[0]=keyHandle,[1]=keyvalue
     * @throws HSMException
     *             异常处理
     */
    protected List<Object> baseByteListHandle(HSMCommandIC command,boolean convert2GB, Client client){

        // Success layout is bytes 1-2 a key handle kept as raw bytes, bytes 3-4 the key length k,
        // and k key bytes from byte 5; e.g. k = 96 copies bytes 5-100. With convert2GB, the key
        // bytes go through CommonUtil.SM2CipherWSTtoGB before becoming the second entry.
        List<Object> result = new ArrayList<Object>();

        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] keyHandle = new byte[2];
            System.arraycopy(byteRcv, 1, keyHandle, 0, 2);
            result.add(keyHandle);

            byte[] keyLenB = new byte[2];
            System.arraycopy(byteRcv, 3, keyLenB, 0, 2);
            int keyLen = ByteArrayUtil.BigEndian.toInt(keyLenB);
            byte[] keyData = new byte[keyLen];
            System.arraycopy(byteRcv, 5, keyData, 0, keyLen);
            if(convert2GB) {
                result.add(CommonUtil.SM2CipherWSTtoGB(keyData));
            }else{
                result.add(keyData);
            }
            return result;
        }

        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * General fixed-slice form that copies len bytes from the caller's offset. With offset 1 it
     * gives the same result as baseByteHandler(command, len, client).
     */
    protected byte[] baseByteHandler(HSMCommandIC command, int offset, int len, Client client) {
        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] data = new byte[len];
            System.arraycopy(byteRcv, offset, data, 0, len);
            return data;
        }
        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * Sends a Concrete_D907 built from mode and entityList, passing HSMConstant.DRAW_PREFIX_BUF
     * and 4 to getResponseData. In the reply, bytes 1-4 give the point count, bytes 5-6 the x
     * length and bytes 7-8 the y length, both shared by every point. Each point then follows as x
     * then y from byte 9; e.g. 2 points with 8-byte coordinates fill bytes 9-40, and the second
     * point starts at byte 25.
     */
    protected List<XYPointEntity> hsmXYChangeOrInverseList(int mode, List<XYPointEntity> entityList, Client client) {
        List<XYPointEntity> list = new ArrayList<XYPointEntity>();
        HSMCommandIC command = new Concrete_D907(mode, entityList);
        HSMResponseData respData = command.getResponseData(client,HSMConstant.DRAW_PREFIX_BUF, 4);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] totalNumBuf = new byte[4];
            System.arraycopy(byteRcv, 1, totalNumBuf, 0, 4);
            int totalNum = ByteArrayUtil.BigEndian.toInt(totalNumBuf);
            // A count of zero or below skips the length fields and returns the empty list.
            if (totalNum > 0) {

                byte[] xLenBuf = new byte[2];
                System.arraycopy(byteRcv, 5, xLenBuf, 0, 2);
                int xLen = ByteArrayUtil.BigEndian.toInt(xLenBuf);
                byte[] yLenBuf = new byte[2];
                System.arraycopy(byteRcv, 7, yLenBuf, 0, 2);
                int yLen = ByteArrayUtil.BigEndian.toInt(yLenBuf);
                int offset = 9;
                for (int i = 0; i < totalNum; i++) {
                    XYPointEntity xyPointEntity = new XYPointEntity();
                    byte[] xBuf = new byte[xLen];
                    byte[] yBuf = new byte[yLen];
                    System.arraycopy(byteRcv, offset, xBuf, 0, xLen);
                    offset += xLen;
                    xyPointEntity.setX(ByteArrayUtil.BigEndian.byte2Double(xBuf));
                    System.arraycopy(byteRcv, offset, yBuf, 0, yLen);
                    xyPointEntity.setY(ByteArrayUtil.BigEndian.byte2Double(yBuf));
                    offset += yLen;
                    list.add(xyPointEntity);
                }
                return list;
            }
            return list;
        }

        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * XYZ counterpart of hsmXYChangeOrInverseList using Concrete_D908. A third length sits at
     * bytes 9-10 and points start at byte 11; e.g. 8-byte coordinates make each point 24 bytes, so
     * the second point starts at byte 35.
     */
    protected List<XYZPointEntity> hsmXYZChangeOrInverseList(int mode, List<XYZPointEntity> entityList, Client client) {
        List<XYZPointEntity> list = new ArrayList<XYZPointEntity>();
        HSMCommandIC command = new Concrete_D908(mode, entityList);
        HSMResponseData respData = command.getResponseData(client,HSMConstant.DRAW_PREFIX_BUF, 4);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            byte[] totalNumBuf = new byte[4];
            System.arraycopy(byteRcv, 1, totalNumBuf, 0, 4);
            int totalNum = ByteArrayUtil.BigEndian.toInt(totalNumBuf);
            if (totalNum > 0) {
                byte[] xLenBuf = new byte[2];
                byte[] yLenBuf = new byte[2];
                byte[] zLenBuf = new byte[2];
                System.arraycopy(byteRcv, 5, xLenBuf, 0, 2);
                System.arraycopy(byteRcv, 7, yLenBuf, 0, 2);
                System.arraycopy(byteRcv, 9, zLenBuf, 0, 2);
                int xLen = ByteArrayUtil.BigEndian.toInt(xLenBuf);
                int yLen = ByteArrayUtil.BigEndian.toInt(yLenBuf);
                int zLen = ByteArrayUtil.BigEndian.toInt(zLenBuf);
                int offset = 11;
                for (int i = 0; i < totalNum; i++) {
                    XYZPointEntity xyzPointEntity = new XYZPointEntity();
                    byte[] xBuf = new byte[xLen];
                    byte[] yBuf = new byte[yLen];
                    byte[] zBuf = new byte[zLen];
                    System.arraycopy(byteRcv, offset, xBuf, 0, xLen);
                    xyzPointEntity.setX(ByteArrayUtil.BigEndian.byte2Double(xBuf));
                    offset += xLen;
                    System.arraycopy(byteRcv, offset, yBuf, 0, yLen);
                    xyzPointEntity.setY(ByteArrayUtil.BigEndian.byte2Double(yBuf));
                    offset += yLen;
                    System.arraycopy(byteRcv, offset, zBuf, 0, zLen);
                    xyzPointEntity.setZ(ByteArrayUtil.BigEndian.byte2Double(zBuf));
                    offset += zLen;
                    list.add(xyzPointEntity);
                }
                return list;
            }
            return list;
        }
        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }

    /**
     * 构建SM2RefPublicKey
     *
     * @param byteRcv
     *            加密机返回的密钥数据
     * @return SM2RefPublicKey 公钥结构
     */
    protected SM2RefPublicKey buildSM2RefPublicKey(byte[] byteRcv) {

        byte[] x = new byte[32];
        byte[] y = new byte[32];
        SM2RefPublicKey eccPubKey = new SM2RefPublicKey();

        byte[] pubKeyB = new byte[2];
        System.arraycopy(byteRcv, 1, pubKeyB, 0, 2);
        int nPubKeyLen = ByteArrayUtil.BigEndian.toInt(pubKeyB);
        // E.g. n = 68 gives 68 * 2 + 4 - 8 = 132.
        eccPubKey.length = nPubKeyLen * 2 + 4 - 8;
        byte[] modulLenBuf = new byte[4];
        System.arraycopy(byteRcv, 3, modulLenBuf, 0, 4);
        int modulLen = ByteArrayUtil.BigEndian.toInt(modulLenBuf);
        System.arraycopy(byteRcv, 3 + 4, x, 0, 32);
        System.arraycopy(byteRcv, 3 + 4 + 32, y, 0, 32);

        eccPubKey.SetValue(modulLen, CommonUtil.SM2Key256to512(x), CommonUtil.SM2Key256to512(y));
        return eccPubKey;
    }

    protected XYZPointEntity hsmXYZChangeOrInverse(int mode, double x, double y, double z, Client client) {
        XYZPointEntity xyzPointEntity = new XYZPointEntity();
        // Single-point form sent with a null prefix and DEFAULT_DATA_LEN; unlike the list form,
        // its reply carries no count field.
        HSMCommandIC command = new Concrete_D906(mode, x, y, z);
        HSMResponseData respData = command.getResponseData(client,null, DEFAULT_DATA_LEN);
        byte[] byteRcv = respData.getData();
        if (byteRcv[0] == REPLY_SUCCESS) {
            // As in hsmXYZChangeOrInverseList, bytes 1-6 are the 2-byte lengths of x, y and z, and
            // the values follow from byte 7.
            byte[] lenBuf = new byte[2];
            // lenBuf is reused for all three lengths; each length becomes a buffer size before the
            // next copy overwrites it.
            System.arraycopy(byteRcv, 1, lenBuf, 0, 2);
            byte[] xBuf = new byte[ByteArrayUtil.BigEndian.toInt(lenBuf)];
            System.arraycopy(byteRcv, 3, lenBuf, 0, 2);
            byte[] yBuf = new byte[ByteArrayUtil.BigEndian.toInt(lenBuf)];
            System.arraycopy(byteRcv, 5, lenBuf, 0, 2);
            byte[] zBuf = new byte[ByteArrayUtil.BigEndian.toInt(lenBuf)];
            System.arraycopy(byteRcv, 7, xBuf, 0, xBuf.length);
            xyzPointEntity.setX(ByteArrayUtil.BigEndian.byte2Double(xBuf));
            // E.g. with 8-byte x, y and z, the values lie at bytes 7-14, 15-22 and 23-30.
            System.arraycopy(byteRcv, 7 + xBuf.length, yBuf, 0, yBuf.length);
            xyzPointEntity.setY(ByteArrayUtil.BigEndian.byte2Double(yBuf));
            System.arraycopy(byteRcv, 7 + xBuf.length + yBuf.length, zBuf, 0, zBuf.length);
            xyzPointEntity.setZ(ByteArrayUtil.BigEndian.byte2Double(zBuf));

            return xyzPointEntity;
        }
        int errorCode = getErrorCode(byteRcv);
        printErrorLog(byteRcv,respData);
        throw new HSMException(buildExceptionMsg(errorCode));
    }



}
