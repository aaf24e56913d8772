/*
 * Builds the four-byte command D82D from a key index: a two-byte ID followed by the index in a
 * two-byte field. There are no parameter checks, since checkParam always returns true.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_D82D extends HSMCommandIC {
    
    private int keyIndex; // 密钥索引
    
    /**
     * 输入:密钥索引
     *
     * @param keyIndex
     */
    public Concrete_D82D(int keyIndex) {
        this.keyIndex = keyIndex;
    }
    
    @Override
    public boolean checkParam() throws HSMException {
        return true;
    }
    
    /**
     * 按密钥索引构造指令(0xD82D)
     * <p>
     * 指令格式:D82D||密钥索引
     */
    @Override
    public byte[] getCommand() {
        
        // The size is fixed at 4 because no field varies in length.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        
        buffer.put(ByteArrayUtil.hexString2Bytes("D82D"));
        
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyIndex, 2));
        
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
        
    }
    
}
