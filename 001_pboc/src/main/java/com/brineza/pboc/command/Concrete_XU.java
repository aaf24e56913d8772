/*
 * Validates the inputs of a PIN-block conversion request and serializes them into command bytes
 * for a hardware security module. The constructor checks each flag against its allowed values and
 * cross-checks pinfmt against algFlag and the pinBlock length. It then stores the account either
 * as 32 packed bytes (formats E1/E2) or as a 12-digit PAN. getCommand fetches a DES or SM4 key
 * token and returns the whole "3Q" message, while getCommand1, getToken and getCommand2 return its
 * header, token and body separately. Every builder reads fields set by the full constructor, so an
 * instance made with the no-argument constructor has nothing to serialize.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 获取转加密信息
 */
public class Concrete_XU extends HSMCommandIC
{
    private String algFlag;
    /**
     * Filled only for pinfmt E1/E2, by packing 64 hex characters of accnum into these 32 bytes.
     */
    private byte[] account = new byte[32];
    /**
     * Holds 12 ASCII digits copied from accnum for every format other than E1/E2.
     */
    private byte[] PAN = new byte[12];
    private String pinfmt;
    private String pinBlock;
    private String appFlag;
    private String hashFlag;
    /**
     * Hex-character text of randNumHex's bytes, twice as long as randNumHex, or null when no
     * random number applies.
     */
    private byte[] randNum;
    private boolean isHasRandNum = false;

    private final String keyType = "4";

    /**
     * Checked only when appFlag is 2 and hashFlag is 3; otherwise it keeps whatever was passed,
     * null included.
     */
    private String maxPwdLen;

    private String nodeApp;
    private String nodeID;

