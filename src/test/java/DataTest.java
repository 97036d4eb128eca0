/*
 * Runs Data end to end against a StationDevice image: start writes the device file, points
 * usb.device at it, builds Data and waits for its first refresh, then each test checks Data's
 * fields and the files it leaves in the working directory. The working directory and the static
 * Data.VERSION_ and Data.MEMsize are shared by every test, so emptyFolder and start reset them
 * first. stopThreads raises finish on each Data a test built, so its DataTh returns at its next
 * check instead of reading again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts Data as the program does, against a station device it builds in the working
 * directory, and waits for the first refresh. A listener keeps the time and indoor temperature that
 * each event carries.
 */
public class DataTest {
    /**
     * The listener adds "time temp[0]", such as "10:30 20.0", for each event; a blocking queue
     * lets a test wait for the next one with a timeout.
     */
    BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Kept so stopThreads reaches each Data even when a test fails partway.
     */
    List<Data> started = new ArrayList<Data>();

    @Before
    public void emptyFolder() {
        // Without this a test would find records, a rain base or a version code from an earlier
        // test; deleting a missing file does nothing.
        for (String name : new String[] {"version.bin", "EEPROM.bin", "RECORDS.txt", "rainbase.dat", StationDevice.FILE}) {
            new File(name).delete();
        }
    }

    @After
    public void stopThreads() {
        // A DataTh may still be asleep for its interval; once it wakes, finish makes it return
        // before reading or refreshing again.
        for (Data data : started) data.finish = true;
    }

    /**
     * A new program: its static fields as at start, then Data and a listener, as WeatherStation
     * joins them. DataTh may send the first refresh's event before the listener is added, so the
     * wait is for the refresh itself.
     */
    Data start(StationDevice device) throws Exception {
        if (device == null) {
            // No property means USBConnection reports NOT CONNECTED, so Data must work from
            // whatever files an earlier start left.
            System.clearProperty("usb.device");
        } else {
            device.write();
            System.setProperty("usb.device", StationDevice.FILE);
        }
        // These codes are static, so without the reset a start would inherit them from the
        // previous Data; the first test expects 1 and 8192 after a start.
        Data.VERSION_ = 0;
        Data.MEMsize = 0;
        Data data = new Data();
        started.add(data);
        data.addDataUpdateListener(e -> events.add(((Data)e.getSource()).time + " " + ((Data)e.getSource()).temp[0]));
        // Polls every 100 ms for at most 300 rounds, 30 s in all, until time leaves "--"; a fixed
        // further 300 ms pause follows before the assertion.
        for (int i = 0; i < 300 && data.time.equals("--"); i++) Thread.sleep(100);
        Thread.sleep(300);
        assertFalse("first refresh", data.time.equals("--"));
        return data;
    }

    /** A station round as DataTh makes it: the memory read again, then a refresh. */
    void readAgain(Data data, StationDevice device) throws IOException {
        device.write();
        // One round of DataTh's loop without its sleep or connection check: the device file is
        // rewritten first, because ReadAll copies it into EEPROM.bin ahead of the refresh.
        data.usbwrap.ReadAll(Data.VERSION_, Data.MEMsize, Data.LIMIT_);
        data.updateDataActionPerformed();
    }

