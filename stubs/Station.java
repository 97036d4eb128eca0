// Stand-in for the USB weather station, a device that can't be had here. It turns a text listing
// of the station's memory into the device file that USBwrap reads with -Dusb.device=DEVICE.
//
// Run: java stubs/Station.java LISTING DEVICE
// The listing has one line "version V M" (version code, memory-size code), lines
// "ADDR: HH HH ..." (a hex address in station memory, then hex bytes from there on), and
// comments from "#" to the end of a line. DEVICE gets byte V, byte M, then the station memory,
// whose size comes from M as Data.checkVersion maps it. Bytes not listed are 0xFF, as in erased
// memory.
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

class Station {
    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args[0]));
        int version = 0, memoryCode = 0;
        for (String line : lines) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].equals("version")) {
                version = Integer.parseInt(words[1]);
                memoryCode = Integer.parseInt(words[2]);
            }
        }
        int[] sizes = {8192, 32768, 131072, 65536};
        byte[] memory = new byte[sizes[memoryCode]];
        Arrays.fill(memory, (byte)0xFF);
        for (String line : lines) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].endsWith(":")) {
                int address = Integer.parseInt(words[0].substring(0, words[0].length() - 1), 16);
                for (int i = 1; i < words.length; i++) {
                    memory[address + i - 1] = (byte)Integer.parseInt(words[i], 16);
                }
            }
        }
        FileOutputStream out = new FileOutputStream(args[1]);
        out.write(version);
        out.write(memoryCode);
        out.write(memory);
        out.close();
    }
}
