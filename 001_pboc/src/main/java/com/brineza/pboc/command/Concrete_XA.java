/*
 * Validates a PIN and an account number and builds a single-segment PIN request: "XA" for algFlag
 * "1" or "3M" for "2", followed by the padded PIN and twelve account characters. getCommand puts
 * getAuth in front of a two-byte getCommandLength prefix, HEAD, the 27-byte body and END. The
 * other command parts are empty.
 */
package com.brineza.pboc.command;

public class Concrete_XA extends HSMCommandIC {

    private String algFlag;
    private String nodeID;
    private String nodeApp;
    private byte[] pin;
    private final String keyType = "4";
    private String accnum;
    private String pinlen;
    private String pinfmt;


    public Concrete_XA(String algFlag, String accnum, String pinData) throws Exception {
        super();

        if (null == algFlag) {
            throw new Exception("algFlag 值不能为空");
        }
        if (!algFlag.equals("1") && !algFlag.equals("2")) {
            throw new Exception("algFlag 类型不正确：" + algFlag);
        }
        this.algFlag = algFlag;

        CommandUtil.CheckStrLen("pin", pinData, 4, 12);
        CommandUtil.CheckDigit("accnum", accnum, 13, 40);
        this.accnum = accnum;
        // The PIN goes through paddingToByteArray with filler "F" and width 13, and getCommand
        // copies 13 bytes from the result.
        pin = paddingToByteArray(pinData, 13, "F");
    }



    @Override
    public byte[] getCommand() {
        String command = algFlag.equals("1")?"XA":"3M";
        // 27 = 2 command bytes + 13 PIN bytes + 12 account bytes.
        byte[] temp = new byte[27];
        System.arraycopy(command.getBytes(), 0, temp, 0, 2);
        // The PIN goes at offset 2, and the account slice after it starts at length-13, so accnum
        // needs at least 13 characters; for example, the 16 digits 6222021234567890 give
        // 202123456789, dropping the final 0.
        System.arraycopy(pin, 0, temp, 2, 13);
        // 账号去掉校验位后的最右12位
        System.arraycopy(accnum.getBytes(), accnum.length()-13, temp, 15, 12);

        byte[] auth = getAuth();

        // The length prefix counts HEAD, the 27-byte body and END.
        byte[] lenBuf = getCommandLength(HEAD.length() + temp.length + END.length());
        byte[] temp1 = new byte[HEAD.length() + 2 + temp.length + END.length()];
        System.arraycopy(lenBuf, 0, temp1, 0, 2);
        System.arraycopy(HEAD.getBytes(), 0, temp1, 2, HEAD.length());
        System.arraycopy(temp, 0, temp1, 2 + HEAD.length(), temp.length);
        if (END.length()!=0){
            System.arraycopy(END.getBytes(), 0, temp1, HEAD.length() + 2 + temp.length, END.length());
        }

        byte[] msg = new byte[auth.length + temp1.length];
        System.arraycopy(auth, 0, msg, 0, auth.length);
        System.arraycopy(temp1, 0, msg, auth.length, temp1.length);
        return msg;
    }


    @Override
    public byte[] getCommand1() {
        return new byte[0];
    }

    @Override
    public byte[] getToken() {
        return new byte[0];
    }

    @Override
    public byte[] getCommand2() {
        return new byte[0];
    }

    @Override
    public byte[] getAuth() {
        String remark = "EncryptPIN";
        return getAuth(nodeApp,  remark);
    }
}