    static List<String[]> rows() throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        // Rows are tab-separated; row 0 is the header, whose first cell is "Year" and which has 33
        // cells.
        for (String line : Files.readAllLines(Paths.get("RECORDS.txt"))) rows.add(line.split("\t"));
        return rows;
    }

    static List<String> minutes() throws IOException {
        List<String> minutes = new ArrayList<String>();
        List<String[]> rows = rows();
        // Skips the header and joins columns 4 and 5 as written, without zero padding, so 9:00
        // appears as "9:0".
        for (String[] row : rows.subList(1, rows.size())) minutes.add(row[4] + ":" + row[5]);
        return minutes;
    }

    static int minutesOf(String hhmm) {
        // Needs a zero-padded "HH:MM": "05:20" gives 5 × 60 + 20 = 320.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    static void assertNear(String expected, String actual) {
        // Three minutes either way: against "05:20", "05:18" passes and "05:24" fails.
        assertTrue(actual + " is not near " + expected, Math.abs(minutesOf(expected) - minutesOf(actual)) <= 3);
    }

    @Test
    public void firstStartWithStationWritesItsFilesAndSendsTheNewestReading() throws Exception {
        StationDevice device = StationDevice.history();
        Data data = start(device);
        // poll without a wait returns null when the first event came before the listener was
        // added, so the value is checked only if present.
        String first = events.poll();
        if (first != null) assertEquals("10:30 20.0", first);

        assertArrayEquals(new byte[] {1, 0}, Files.readAllBytes(Paths.get("version.bin")));
        assertArrayEquals(device.memory, Files.readAllBytes(Paths.get("EEPROM.bin")));
        assertEquals(1, Data.VERSION_);
        assertEquals(8192, Data.MEMsize);
        assertEquals("Year", rows().get(0)[0]);
        assertEquals(33, rows().get(0).length);
        // Pointer 5 with slots 0 to 4 filled gives five rows, oldest first.
        assertEquals("[9:0, 9:30, 10:0, 10:10, 10:30]", minutes().toString());
        // Column 25 of a row holds the record's raw rain count.
        assertEquals("110", rows().get(5)[25]);

        assertEquals(20.0f, data.temp[0], 0);
        assertEquals(50, data.humid[0]);
        assertEquals(-3.5f, data.temp[1], 0);
        assertEquals(1013.2f, data.pressure, 0.001);
        // Direction code 0x06 reads as SE 135.0, that is 6 × 22.5 degrees.
        assertEquals("SE 135.0", data.windDir);
        assertEquals("10:30", data.time);

        data.finish = true;                                          // version.bin kept, the rest deleted
        new File("EEPROM.bin").delete();
        new File("RECORDS.txt").delete();
        // A second start with only version.bin left must rebuild the same five rows, none lost or
        // doubled.
        start(device);
        assertEquals("[9:0, 9:30, 10:0, 10:10, 10:30]", minutes().toString());
    }

    @Test
    public void startWithoutStationWorksOnTheSavedFiles() throws Exception {
        // The first start leaves version.bin, EEPROM.bin and RECORDS.txt; the second, with no
        // device, must show warning1 and give the same readings from those files.
        start(StationDevice.history()).finish = true;
        Data data = start(null);

        assertTrue(data.warning1.isVisible());
        assertEquals(6, rows().size());
        assertEquals(20.0f, data.temp[0], 0);
        assertEquals(34.4f, data.rain24, 0.001);
    }

    @Test
    public void threadAppendsARecordAddedToTheStationAtTheNextInterval() throws Exception {
        StationDevice device = StationDevice.history();
        start(device);
        events.clear();
        // Only the device file changes; the new row must come from DataTh's own read after the
        // 1-minute interval StationDevice sets.
        device.record(5, 10, 40, 21.5f, 49, -3.0f, 79, 1013.4f, 20.0f, 0x06, 112);
        device.pointer(6).write();

        // Waits up to 100 s, more than one 60 s interval.
        assertEquals("10:40 21.5", events.poll(100, TimeUnit.SECONDS));
        assertEquals("[9:0, 9:30, 10:0, 10:10, 10:30, 10:40]", minutes().toString());
    }

    @Test
    public void stationBlockGivesMinMaxUvPressureWindAndRain() throws Exception {
        StationDevice device = StationDevice.history();
        device.set(0x0E, 0x00);                                     // 12 hr
        device.set(0x2A, 0x35, 0x40, 0x26, 0xC1, 0xA5, 0x88);       // channel 1: -3.5 to 12.6, humidity 105 and 88
        device.set(0x4D, 0x25, 0x51, 0x00, 0x50, 0x00, 0x02, 0x91, 0x00, 0x55, 0x31, 0x20, 0x04);  // UV 4.2 3.1 55 9.1 2 5 0.5 12.5
        device.set(0x6A, 0x00, 0xF3, 0x53, 0x3F);                   // slot 3 flagged, slot 4 1013.2
        device.set(0xAA, 0x73, 0x14);                               // wind daily max 147.3
        device.set(0xAE, 100, 0, 0x00, 0x01, 0x10, 0x00);           // rain counts 100, 256, 16
        Data data = start(device);

        assertEquals("12 hr", data.timeFormat);
        assertEquals(-3.5f, data.tempMin[1], 0);
        assertEquals(12.6f, data.tempMax[1], 0);
        // Humidity 105 is over 100, so the minimum shows 999 while 88 stays.
        assertEquals(999, data.humidMin[1]);
        assertEquals(88, data.humidMax[1]);
        assertEquals(4.2f, data.uvDaily, 0);
        assertEquals(9.1f, data.uvWeekly, 0);              // not 55.0, nor the eighth value
        // The flagged slot reads as 0 instead of a pressure.
        assertEquals(0f, data.pressureHistory[3], 0);
        assertEquals(1013.2f, data.pressureHistory[4], 0.001);
        assertEquals(147.3f, data.windMaxDaily, 0.001);
        // Counts are little-endian byte pairs: 100, 256 and 16. At version 1 each count is 0.6875,
        // so 100 × 0.6875 = 68.75, 256 gives 176 and 16 gives 11.
        assertEquals(68.75f, data.in_rainYesterday, 0);
        assertEquals(176f, data.in_rainWeek, 0);
        assertEquals(11f, data.in_rainMonth, 0);
        data.finish = true;

        device.version = 4;
        // Version code 4 changes the factor: the same 100 counts give 70.6, 0.706 each.
        assertEquals(70.6f, start(device).in_rainYesterday, 0.001);
    }

    @Test
    public void historyRecordsAreAppendedOnceInRingOrder() throws Exception {
        // Slots 203 and 205 are written and 204 stays erased; only the two written slots become
        // rows.
        StationDevice device = new StationDevice(1);
        device.record(203, 9, 10, 19.0f, 50, 5.0f, 70, 1010.0f, 1.0f, 0x00, 10);
        int a = device.record(205, 9, 20, 19.5f, 51, 5.5f, 71, 1010.5f, 1.5f, 0x00, 12);
        device.set(a + 5, 0xC1);                                     // indoor range bit set
        device.set(a + 8, 0x80);                                     // outdoor range bit clear
        Data data = start(device.pointer(206));

        assertEquals("[9:10, 9:20]", minutes().toString());
        // The set indoor bit and the cleared outdoor bit both put 999.0 in columns 6 to 9, yet the
        // raw count 12 still reaches column 25.
        assertEquals("[999.0, 999.0, 999.0, 999.0]", Arrays.asList(rows().get(2)).subList(6, 10).toString());
        assertEquals("12", rows().get(2)[25]);

        // A refresh with no new records adds no row: still the header and two.
        data.updateDataActionPerformed();
        assertEquals(3, rows().size());

        device.record(206, 9, 30, 20.0f, 52, 6.0f, 72, 1011.0f, 2.0f, 0x00, 14);
        device.record(207, 9, 40, 20.5f, 53, 6.5f, 73, 1011.5f, 2.5f, 0x00, 16);
        // Slot 0 follows 207, since 257 + 207 × 38 is the last 38-byte record that fits in 8192
        // bytes; pointer 2 must add these four after the two kept.
        device.record(0, 9, 50, 21.0f, 54, 7.0f, 74, 1012.0f, 3.0f, 0x00, 18);
        device.record(1, 10, 0, 21.5f, 55, 7.5f, 75, 1012.5f, 3.5f, 0x00, 20);
        readAgain(data, device.pointer(2));
        assertEquals("[9:10, 9:20, 9:30, 9:40, 9:50, 10:0]", minutes().toString());
        assertEquals(21.5f, data.temp[0], 0);
    }

    @Test
    public void currentReadingGivesDewPointWindAndRainFromTheCounts() throws Exception {
        StationDevice device = StationDevice.history();
        Data data = start(device);

        // 20.0 at 50 % is expected to give a dew point of 9.3.
        assertEquals(9.3f, data.dewPoint[0], 0);
        assertEquals(999f, data.dewPoint[1], 0);
        assertEquals("SE", data.in_windDir);
        assertEquals(135f, data.windBearing, 0);
        // rainHour is (110 − 80) × 0.6875 = 20.625, against the 9:30 record an hour back; rain24
        // is (110 − 60) × 0.6875 = 34.375.
        assertEquals(20.6f, data.rainHour, 0);
        assertEquals(34.4f, data.rain24, 0);

        device.record(5, 10, 40, 20.0f, 50, -3.5f, 80, 1013.2f, 22.4f, 0xD6, 65530);   // counter reset
        device.record(6, 10, 50, 20.0f, 50, -3.5f, 80, 1013.2f, 22.4f, 0x06, 20);      // and wrapped
        readAgain(data, device.pointer(7));
        // The expected 17.9 matches 26 counts, 65536 − 65530 + 20, times 0.6875 = 17.875.
        assertEquals(17.9f, data.rainHour, 0);
        assertEquals(17.9f, data.rain24, 0);
    }

    @Test
    public void graphSeriesFollowTheWindowInDisplayUnits() throws Exception {
        Data data = start(StationDevice.history());
        assertEquals(5, data.ValueX.size());
        assertEquals(5, data.tempValueY[0].size());
        assertEquals("[0.0, 13.75, 27.5, 30.25, 34.375]", data.rainHourValueY.toString());   // counts 60 to 110
        assertEquals(data.rainHourValueY, data.rain24ValueY);

        data.setTempUnit("F");
        // A one-hour window keeps the 9:30, 10:00, 10:10 and 10:30 points, and the last indoor
        // 20.0 °C becomes 20 × 9 / 5 + 32 = 68 °F.
        data.setGraph(1, "hours");
        data.newdata = true;
        data.updateVectors();
        assertEquals(4, data.ValueX.size());
        assertEquals("     1 Jun 9:30", data.ValueX.get(0));
        assertEquals(68f, (Float)data.tempValueY[0].lastElement(), 0.001);

        // Two points: the newest two in the window, ending at 10:30.
        data.setGraphDataNumber(2);
        assertEquals(2, data.ValueX.size());
        assertEquals(2, data.pressureValueY.size());
        assertEquals("     1 Jun 10:30", data.ValueX.get(1));

        data.finish = true;
        emptyFolder();
        StationDevice device = new StationDevice(1);
        device.set(device.record(0, 22, 0, 19.0f, 50, 5.0f, 70, 1010.0f, 1.0f, 0x00, 10), 0x55, 0x30);  // Friday 30 May
        device.set(device.record(1, 23, 0, 19.0f, 50, 5.0f, 70, 1010.0f, 1.0f, 0x00, 10), 0x65, 0x31);  // Saturday 31 May
        device.record(2, 1, 0, 19.0f, 50, 5.0f, 70, 1010.0f, 1.0f, 0x00, 10);
        data = start(device.pointer(3));
        data.setGraph(1, "hours");                                   // from 00:00 on 1 June
        data.newdata = true;
        data.updateVectors();
        // The window keeps the 23:00 record of the day before, labelled with its own date bytes,
        // and drops the 22:00 one; labels have leading spaces.
        assertEquals("[     31 May 23:00,      1 Jun 1:00]", data.ValueX.toString());
    }

    @Test
    public void unitSettersConvertAndNotify() throws Exception {
        Data data = start(StationDevice.history().set(0x24, 0x00, 0x81, 0x50, 0x82));  // indoor max 25.0
        events.clear();
        data.setTempUnit("F");
        data.setPressureUnit("inHg");
        data.setUvUnit("MED/h");
        data.setWindSpeedUnit("m/s");
        data.setRainUnit("inch");
        data.setTimeFormat("12 hr");
        // Each of the six setters sends exactly one event.
        assertEquals(6, events.size());

        // 25.0 °C max becomes 77 °F, 1013.2 hPa becomes 29.92 inHg, 22.4 mph about 10 m/s, and
        // rain24 34.375 mm / 25.4 about 1.35 inch.
        assertEquals(77f, data.tempMax[0], 0);
        assertEquals(29.92f, data.pressure, 0);
        assertEquals(3f, data.uvCurrent, 0);
        assertEquals(10f, data.windSpeedCurrent, 0);
        assertEquals(1.35f, data.rain24, 0);
        assertTrue(data.sunrise, data.sunrise.endsWith(" AM"));

        data.setLanguage(1);
        data.setWindSpeedUnit("km/h");
        // After setLanguage(1) the direction label changes, and the later wind-unit call must
        // carry it.
        assertEquals("SO 135.0", data.windDir);
    }

    @Test
    public void sunAndMoonForTheLocation() throws Exception {
        Data data = start(StationDevice.history());                 // newest record 1 June 2008
        data.setLongitude(8.68f);
        data.setLatitude(50.11f);
        data.setLongitudeDir("E");
        data.setLatitudeDir("N");
        data.setTimeZone(1f);
        data.setDstinfo("SE");
        // These expected times are in zone 1 with one DST hour added, UTC+2.
        assertNear("05:20", data.sunrise);
        assertNear("21:27", data.sunset);
        assertNear("03:15", data.moonrise);
        assertNear("18:55", data.moonset);

        data.setLongitude(58.38f);                                   // Buenos Aires
        data.setLatitude(34.60f);
        data.setLongitudeDir("W");
        data.setLatitudeDir("S");
        data.setTimeZone(-3f);
        data.setDstinfo("NO");
        assertNear("07:52", data.sunrise);
        assertNear("17:51", data.sunset);
        data.setTimeFormat("12 hr");
        assertEquals("5:51 PM", data.sunset);
        data.setTimeZone(1.5f);                                      // the same sunrise, 4.5 hours on
        data.setDstinfo("NO");
        // 07:52 plus the 4.5-hour shift is 12:22, shown as 12:22 PM in 12 hr.
        assertEquals("12:22 PM", data.sunrise);

        data.setLongitude(23.68f);                                   // Hammerfest
        data.setLatitude(70.66f);
        data.setLongitudeDir("E");
        data.setLatitudeDir("N");
        data.setCity("Hammerfest");
        // At 70.66° N the sun stays up all day, so both times start "always up".
        assertEquals('a', data.sunrise.charAt(0));
        assertEquals('a', data.sunset.charAt(0));
    }

    @Test
    public void dstRulesSwitchOnTheirSundays() throws Exception {
        Data data = start(StationDevice.history());
        data.month = 3;
        data.day = 29;                                               // Saturday 29 March 2008
        // dayOfWeek runs from Monday = 1 to Sunday = 7, as 6 and 7 here.
        data.dayOfWeek = 6;
        data.setDstinfo("SE");
        // SE stays off until the last Sunday of March and is on from that Sunday.
        assertFalse(data.dst);
        data.day = 30;                                               // the last Sunday of March
        data.dayOfWeek = 7;
        data.setDstinfo("SE");
        assertTrue(data.dst);

        data.day = 8;                                                // Saturday 8 March
        data.dayOfWeek = 6;
        // SC goes the other way: on through the Saturday, off from the second Sunday.
        data.setDstinfo("SC");
        assertTrue(data.dst);
        data.day = 9;                                                // the second Sunday
        data.dayOfWeek = 7;
        data.setDstinfo("SC");
        assertFalse(data.dst);
    }

    @Test
    public void alarmsAreStoredInStationUnitsAndCapped() throws Exception {
        Data data = start(StationDevice.history());
        data.setTempUnit("F");
        data.setTempAlarm(95f, 14f);
        // Stored in °C: (95 − 32) × 5 / 9 = 35, and (14 − 32) × 5 / 9 = −10.
        assertEquals(35f, data.in_tempAlarmHigh, 0.001);
        assertEquals(-10f, data.in_tempAlarmLow, 0.001);

        data.setRainUnit("inch");
        data.setRainAlarm(250f);
        // 250 inch is capped: 1999 stored, 199 shown.
        assertEquals(1999f, data.in_rainAlarm, 0);
        assertEquals(199f, data.rainAlarm, 0);

        data.setWindSpeedUnit("m/s");
        data.setWindAlarm(10f, 100f);
        // 10 m/s is stored as about 22.37 mph; 100 m/s is capped at 199.
        assertEquals(22.37f, data.in_windAlarm, 0.01);
        assertEquals(199f, data.in_gustAlarm, 0);
    }

    @Test
    public void clearRainSetsTheBaseOfTheNextStartAndClearRecordEmptiesTheFiles() throws Exception {
        StationDevice device = StationDevice.history();
        Data data = start(device);
        assertEquals(75.6f, data.rainTotal, 0);                     // 110 counts
        data.clearRain(100);
        // The base 100 is written as 4 little-endian bytes; the next start shows (110 − 100) ×
        // 0.6875 = 6.875, seen as 6.9.
        assertArrayEquals(new byte[] {100, 0, 0, 0}, Files.readAllBytes(Paths.get("rainbase.dat")));
        data.finish = true;

        data = start(device);
        assertEquals(6.9f, data.rainTotal, 0);                      // 10 counts
        data.clearRecord();
        assertEquals(0, new File("RECORDS.txt").length());
        byte[] erased = new byte[8192];
        Arrays.fill(erased, (byte)0xFF);
        assertArrayEquals(erased, Files.readAllBytes(Paths.get("EEPROM.bin")));
        assertFalse(new File("version.bin").exists());
    }
}
