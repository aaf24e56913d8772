/*
 * Builds a PIN conversion request with code QA that sends an account number and a PIN to the
 * security module for encryption or decryption. The constructor validates and normalizes the
 * inputs. getCommand lays them out as a body wrapped in HEAD and END, puts a two-byte length in
 * front, and prefixes the whole command with the authorization block from getAuth.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_QA extends HSMCommandIC {

    private String encDecFlag;
    private String inAccNum;
    private String pin;
    private String inAlgFlag;
    private String inPinFormat;
    private String inPinBlockLen;
    private String inPinBlock;
    private byte[] pan1 = new byte[12];
    private String outAlgFlag;
    private String outPinFormat;
    private byte[] pan2 = new byte[12];
    private String inKeyNodeApp;//节点应用名

    public Concrete_QA() {

    }

    public Concrete_QA(String encDecFlag, String inAccNum, String pin) throws Exception {
        if (null == encDecFlag) {
            throw new Exception("encDecFlag 值不能为空");
        }
        if (!encDecFlag.equals("1") && !encDecFlag.equals("2")) {
            throw new Exception("encDecFlag 类型不正确：" + encDecFlag);
        }
        // Caller flag "1" is sent as "0" and "2" as "1". The caller's original flag still chooses
        // the PIN check below.
        this.encDecFlag = encDecFlag.equals("1") ? "0" : "1";

        CommandUtil.CheckDigit("inAccNum", inAccNum, 13, 40);
        // With "1" the PIN is 4 to 12 decimal digits in clear form. Otherwise it must be 16 hex
        // characters (8 bytes).
        if (encDecFlag.equals("1"))
            CommandUtil.CheckDigit("pin", pin, 4, 12);
        else
            CommandUtil.CheckHexStrLen("pin", pin, 16);
        // Keeps the twelve digits to the left of the last one. For a 16-digit account,
        // substring(3, 15) drops the first three digits and the final check digit. The 13-digit
        // minimum keeps the start index non-negative.
        this.inAccNum = inAccNum.substring((inAccNum.length() - 13), inAccNum.length() - 1);
        this.pin = pin;
    }

    @Override
    public byte[] getCommand() {
        // Body layout: "QA", one flag byte, a two-digit account length, the account digits, a
        // two-digit PIN length, then the PIN.
        byte[] indata = new byte[2 + 1 + 2 + inAccNum.length() + 2 + pin.length()];
        // The shortened account is always 12 characters, so acc is always "12" and fills its two
        // bytes exactly.
        String acc = inAccNum.length() + "";
        String pins = pin.length() + "";
        // PIN lengths 4 to 9 get a leading zero, so 6 becomes "06"; lengths of 10 or more already
        // have two digits.
        if (pin.length() < 10)
            pins = "0" + pins;
        System.arraycopy("QA".getBytes(), 0, indata, 0, 2);
        System.arraycopy(encDecFlag.getBytes(), 0, indata, 2, 1);
        System.arraycopy(acc.getBytes(), 0, indata, 3, 2);
        System.arraycopy(inAccNum.getBytes(), 0, indata, 3 + 2, inAccNum.length());
        System.arraycopy(pins.getBytes(), 0, indata, 3 + 2 + inAccNum.length(), 2);
        System.arraycopy(pin.getBytes(), 0, indata, 3 + 2 + inAccNum.length() + 2, pin.length());

        byte[] auth = getAuth();

        // The two-byte length counts HEAD plus the body; END is appended after the body but is not
        // included in it.
        byte[] dataLength = getCommandLength(HEAD.length() + indata.length);

        byte[] command = new byte[HEAD.length() + 2 + indata.length + END.length()];
        System.arraycopy(dataLength, 0, command, 0, 2);
        System.arraycopy(HEAD.getBytes(), 0, command, 2, HEAD.length());
        System.arraycopy(indata, 0, command, 2 + HEAD.length(), indata.length);
        if (END.length() != 0) {
            System.arraycopy(END.getBytes(), 0, command, HEAD.length() + 2 + indata.length, END.length());
        }

        // The authorization block comes first, followed by the length-prefixed command.
        byte[] buffer = new byte[auth.length + command.length];
        System.arraycopy(auth, 0, buffer, 0, auth.length);
        System.arraycopy(command, 0, buffer, auth.length, command.length);
        return buffer;
    }

    @Override
    public byte[] getAuth() {
        return getAuth(inKeyNodeApp, "SoftConvertPIN");
    }

    @Override
    public byte[] getCommand1() {
        return "QA".getBytes();
    }

    @Override
    public byte[] getToken() {
        // This command carries no key token, so the token piece is empty.
        return new byte[0];
    }

    @Override
    public byte[] getCommand2() {
        ByteBuffer buf = ByteBuffer.allocate(ShareVar.BUFFER_2048);


        buf.put(paddingToByteArray(inPinBlockLen, 2));
        buf.put(inPinFormat.getBytes());
        buf.put(inPinBlock.getBytes());
        buf.put(pan1);
        buf.put(outPinFormat.getBytes());
        buf.put(pan2);

        buf.flip();
        byte[] data = new byte[buf.limit()];
        buf.get(data);
        buf.clear();
        return data;
    }
}
