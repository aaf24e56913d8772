package com.brineza.pboc.command;

/**
 * Conversions between ASCII hex characters and the values they encode.
 */
public class DataConvert 
{
    /**
     * * 一个字节转换成一个十六进制数 * 返回该十六进制数 *  * @param src 源字节 * @return 源字节数转换之后的十六进制数
     * 
     */
    public static int char2Hex(byte src)
    {
        byte tmp;
        int result = -1;
        // Accepts '0'-'9', 'A'-'F' and 'a'-'f'. Any other byte returns -1, which callers treat as
        // a failure.
        if (src >= 48 && src <= 57)
        {
            tmp = (byte) (src - 48);
            result = tmp & 0xf;
        }
        if (src >= 65 && src <= 70)
        {
            tmp = (byte) ((src - 65) + 10);
            result = tmp & 0xf;
        }
        if (src >= 97 && src <= 102)
        {
            tmp = (byte) ((src - 97) + 10);
            result = tmp & 0xf;
        }

        return result;
    }

    /**
     * * 一个十六进制数转换成一个字节数 * 返回该一个字节数 *  * @param src 源十六进制数 * @return 源十六进制数转换之后的字节数
     * 
     */
    public static int hex2Char(byte src)
    {
        byte tmp;
        int result = -1;
        // Callers pass a nibble from 0 to 15. Values 10 to 15 come out as uppercase 'A' to 'F'.
        if (src < 10)
        {
            tmp = (byte) (src + 48);
            result = tmp & 0xff;
        } 
        else
        {
            if (src < 17)
            {
                tmp = (byte) (src + 55);
                result = tmp & 0xff;
            }
        }
        return result;
    }

    /**
     * * 计算 srclen 长度的字节数组的组成的十六进制数，其结果保存在 dst * 例如 src = { 0x41, 0x31 }，srclen = 2，结果：dst = { 0xa1 } * 如果srclen 是奇数或含非十六进制字符则返回 -1 *  * @param src 源字节数组 * @param srclen 源字节数组的长度 * @param dst 字节数组转换之后的十六进制数组 * @return 成功返回 0
     * 
     */
    public static int str2Hex(byte src[], int srclen, byte dst[])
    {
        int result;
        // Two characters make one byte, so an odd length is rejected before anything is written.
        if ((srclen & 1) == 1)
            return -1;
        int i = 0;
        int j = 0;
        for (; i < srclen / 2; i++)
        {
            result = char2Hex(src[2 * i]);
            if (result < 0)
            {
                // Bytes already written to dst stay there when a later pair fails.
                return -1;
            }
            int low = char2Hex(src[2 * i + 1]);
            if (low < 0)
            {
                return -1;
            }
            // For example, '3','F' gives 0x3F. dst must hold at least srclen/2 bytes.
            dst[j++] = (byte) ((result << 4 & 0xf0) + (low & 0xf));
        }
        return 0;
    }

    /**
     * * 计算 srclen 长度的十六进制数组所组成的字节数组，其结果保存在 dst * 例如 src = { 0x41, 0x31 }，srclen = 2，结果：dst = { 0x34, 0x31, 0x33, 0x31 } *  * @param src 源十六进制数组 * @param srclen 源十六进制数组的长度
     * 
     * @param dst
     *            dst字节数组转换之后的字节数组 * @return 返回 0
     */
    public static int hex2Str(byte src[], int srclen, byte dst[])
    {

        // dst must hold at least 2*srclen bytes. For example, 0x3F becomes '3','F'.
        for (int i = 0; i < srclen; i++)
        {
            byte tmp = (byte) (src[i] >> 4 & 0xf);
            int result = hex2Char(tmp);
            if (result < 0)
            {
                return -1;
            }
            dst[2 * i] = (byte) result;
            result = hex2Char((byte) (src[i] & 0xf));
            if (result < 0)
            {
                return -1;
            }
            dst[2 * i + 1] = (byte) result;
        }

        return 0;
    }
}