    public Concrete_XU(String nodeApp, String nodeID, String algFlag, String pinfmt, String accnum, String pinBlockLen, String pinBlock, String appFlag, String hashFlag, String randNumHex,
            String maxPwdLen, String serialNum) throws Exception
    {
        if (null == algFlag)
        {
            throw new Exception("algFlag 值不能为空");
        }

        if (algFlag.equals("1") || algFlag.equals("2"))
        {
            this.algFlag = algFlag;
        }
        else
        {
            throw new Exception("algFlag 值不正确：" + algFlag);
        }

        // pinBlockLen is a byte count: the check below requires twice its value to equal the hex
        // length, so "24" needs a 48-character pinBlock.
        CommandUtil.CheckDigit("pinBlockLen", pinBlockLen, 1, 2);

        if (null == pinBlock)
        {
            throw new Exception("pinBlock 值不能为空");
        }

        // These four hex lengths are 8, 16, 24 and 32 bytes.
        if (pinBlock.length() == 16 ||
            pinBlock.length() == 32||
            pinBlock.length() == 48||
            pinBlock.length() == 64)
        {
            this.pinBlock = pinBlock;
        }
        else
        {
            throw new Exception("pinBlock 值不正确：" + pinBlock);
        }

        if (Integer.valueOf(pinBlockLen) * 2 != pinBlock.length())
        {
            throw new Exception("pinBlocklen 值与pinBlock 长度不一致");
        }

        if (null == pinfmt)
        {
            throw new Exception("pinfmt 值不能为空");
        }

        // Each branch ties the format to algFlag: formats 1, 6 and E0 are accepted only with
        // algFlag 1, 0 only with algFlag 2, and E1/E2 with either. For example, algFlag 1 with
        // pinfmt 1 needs exactly 16 hex characters.
        if (pinfmt.equals("1") || pinfmt.equals("6"))
        {
            if (algFlag.equals("1"))
            {
                if (pinBlock.length() != 16)
                {
                    throw new Exception("algFlag 为1，pinfmt 为01 06时，pinBlock 的长度必须为16");
                }
            }
            if (algFlag.equals("2"))
            {
                throw new Exception("algFlag 为2时，pinfmt 的值只能为 07 E1");
            }
            this.pinfmt = pinfmt;
        }
        else if (pinfmt.equals("E0"))
        {
            if (algFlag.equals("1"))
            {
                if (pinBlock.length() != 48)
                {
                    throw new Exception("pinfmt 为E0时，pinBlock 的长度必须为48");
                }
            }
            if (algFlag.equals("2"))
            {
                throw new Exception("algFlag 为2时，pinfmt 的值只能为 07 E1");
            }
            this.pinfmt = pinfmt;
        }
        else if (pinfmt.equals("0"))
        {
            if (algFlag.equals("1"))
            {
                throw new Exception("algFlag 为1时，pinfmt 的值不能为 07");
            }
            if (algFlag.equals("2"))
            {
                if (pinBlock.length() != 32)
                {
                    throw new Exception("algFlag 为2，pinfmt 为07时，pinBlock 的长度必须为32");
                }
            }
            this.pinfmt = pinfmt;
        }
        else if (pinfmt.equals("E1") || pinfmt.equals("E2"))
        {
            // Under algFlag 1, E1/E2 accept any of the four pinBlock lengths allowed above.
            if (algFlag.equals("2"))
            {
                if (pinBlock.length() != 64)
                {
                    throw new Exception("pinfmt 为E1时，pinBlock 的长度必须为64");
                }
            }
            this.pinfmt = pinfmt;
        }
        else
        {
            throw new Exception("pinfmt 值不正确：" + pinfmt);
        }

        if (null == appFlag)
        {
            throw new Exception("appFlag 值不能为空");
        }

        if (appFlag.equals("1") || appFlag.equals("2"))
        {
            this.appFlag = appFlag;
        }
        else
        {
            throw new Exception("appFlag 值不正确：" + appFlag);
        }

        if (null == hashFlag)
        {
            throw new Exception("hashFlag 值不能为空");
        }

        if (hashFlag.equals("1") || hashFlag.equals("2") || hashFlag.equals("3") || hashFlag.equals("4"))
        {
            this.hashFlag = hashFlag;
        }
        else
        {
            throw new Exception("hashFlag 值不正确：" + hashFlag);
        }

        // A random number is read when appFlag is 2, or whenever a non-blank randNumHex is
        // supplied.
        if (appFlag.equals("2") || (randNumHex != null && !randNumHex.trim().equals("")))
        {
            CommandUtil.CheckHexStrLen("randNum", randNumHex, 2, 256);
            // hex2Str writes two hex characters per input byte, so randNumHex "1234" becomes the 8
            // characters "31323334".
            byte[] data = new byte[randNumHex.length() * 2];
            DataConvert.hex2Str(randNumHex.getBytes(), randNumHex.length(), data);
            this.randNum = data;
        }
        else
        {
            this.randNum = null;
        }

        // E1/E2 need exactly 64 hex characters for the packed account; the other formats take 13
        // to 40 digits.
        if(pinfmt.equals("E1") || pinfmt.equals("E2"))
        {
            CommandUtil.CheckHexStrLen("accnum", accnum, 64);
            DataConvert.str2Hex(accnum.getBytes(), 64, account);
        }
        else
        {
            if (pinfmt.equals("6") || pinfmt.equals("E0"))
            {
                // Formats 6 and E0 ignore the caller's accnum and use the result of
                // paddingToByteArray("0", 13) instead.
                accnum = new String(paddingToByteArray("0", 13));
            }
            CommandUtil.CheckDigit("accnum", accnum, 13, 40);
            int len = accnum.length();
            // Copies the 12 digits that end just before the last one. For "1234567890123" the
            // start is 0, so PAN becomes "123456789012".
            System.arraycopy(accnum.getBytes(), len - 13, PAN, 0, 12);
        }

        if (appFlag.equals("1"))
        {
            // The empty branch only accepts hashFlag 1, 2 or 4; any other value under appFlag 1 is
            // rejected.
            if (hashFlag.equals("1") || hashFlag.equals("2") || hashFlag.equals("4"))
            {
            }
            else
            {
                throw new Exception("appFlag 值为1时，hashFlag 值只能为1 2 4");
            }
        }
        this.maxPwdLen = maxPwdLen;

        // Only this flag pair makes maxPwdLen mandatory and limits it to "10" or "20".
        if (appFlag.equals("2") && hashFlag.equals("3"))
        {
            if (null == maxPwdLen)
            {
                throw new Exception("maxPwdLen 值不能为空");
            }
            if (maxPwdLen.equals("10") || maxPwdLen.equals("20"))
            {
                this.maxPwdLen = maxPwdLen;
            }
            else
            {
                throw new Exception("maxPwdLen 值不正确：" + maxPwdLen);
            }
        }

        // serialNum must be non-null but is not kept.
        checkNotNull("nodeApp", nodeApp);
        checkNotNull("nodeID", nodeID);
        checkNotNull("serialNum", serialNum);

        this.nodeApp = nodeApp;
        this.nodeID = nodeID;
    }
    public Concrete_XU(){};
    @Override
    public byte[] getCommand()
    {
        String algName;
        // The constructor admits only "1" and "2", so anything other than "1" here means SM4.
        if (algFlag.equals("1"))
        {
            algName = "DES";
        }
        else
        {
            algName = "SM4";
        }
        byte[] keyToken = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
        // The message is "3Q", a zero byte, the key token and the remaining fields, all assembled
        // by getCommand3Q.
        byte[] commands = getCommand3Q(keyToken);

        return commands;
    }

    private byte[] getCommandXU(byte[] keyToken)
    {
        if (this.pinfmt.equals("E0") && ((algFlag.equals("1") && appFlag.equals("2")) || (algFlag.equals("1") && isHasRandNum)))
        {
            this.pinfmt = "09";
        }
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        byte[] randLen = paddingToByteArray(String.valueOf(randNum.length), 4);
        buf.put("XU".getBytes());
        buf.put((byte) 0x00);
        buf.put(keyToken);
        buf.put(this.pinfmt.getBytes());
        buf.put(this.pinBlock.getBytes());

        if (!(this.pinfmt.equals("06") || this.pinfmt.equals("E0") || this.pinfmt.equals("09")))
        {
            buf.put(PAN);
        }

        buf.put(this.hashFlag.getBytes());

        if (this.maxPwdLen == null || this.maxPwdLen.length() == 0)
        {
            this.maxPwdLen = "10";
        }

        if (appFlag.equals("2"))
        {
            buf.put(this.maxPwdLen.getBytes());
        }

        buf.put(randLen);
        buf.put(this.randNum);

        buf.flip();
        byte[] _cmd = new byte[buf.limit()];
        buf.get(_cmd);
        buf.clear();

        return _cmd;
    }

