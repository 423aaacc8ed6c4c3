/*
 * Callbacks the reader helper uses to report completed tag writes and reads.
 */
package com.daltavel.uhf;

import com.reader.helper.OperateTagBuffer;

/**
 * 
 * USB读写监听
 * 
 */
public interface RWListener {

    public void onWriteComplete(OperateTagBuffer.OperateTagMap tag);
    public void onReadComplete(OperateTagBuffer.OperateTagMap tag);
}
