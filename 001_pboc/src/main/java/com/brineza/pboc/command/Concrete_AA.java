/*
 * Builds an "AA" key conversion command for a node key, carrying the algorithm flag, node names,
 * key type and a check value with its length. The constructor checks only keyType and algFlag and
 * stores the rest unchanged. getCommand and getCommand1 emit the same fields in the same order.
 * getToken and getCommand2 are empty, so the split form carries everything in its head.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_AA extends HSMCommandIC {
    private String keyType;
    private String algFlag;
    private String nodeApp;
    private String nodeID;
    private String checkValueLen;
    private String checkValue;
    public Concrete_AA(String algFlag,
                String nodeApp,
                String nodeID, String keyType, String checkValueLen,
                String checkValue, String padding)
        throws Exception {

		 /* 密钥类型 len = 1*/
        if (keyType.length() == 1) {

            // keyType must be one character; a null keyType throws NullPointerException from
            // length() before algFlag is examined.
            this.keyType = keyType;
        } else {

            throw new Exception("keyType 类型不正确：" + keyType);
        }


        if (null == algFlag || (!algFlag.equals("1") && !algFlag.equals("2"))) {
            // out of number
            throw new Exception("algFlag 类型不正确：" + algFlag);
        }
        this.algFlag = algFlag;
        // checkValueLen, checkValue, nodeApp and nodeID are not validated; a null nodeApp, nodeID
        // or checkValue makes getCommand throw at getBytes.
        this.checkValueLen = checkValueLen;
        this.checkValue = checkValue;
        this.nodeApp = nodeApp;
        this.nodeID = nodeID;

    }

    public Concrete_AA() {
    }

    @Override
    public byte[] getCommand() {
        ByteBuffer sb = ByteBuffer.allocate(ShareVar.BUFFER_2048);
        sb.put("AA".getBytes());
        sb.put(algFlag.getBytes());
        sb.put(nodeApp.getBytes());
        sb.put(nodeID.getBytes());
        sb.put(keyType.getBytes());
        // The check value length is sent as a 4-character field produced by paddingToByteArray,
        // directly before the check value text.
        sb.put(paddingToByteArray(checkValueLen, 4));
        sb.put(checkValue.getBytes());
        sb.flip();
        byte[] command = new byte[sb.limit()];
        sb.get(command);
        sb.clear();
        return command;
    }

    @Override
    public byte[] getAuth() {
        return getAuth(this.nodeApp, "SM4DESKeyConvent");
    }

    @Override
    public byte[] getCommand1() {
        StringBuilder sb = new StringBuilder();
        sb.append("AA");
        sb.append(this.algFlag);
        sb.append(this.nodeApp);
        sb.append(this.nodeID);
        sb.append(this.keyType);
        sb.append(new String(paddingToByteArray(this.checkValueLen, 4)));
        sb.append(this.checkValue);
        return sb.toString().getBytes();
    }

    @Override
    public byte[] getToken() {
        // This command has no token or tail part, so the split message consists of getCommand1
        // alone.
        return new byte[0];
    }

    @Override
    public byte[] getCommand2() {
        return new byte[0];
    }
}
