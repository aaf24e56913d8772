/*
 * Builds the file-delete command C4 as one byte array: a one-byte ID, the file name after
 * CommonUtil.fileNamePadding, then a two-byte field with the name length. checkParam only rejects
 * a null name. getCommand reads fileName.length, so it needs a non-null name.
 */
package com.brineza.pboc.hsm.command.wst;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMException;
import com.brineza.pboc.hsm.command.HSMCommandIC;
import com.brineza.pboc.paramVerification.ParameterChecker;
import com.brineza.pboc.util.CommonUtil;

import java.nio.ByteBuffer;

/**
 * <pre>
 * 文件定义:Concrete_C4
 * 文件作用:文件删除
 * </pre>
 */
public class Concrete_C4 extends HSMCommandIC {
    
    private byte[] fileName; //文件名
    
    public Concrete_C4(final byte[] fileName) {
        this.fileName = fileName;
    }
    
    @Override
    public boolean checkParam() throws HSMException {
        ParameterChecker.checkObjectNotNull(fileName, "fileName");
        return true;
    }
    
    /**
     * 文件删除(0xC4)
     * <p>
     * 指令格式:C4||文件名||文件名长度
     * <p>
     * 输出:无
     */
    @Override
    public byte[] getCommand() {
        
        // 补零后的文件名
        byte[] paddingResult = CommonUtil.fileNamePadding(fileName);
        int paddingResultLen = paddingResult.length;
        
        // The length field carries fileName.length, not the padded length. For example, a 5-byte
        // name padded to 16 bytes gives 1 + 16 + 2 = 19 bytes, and the final field holds 5.
        int fileNameLen = fileName.length;
        
        // 指令长度
        int totalSize = 3 + paddingResultLen; // 1命令ID（C4）+文件名补零后长度+2文件名长度
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        
        // 1 命令ID（C4）
        buffer.put(ByteArrayUtil.hexString2Bytes("C4"));
        
        // 补零后文件名
        buffer.put(paddingResult);
        
        // 追加2文件名长度
        buffer.put(ByteArrayUtil.BigEndian.toByteArray(fileNameLen, 2));
        
        // flip sets the limit to the number of bytes put, so command receives exactly those bytes.
        buffer.flip();
        byte[] command = new byte[buffer.limit()];
        buffer.get(command);
        buffer.clear();
        return command;
    }
    
}
