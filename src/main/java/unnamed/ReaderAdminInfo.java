package unnamed;

import com.bit.rfid.Ulitily;

/**
 * The reader's answer to the admin info command, kept as it came.
 */
public class ReaderAdminInfo {
    private final byte[] data;

    public ReaderAdminInfo(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return Ulitily.byteArrayToHexString(data);
    }
}
