/*
 * Builds an "XS" request asking for ranLen random bytes, tagged "GenRandomData" by getAuth. The
 * constructor limits ranLen to 1..256, and getCommand writes the code and a three-character
 * length, then puts getAuth, a two-byte length prefix and HEAD in front and appends END.
 */
package com.brineza.pboc.command;

public class Concrete_XS extends HSMCommandIC {
    /**
     * 生成随机数字节长度
     */
    private String ranLen;


    public Concrete_XS(String ranLen) throws Exception {
        super();
        // After the 1-3 digit check, the numeric value must also lie in 1..256, so both "0" and
        // "999" are refused.
        CommandUtil.CheckDigit("ranLen", ranLen, 1, 3);

        if (Integer.valueOf(ranLen) >= 1 && Integer.valueOf(ranLen) <= 256) {
            this.ranLen = ranLen;
        } else {
            throw new Exception("ranLen 取值范围应为1~256");
        }
    }

    public Concrete_XS() {
    }


    @Override
    public byte[] getCommand() {

        byte[] temp = new byte[5];
        System.arraycopy("XS".getBytes(), 0, temp, 0, 2);
        // ranLen goes through paddingToByteArray with width 3, and three bytes of the result fill
        // the body after "XS".
        byte[] len = paddingToByteArray(ranLen, 3);
        System.arraycopy(len, 0, temp, 2, 3);

        byte[] auth = getAuth();
        // The length prefix counts HEAD and the five-byte body but not END, even though END is
        // appended.
        byte[] lenBuf = getCommandLength(HEAD.length() + temp.length);
        byte[] temp1 = new byte[HEAD.length() + 2 + temp.length + END.length()];
        System.arraycopy(lenBuf, 0, temp1, 0, 2);
        System.arraycopy(HEAD.getBytes(), 0, temp1, 2, HEAD.length());

        System.arraycopy(temp, 0, temp1, 2 + HEAD.length(), temp.length);
        if (END.length() != 0) {
            System.arraycopy(END.getBytes(), 0, temp1, HEAD.length() + 2 + temp.length, END.length());
        }

        byte[] data = new byte[auth.length + temp1.length];
        System.arraycopy(auth, 0, data, 0, auth.length);
        System.arraycopy(temp1, 0, data, auth.length, temp1.length);
        return data;
    }


    @Override
    public byte[] getAuth() {
        String remark = "GenRandomData";
        return getAuth(remark);
    }


    @Override
    public byte[] getCommand1() {
        // Produces the same five bytes as the body in getCommand, which builds them itself instead
        // of calling this method.
        StringBuilder code = new StringBuilder();
        code.append("XS");
        code.append(new String(paddingToByteArray(ranLen, 3)));
        return code.toString().getBytes();
    }

    @Override
    public byte[] getToken() {
        return new byte[0];
    }

    @Override
    public byte[] getCommand2() {
        return new byte[0];
    }

}
