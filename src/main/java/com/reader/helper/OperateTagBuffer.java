package com.reader.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags that the last read or write answered for.
 */
public class OperateTagBuffer {
    public final List<OperateTagMap> lsTagList = new ArrayList<OperateTagMap>();

    public synchronized void clearBuffer() {
        lsTagList.clear();
    }

    public static class OperateTagMap {
        /**
         * The tag's EPC, hex pairs separated by spaces.
         */
        public String strEPC;
        /**
         * The words read, hex pairs separated by spaces.
         */
        public String strData;
    }
}
