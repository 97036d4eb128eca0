import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Builds the device file that USBwrap reads: version code, memory-size code, then 8192 bytes of
 * station memory, erased (0xFF) where nothing is set. Records are dated Sunday 1 June 2008.
 */
class StationDevice {
    static final String FILE = "station.dev";
    int version;
    byte[] memory = new byte[8192];

    StationDevice(int version) {
        this.version = version;
        Arrays.fill(memory, (byte)0xFF);
        set(0x0E, 0x04);            // 24 hr
        set(0xFD, 0x00, 0x01);      // slot pointer high nibble, interval 1 minute
    }

    /** The history that issue 7 describes: 09:00 to 10:30 with rain counts 60 to 110. */
    static StationDevice history() {
        StationDevice device = new StationDevice(1);
        device.record(0, 9, 0, 19.2f, 55, -4.1f, 85, 1012.5f, 3.1f, 0x0A, 60);
        device.record(1, 9, 30, 19.5f, 54, -3.9f, 84, 1012.8f, 5.6f, 0x08, 80);
        device.record(2, 10, 0, 19.8f, 52, -3.8f, 82, 1013.0f, 12.0f, 0x07, 100);
        device.record(3, 10, 10, 19.9f, 51, -3.6f, 81, 1013.1f, 18.5f, 0x06, 104);
        device.record(4, 10, 30, 20.0f, 50, -3.5f, 80, 1013.2f, 22.4f, 0x06, 110);
        return device.pointer(5);
    }

    StationDevice set(int address, int... bytes) {
        for (int i = 0; i < bytes.length; i++) memory[address + i] = (byte)bytes[i];
        return this;
    }

    StationDevice pointer(int slot) {
        return set(0xFF, slot);
    }

    /** Writes a record with UV 7.0, weather 4, the gust 5 mph above the speed. */
    int record(int slot, int hour, int minute, float inTemp, int inHumid, float outTemp, int outHumid,
            float pressure, float speed, int direction, int rain) {
        int a = 257 + slot * 38;
        set(a, 0x76, 0x01, bcd(hour), bcd(minute));
        set(a + 4, temperature(inTemp, 0));
        set(a + 6, bcd(inHumid));
        set(a + 7, temperature(outTemp, 0x40));
        set(a + 9, bcd(outHumid));
        int whole = (int)pressure;
        set(a + 23, 0x70, 0x00, (whole & 0xF) << 4 | Math.round((pressure - whole) * 16), whole >> 4, 0x04);
        set(a + 28, temperature(outTemp, 0x40));
        set(a + 30, speed(speed + 5));
        set(a + 32, speed(speed));
        set(a + 34, direction, rain & 0xFF, rain >> 8);
        return a;
    }

    static int bcd(int n) {
        return (n / 10) << 4 | n % 10;
    }

    /** Units and tenths, then sign (set when not negative), range bit and tens. */
    static int[] temperature(float t, int rangeBit) {
        int d = Math.round(Math.abs(t) * 10);
        return new int[] {(d / 10 % 10) << 4 | d % 10, (t >= 0 ? 0x80 : 0) | rangeBit | d / 100};
    }

    static int[] speed(float s) {
        int d = Math.round(s * 10);
        return new int[] {(d / 10 % 10) << 4 | d % 10, (d / 1000) << 4 | d / 100 % 10};
    }

    void write() throws IOException {
        FileOutputStream out = new FileOutputStream(FILE);
        out.write(version);
        out.write(0);
        out.write(memory);
        out.close();
    }
}
