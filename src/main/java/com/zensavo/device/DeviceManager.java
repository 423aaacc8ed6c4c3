package com.zensavo.device;

import android.content.Context;

/**
 * Implementations use objects created in init, so call init before open, close or destroy.
 */
interface DeviceManager {

    /**
     * 初始化
     * @param context  上下文
     */
    void init(Context context);

    /**
     * 打开
     */
    void open();

    /**
     * 关闭
     */
    void close();

    /**
     * 销毁
     */
    void destroy();
}
