import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The link to the weather station, reached through the device file named by the system property
 * usb.device. When that property is unset or the file can't be read, there is no station. The
 * device gives the version code and the memory-size code, then the station memory.
 */
class USBwrap {

    public String USBConnection() {
        String device = System.getProperty("usb.device");
        if (device != null && new File(device).canRead()) return "CONNECTED";
        return "NOT CONNECTED";
    }

    /**
     * Writes the version code and memory-size code as the two bytes of ./version.bin, which
     * Data.checkVersion reads.
     */
    public void findVersion() {
        try {
          FileInputStream in = new FileInputStream(System.getProperty("usb.device"));
          FileOutputStream out = new FileOutputStream("./version.bin");
          out.write(in.read());
          out.write(in.read());
          out.close();
          in.close();
        } catch (Exception e) {
          System.out.println("Error: findVersion"+e);
        }
    }

    /**
     * Copies memSize bytes of station memory to ./EEPROM.bin and returns how many were read.
     */
    public int ReadAll(int version, long memSize, long limit) {
        int count = 0;
        try {
          FileInputStream in = new FileInputStream(System.getProperty("usb.device"));
          FileOutputStream out = new FileOutputStream("./EEPROM.bin");
          in.skip(2);
          byte[] buffer = new byte[(int)memSize];
          int n = 0;
          while (count < memSize && (n = in.read(buffer, count, (int)memSize - count)) > 0) {
            count += n;
          }
          out.write(buffer, 0, count);
          out.close();
          in.close();
        } catch (Exception e) {
          System.out.println("Error: ReadAll"+e);
        }
        return count;
    }
}
