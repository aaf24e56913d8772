/*
 * Builds the four-byte key-pair generation command D82C: a two-byte ID followed by keyBits in a
 * two-byte field. checkParam accepts every value, so keyBits is sent unchecked.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;

import java.nio.ByteBuffer;

public class Concrete_D82C extends HSMCommandIC {
    
    private int keyBits; // 密钥位数
    
    /**
     * 输入:密钥位数
     *
     * @param keyBits
     */
    public Concrete_D82C(int keyBits) {
        this.keyBits = keyBits;
    }
    
    @Override
    public boolean checkParam() throws HSMException {
        return true;
    }
    
    /**
     * 生成密钥对(0xD82C)
     * <p>
     * 指令格式:D82C||密钥位数
     */
    @Override
    public byte[] getCommand() {
        
        // Four bytes fit exactly: 2 for the ID and 2 for the key size, such as 2048.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        
        buffer.put(ByteArrayUtil.hexString2Bytes("D82C"));
        
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(keyBits, 2));
        
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
        
    }
    
}