    /**
     * 生成JI指令
     * 
     * @param keyToken
     * @return
     */
    private byte[] getCommandJI(byte[] keyToken)
    {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("JI".getBytes());
        buf.put((byte) 0x00);
        buf.put(keyToken);
        buf.put(this.pinBlock.getBytes());
        buf.put(pinfmt.getBytes());
        buf.put(hashFlag.getBytes());
        buf.put(PAN);

        buf.flip();
        byte[] _cmd = new byte[buf.limit()];
        buf.get(_cmd);
        buf.clear();

        return _cmd;
    }

    private byte[] getCommandBM(byte[] keyToken)
    {
        /*
         * Hash 算法类型 01：sha1 02：md5 此处hashFlag为1：md5 其他：sha1
         */
        hashFlag = hashFlag.equals("1") ? "02" : "01";

        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("BM".getBytes());
        buf.put((byte) 0x00);
        buf.put(keyToken);
        buf.put(this.pinBlock.getBytes());
        buf.put(this.hashFlag.getBytes());

        buf.flip();
        byte[] _cmd = new byte[buf.limit()];
        buf.get(_cmd);
        buf.clear();
        return _cmd;
    }

    /**
     * Writes the fields in a fixed order into a ShareVar.BUFFER_2048-sized buffer: format, PIN
     * block, account or PAN, appFlag, hashFlag, an optional maxPwdLen, and an optional counted
     * random number.
     */
    private byte[] getCommand3Q(byte[] keyToken)
    {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        buf.put("3Q".getBytes());
        buf.put((byte) 0x00);
        buf.put(keyToken);
        buf.put(this.pinfmt.getBytes());
        buf.put(this.pinBlock.getBytes());
        if(this.pinfmt.equals("E1") || this.pinfmt.equals("E2"))
        {
            // E1/E2 send the 32 packed account bytes in place of the 12-digit PAN.
            buf.put(account);
        }
        else
        {
            buf.put(PAN);
        }
        buf.put(appFlag.getBytes());
        buf.put(hashFlag.getBytes());
        // Sent whenever non-empty, including values that the constructor stored without checking.
        if (this.maxPwdLen != null && this.maxPwdLen.length() > 0)
        {
            buf.put(maxPwdLen.getBytes());
        }
        if (randNum != null)
        {
            // Halving recovers the length of the original randNumHex. For "1234", the length field
            // is built from 4 and is followed by the 8 characters "31323334".
            int randnumlen = randNum.length/2;
            buf.put(paddingToByteArray(String.valueOf(randnumlen), 4));
            buf.put(randNum);
        }

        // flip sets the limit to the number of bytes written, so _cmd gets exactly the assembled
        // message and not the rest of the buffer.
        buf.flip();
        byte[] _cmd = new byte[buf.limit()];
        buf.get(_cmd);
        buf.clear();
        return _cmd;
    }

    @Override
    public byte[] getAuth()
    {
        // The inherited getAuth receives the operation name "ConvertPINHash" together with
        // nodeApp.
        return getAuth(nodeApp, "ConvertPINHash");
    }

    /**
     * 指令固定加的头
     */
    @Override
    public byte[] getCommand1()
    {
        // Matches the code that getCommand places before the zero byte and token.
        StringBuilder sb = new StringBuilder();
        sb.append("3Q");

        return sb.toString().getBytes();
    }

    @Override
    public byte[] getToken()
    {
        // Uses the same DES/SM4 choice and key type as getCommand, so both return the same token.
        String algName;
        if (algFlag.equals("1"))
        {
            algName = "DES";
        }
        else
        {
            algName = "SM4";
        }
        return CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
    }

    @Override
    public byte[] getCommand2()
    {
        // Rebuilds the getCommand3Q body field for field as text, so callers that join header,
        // token and body get the same field order.
        StringBuilder sb = new StringBuilder();
        sb.append(this.pinfmt);
        sb.append(this.pinBlock);
        if(this.pinfmt.equals("E1") || this.pinfmt.equals("E2"))
        {
            sb.append(new String(account, StandardCharsets.ISO_8859_1)); // binary, kept byte for byte
        }
        else
        {
            sb.append(new String(PAN));
        }
        sb.append(appFlag);
        sb.append(hashFlag);
        if (this.maxPwdLen != null && this.maxPwdLen.length() > 0)
        {
            sb.append(maxPwdLen);
        }
        if (randNum != null)
        {
            int randnumlen = randNum.length/2;
            byte[] totalnumLen = paddingToByteArray(String.valueOf(randnumlen), 4);
            sb.append(new String(totalnumLen));
            sb.append(new String(randNum));
        }
        // ISO-8859-1 maps each char back to a single byte, so the binary account bytes come out
        // unchanged.
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    };
}
