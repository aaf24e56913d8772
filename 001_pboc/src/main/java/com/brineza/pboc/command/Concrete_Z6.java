/*
 * Validates a MAC verification request and serializes it as a "Z6" command for a hardware security
 * module. The constructor checks algFlag, macFlag and the iv length, checks that macdatalen
 * matches the macdata hex length, and stores mac as given. getCommand returns the complete
 * message: a header carrying the packed MAC, a DES or SM4 key token chosen by algFlag, and a body
 * with iv, length and data. getCommand1, getToken and getCommand2 return those same three pieces
 * separately.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Concrete_Z6 extends HSMCommandIC
{
    private String algFlag;
    private String macFlag;
    private String iv;
    private String macdata;
    private String mac;

    private final String keyType = "3";

    private String nodeApp;
    private String nodeID;

    public Concrete_Z6(String nodeApp, String nodeID, String algFlag, String macFlag, String iv, String macdatalen, String macdata, String mac, String serialNum) throws Exception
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
            throw new Exception("algFlag 类型不正确：" + algFlag);
        }

        if (null == macFlag)
        {
            throw new Exception("macFlag 值不能为空");
        }
        
        if (macFlag.equals("1") || macFlag.equals("2"))
        {
            this.macFlag = macFlag;
        } 
        else
        {
            throw new Exception("macFlag 类型不正确：" + macFlag);
        }

        if (null == iv)
        {
            throw new Exception("iv 值不能为空");
        }

        // An 8- or 16-character iv is accepted; getByteData(iv, 16) later fits it to a 16-wide
        // field.
        if (iv.length() == 8 || iv.length() == 16)
        {
            this.iv = iv;
        }
        else
        {
            throw new Exception("iv 值不正确：" + iv);
        }

        CommandUtil.CheckDigit("macdatalen", macdatalen, 1, 4);

        // macdatalen counts bytes, so "4" requires 8 hex characters of macdata.
        if(Integer.valueOf(macdatalen)*2 != macdata.length())
        {
            throw new Exception("macdatalen 值与macdata 长度不一致");
        }
        this.macdata = macdata;

        // Not validated here; only its first 16 characters are used later, packed into 8 bytes.
        this.mac = mac;

        checkNotNull("nodeApp", nodeApp);
        checkNotNull("nodeID", nodeID);
        // serialNum must be non-null but is not kept.
        checkNotNull("serialNum", serialNum);

        this.nodeApp = nodeApp;
        this.nodeID = nodeID;
    }
    public Concrete_Z6(){}
    @Override
    public byte[] getCommand()
    {
        
        // The buffer grows with macdata, so a long input still fits together with the key token.
        ByteBuffer buf = ByteBuffer.allocate(4096 + macdata.length());
        // Maps macFlag "1" to "0" and "2" to "1" for the command.
        String macFlagTemp = macFlag.equals("1") ? "0" : "1";

        String algName = "";
        if (algFlag.equals("1"))
        {
            algName = "DES";
        } 
        else
        {
            algName = "SM4";
        }
        byte[] keyToken = CommandUtil.readKeyToken(nodeApp, nodeID, keyType, algName);
        int macdataByteLen = macdata.length() / 2;

        byte[] macByte = new byte[8];
        // Packs 16 hex characters into 8 raw bytes, so "0102030405060708" becomes the bytes 0x01
        // through 0x08.
        DataConvert.str2Hex(mac.getBytes(), 16, macByte);

        buf.put("Z6".getBytes());
        buf.put(macByte);
        buf.put("31".getBytes());
        buf.put(macFlagTemp.getBytes());
        buf.put("1".getBytes());
        // The zero byte ends the header that getCommand1 returns, and the key token follows it.
        buf.put((byte) 0x00);
        buf.put(keyToken);

        buf.put(getByteData(iv, 16));
        buf.put(paddingToByteArray(macdataByteLen, 4));
        // macdata is sent as hex text; the length field before it still counts packed bytes, half
        // the text length.
        buf.put(macdata.getBytes());

        buf.flip();
        byte[] _cmd = new byte[buf.limit()];
        buf.get(_cmd);
        buf.clear();

        return _cmd;
    }

    @Override
    public byte[] getAuth()
    {
        // The inherited getAuth receives the operation name "VerifyMAC" together with nodeApp.
        return getAuth(nodeApp, "VerifyMAC");
    }
    /**
     * 指令固定加的头
     */
    @Override
    public byte[] getCommand1()
    {
        StringBuilder sb = new StringBuilder();
        byte[] macByte = new byte[8];
        DataConvert.str2Hex(mac.getBytes(), 16, macByte);
        String macFlagTemp = macFlag.equals("1") ? "0" : "1";
        sb.append("Z6");
        // ISO-8859-1 keeps each packed MAC byte as one char, so the bytes returned below are
        // identical to those written by getCommand.
        sb.append(new String(macByte, StandardCharsets.ISO_8859_1)); // binary, kept byte for byte
        sb.append("31");
        sb.append(macFlagTemp);
        sb.append("1");

        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
    @Override
    public byte[] getToken()
    {
        String algName = "";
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
        int macdataByteLen = macdata.length() / 2;
        StringBuilder sb = new StringBuilder();
        // Repeats the iv field, byte-count field and macdata text that follow the key token in
        // getCommand.
        sb.append(new String(getByteData(iv, 16)));
        sb.append(new String(paddingToByteArray(macdataByteLen, 4)));
        sb.append(macdata);
        return sb.toString().getBytes();
    }
}
