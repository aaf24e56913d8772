/*
 * Static byte helpers. They convert SM2 ciphertext between two layouts, apply two padding schemes
 * and convert ints to and from bytes in either byte order. The SM2 converters use the nested
 * LittleEndian class for their 4-byte length field, and the 16-byte padding pair relies on
 * appendPadding and copyOfRange. Nothing here keeps state apart from two constant identifiers.
 */
package com.brineza.pboc.util;

import java.util.Arrays;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class commonUtil {

	/*SM2密文格式转换，WST格式（C1C2C3）转国密标准的格式（C1C3C2）*/
    public static byte[] SM2CipherWSTtoGB(byte[]data) throws Exception {
        // The input is C1 (X then Y, 32 bytes each), then C2, then a 32-byte C3 at the end, so the
        // 96 to 128 range allows 0 to 32 ciphertext bytes.
        int dataLen=data.length;
        //C1为64字节，C3为32字节，C2最长32字节
        if(dataLen<96 || dataLen>128) throw new Exception("SM2CipherWSTtoGB data length error");

        // The output layout is 32 zero bytes, X, 32 zero bytes, Y, C3, a 4-byte little-endian C2
        // length, then C2. A 112-byte input has 16 ciphertext bytes and gives 180 bytes, with the
        // length field at offset 160.
        byte []toData=new byte[dataLen+64+4];//坐标各补32字节，另加4字节密文长度

        int xCursor,yCursor,hashValueCursor,cipherTextCursor,cipherTextLen;

        xCursor=32;
        System.arraycopy(data,0,toData,xCursor,32);
        yCursor=32*3;
        System.arraycopy(data,32,toData,yCursor,32);

        hashValueCursor=dataLen-32;//密文hash在密文最后面，32字节
        System.arraycopy(data,hashValueCursor,toData,yCursor+32,32);

        cipherTextCursor=32*2;//密文在坐标之后
        cipherTextLen=hashValueCursor-cipherTextCursor;
        byte[]cipherLen=LittleEndian.toByteArray(cipherTextLen,4);
        System.arraycopy(cipherLen,0,toData,yCursor+32+32,cipherLen.length);
        System.arraycopy(data,cipherTextCursor,toData,yCursor+32+32+cipherLen.length,cipherTextLen);

        return toData;
    }

    /* SM2密文格式转换，
        国密标准的格式（C1C3C2）
        转WST格式
        （C1C2C3）
    */
    public static byte[] SM2CipherGBtoWST(byte[]data) throws Exception {
        // Accepts 164 to 196 bytes in the layout SM2CipherWSTtoGB produces, and returns 68 fewer.
        int dataLen=data.length;
        //坐标各占64字节，hash 32字节，4字节密文长度，密文最长32字节
        if(dataLen<(32*5+4) || dataLen>(32*6+4)) throw new Exception("SM2CipherGBtoWST data length error");

        byte []toData=new byte[dataLen-32*2-4];//去掉坐标补齐字节和4字节密文长度

        int xCursor,yCursor,hashValueCursor,cipherTextCursor,cipherTextLenCursor,cipherTextLen;
        xCursor=32;
        System.arraycopy(data,xCursor,toData,0,32);

        yCursor=32*3;
        System.arraycopy(data,yCursor,toData,32,32);

        cipherTextLenCursor=32*5;//密文长度在前
        byte []cipherLen=new byte[4];
        System.arraycopy(data,cipherTextLenCursor,cipherLen,0,cipherLen.length);

        cipherTextCursor=cipherTextLenCursor+cipherLen.length;//密文在长度后
        // The ciphertext length comes from the total size, dataLen - 164, rather than from the 4
        // stored bytes; a 180-byte input gives 16 bytes of C2 and a 112-byte result.
        cipherTextLen=dataLen-cipherTextCursor;
        System.arraycopy(data,cipherTextCursor,toData,32*2,cipherTextLen);

        hashValueCursor=32*4;//密文hash在Y坐标之后，32字节
        System.arraycopy(data,hashValueCursor,toData,32*2+cipherTextLen,32);

        return toData;

    }

    public static byte[] dataPadding(final byte []pucData)
    {
    	byte[]data;
        // Pads to the next multiple of 16, adding a full 16 when the input is already aligned, and
        // every added byte holds the pad count. With 20 bytes the remainder is 4, so 12 bytes of
        // value 12 bring the length to 32.
        int remainder = pucData.length%16;
        if(0 != remainder)
        {
            data = appendPadding(pucData, 16-remainder);
        }
        else
        {
            data = appendPadding(pucData, 16);
        }
        return data;
    }
    
    public static byte[] dataUnPadding(final byte []pucData)
    {
        //最后一个字节为填充长度
        byte padLen = pucData[pucData.length - 1];
        // The last byte alone decides how many bytes are dropped; a 32-byte array ending in 12
        // yields 20 bytes.
        byte []data = copyOfRange(pucData, 0,  pucData.length - padLen);
        return data;
    }
    
    /**
     * 填充字节数组
     * 	填充长度不足4，则抛出异常
     * @param data		数据
     * @param length	填充后数组长度
     * @return
     * @throws Exception 
     */
    public static byte[] dataPadding(byte[] data, int length) throws Exception{
    	// The 4-byte minimum covers the 2-byte header, at least one 0xFF and the 0x00 separator.
    	if(length - data.length < 4) {
    		throw new Exception("需要生成的数组长度过小");
    	}
    	byte[] result = new byte[length];
    	byte[] header = {0x00, 0x02};
    	byte[] ff = {(byte)0xFF};
    	byte[] zero = {0x00};
    	System.arraycopy(header, 0, result, 0, header.length);
    	int i = 2;
    	// 0xFF fills each position from 2 up to the separator, which sits right before the data.
    	// With 3 data bytes and a length of 8 the result is 00 02 FF FF 00 d d d.
    	for(;i < length - data.length - 1;i++) {
    		System.arraycopy(ff, 0, result, i, ff.length);
    	}
    	System.arraycopy(zero, 0, result, i, zero.length);
    	i++;
    	System.arraycopy(data, 0, result, i, data.length);
    	return result;
    }
    
    /**
     * 截取字节数组
     * 	长度不足4，则抛出异常
     * @param data 	数据
     * @return
     * @throws Exception 
     */
    public static byte[] unPadding(byte[] data) throws Exception {
    	int length = data.length;
    	if(length < 4) {
    		throw new Exception("需要减填充的数组长度过小");
    	}
    	int i = 2;
    	// Advances while data[i] and data[i+1] are both 0xFF, which prints as -1 when signed. It
    	// stops at the last 0xFF, whose next byte is the separator.
    	for(;i < length - 1;i++) {
    		String str1 = String.valueOf(data[i]);
    		String str2 = String.valueOf(data[i + 1]);
    		if("-1".equals(str1) && "-1".equals(str2)) {
    			continue;
    		}else {
    			break;
    		}
    	}
    	// These two steps skip that last 0xFF and the separator. For 00 02 FF FF 00 d d d the loop
    	// stops at 3, so the data starts at 5 and 3 bytes come back.
    	i++;
    	i++;
    	length = length - i;
    	if(length < 1) {
    		throw new Exception("需要减填充的数据错误");
    	}
    	byte[] result = new byte[length];
    	System.arraycopy(data, i, result, 0, length);
    	return result;
    }
    
    /*内部使用函数*/
    private static byte[] appendPadding(byte[] original, int paddingLen) {
        byte[] copy = new byte[original.length + paddingLen];
        System.arraycopy(original, 0, copy, 0, original.length);
        for(int i = 0; i < paddingLen; i++)
        {
            // Byte.valueOf of the decimal string gives the count itself as a byte, which holds for
            // counts up to 127.
            copy[original.length + i] = Byte.valueOf(String.valueOf(paddingLen));
        }
        return copy;
    }
    /*内部使用函数*/
    private static byte[] copyOfRange(byte[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0)
            throw new IllegalArgumentException(from + " > " + to);
        byte[] copy = new byte[newLength];
        // If to runs past the end of original, the extra bytes of the copy stay zero.
        System.arraycopy(original, from, copy, 0,Math.min(original.length - from, newLength));
        return copy;
    }


    public static class LittleEndian
    {
        /**
         * 将int转为低字节在前，高字节在后的bytes数组
         */
        public static byte[] toByteArray(int iSource, int iArrayLen) {
            byte[] bLocalArr = new byte[iArrayLen];
            // Byte i holds bits 8i to 8i+7, lowest first. At most 4 bytes are written, and any
            // further positions stay zero; toByteArray(16, 4) gives [16, 0, 0, 0], as main prints.
            for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
                byte temp = (byte) ((iSource >> 8 * i) & 0xFF);
                bLocalArr[i] = temp;
            }
            return bLocalArr;
        }
        /**
         * 将bytes数组从低字节在前，高字节在后的转为int类型。
         * @param bRefArr
         * @return
         */
        public static int toInt( byte[] bRefArr ) {
            int iOutcome = 0;
            byte bLoop;
            int byteCount=bRefArr.length;
            // Only the first 4 bytes count, and masking with 0xFF keeps each byte unsigned before
            // the shift.
            if(byteCount>4) byteCount=4;
            for ( int i=0; (i<byteCount); i++ )    {
                bLoop = bRefArr[i];
                iOutcome += (bLoop & 0xFF) << (8 * i);
            }
            return iOutcome;
        }
    }

    /**
     * 整数和bytes(大端)转换
     */
    public static class BigEndian
    {
        /**
         * 将int转为高字节在前，低字节在后的bytes数组
         */
        public static byte[] toByteArray(int iSource, int iArrayLen) {
            byte[] bLocalArr = new byte[iArrayLen];
            // Writes the same bytes as the little-endian form, but from the end of the array:
            // toByteArray(258, 2) gives [1, 2]. In arrays longer than 4, the leading extra bytes
            // stay zero.
            for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
                byte temp = (byte) ((iSource >> 8 * i) & 0xFF);
                bLocalArr[iArrayLen - i - 1] = temp;
            }
            return bLocalArr;
        }
        /**
         * 将bytes数组从高字节在前，低字节在后的转为int类型。
         * @param bRefArr
         * @return
         */
        public static int toInt(byte[] bRefArr) {
            int iOutcome = 0;
            byte bLoop;
            int byteCount=bRefArr.length;
            // Arrays longer than 4 bytes use only their first 4, read as big-endian; [1, 2] gives
            // 258.
            if(byteCount>4) byteCount=4;
            //高字节在前，从末尾开始组成int
            for (int i=byteCount-1,j=0; i>-1; i--,j++)
            {
                bLoop = bRefArr[i];
                iOutcome += (bLoop & 0xFF) << (8 * j);
            }
            return iOutcome;
        }
    }

    public static void main(String []args) {
        byte []dd=LittleEndian.toByteArray(16,4);
        System.out.println(Arrays.toString(dd));
    }
	
	/**
	 * SM2椭圆曲线标识
	 */
	public static final DERObjectIdentifier ecCurveID = new DERObjectIdentifier("1.2.156.10197.1.301");
		
	/**
	 * 椭圆曲线算法标识
	 */
	public static final DERObjectIdentifier ecEncryption = new DERObjectIdentifier("1.2.840.10045.2.1");
	
}
