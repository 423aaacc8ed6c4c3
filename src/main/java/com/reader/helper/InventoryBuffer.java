package com.reader.helper;

import java.util.ArrayList;
import java.util.List;

public class InventoryBuffer {
    /**
     * The antennas an inventory runs over.
     */
    public final List<Byte> lAntenna = new ArrayList<Byte>();
}
