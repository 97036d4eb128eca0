/*
 * Keeps a weather station's readings. It asks USBwrap whether a station is connected and reads it
 * if so, decodes the EEPROM.bin image and version.bin, appends each new 38-byte record as a
 * tab-separated line of RECORDS.txt, and hands the newest line, rain totals and graph series to
 * listeners. Many values come in pairs: an in_ field with the decoded value in base units (°C,
 * hPa, mph, mm, UVI) and a plain field with the shown, converted copy. The constructor loads
 * version, pointer and summary data, then starts DataTh with this object;
 * updateDataActionPerformed runs the append, parse, convert and notify cycle.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

class Data {
    //Date/Time
    GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Earliest start for a graph window. Calendar months count from 0, so the constructor's
     * set(2005,1,1,...) means 1 February 2005 at midnight, and inputVectors moves any earlier
     * window start to 01:10 on that day.
     */
    GregorianCalendar startDate = new GregorianCalendar();
    /**
     * Dialogs shown by the constructor and checkVersion: warning1 when no station is connected or
     * version.bin is missing, warning2 while the station is read. updateDataActionPerformed and
     * clearmem dispose them.
     */
    Warning1 warning1 = new Warning1();
    Warning2 warning2 = new Warning2();
    /**
     * printRecord sets newdata when it appends a record. inputVectors rebuilds the graph series
     * only while newdata is true and clears it on entry, and newdatarun keeps a second call out
     * while a rebuild runs.
     */
    boolean newdata = true;
    boolean newdatarun = false;

    /**
     * createTimeString and updateSunData test for the exact text "12 hr"; any other value,
     * including this "24 hr" default, gives 24-hour times. inputDataFromBin overwrites it from a
     * bit of EEPROM byte 0x0E.
     */
    String timeFormat = "24 hr";         //24hr, 12hr
    String time = "--";
    String date = "--";
    
    boolean p1, p2, p3, p4, p5, p6, p7 = false;

    int da7[] = new int[1];

    int da6[] = new int[1];

    /**
     * Each in_ field holds the value as decoded from the station or passed to a setter, in base
     * units. The matching plain field is the display copy, filled by updateTime, updateData and
     * the update*Data methods, which convert it to the chosen unit and round it.
     */
    int in_language = 0;
    int language = 0;
    
    int in_second = 0;
    int second = 0;
    
    int in_minute = 0;
    int minute = 0;
    
    int in_hour = 0;
    int hour = 0;
    
    /**
     * Weekday as stored in the record's weekday column. The DST rules in updateSunData compare it
     * with the day of month and give the value 7 cases of its own.
     */
    int in_dayOfWeek = 1;
    int dayOfWeek = 1;
    
    int in_day = 1;
    int day = 1;
    
    int in_month = 1;
    int month = 1;
    
    /**
     * updateRecord replaces year through setYear before records are printed, and lastyear is the
     * year it passes to checkyear.
     */
    int in_year = 2007;
    int year = 2007;
    int lastyear = 2007;
    
    /**
     * Read by the constructor from the low nibble of EEPROM byte 0xFE. updateRecord treats the
     * value 11 as a day change for every record.
     */
    int interval = 5;
  
    int wcount = 0;
    
    boolean finish = false;
    boolean nodata =false;

    /**
     * dst is recomputed by updateSunData from in_dstinfo and the display date; when true it adds
     * one hour to timeZone for the sun and moon times.
     */
    boolean in_dst = false;
    boolean dst = false;
    
    /**
     * Rule code for updateSunData. "NO" gives no DST, "ON" gives DST all year, the other listed
     * codes choose a month and day window, and an unlisted code gives no DST.
     */
    String in_dstinfo = "SE";
    String dstinfo = "SE";

    /**
     * Coordinates travel with separate direction strings, and all four go to MoonRiseCalculator as
     * they are.
     */
    float in_longitude = (float)0.0;
    float longitude = (float)0.0;

    float in_latitude = (float)0.0;
    float latitude = (float)0.0;

    String in_longitudeDir = "E";        // E or W
    String longitudeDir = "E";

    String in_latitudeDir = "N";        // N or S
    String latitudeDir = "N";

    String location = "Frankfurt, Germany";
    
    /**
     * inputDataFromBin writes the display altitude directly from two EEPROM bytes, while
     * setAltitude sets both copies.
     */
    float in_altitude = (float)0.0;
    float altitude = (float)0.0;
    
    /**
     * Time zone offset in hours. updateSunData adds one when dst is true and passes the sum to the
     * sun and moon calculations.
     */
    float in_timeZone = (float)1.0;
    float timeZone = (float)1.0;

    /**
     * Weather status 0–15, the low nibble of record byte 27, written as a number by printRecord.
     * MapData also accepts names such as "Sunny" when the column holds text.
     */
    int in_weatherStatus = 4;
    int weatherStatus = 4;

    int in_singleAlarmHour = 0;
    int singleAlarmHour = 0;

    int in_singleAlarmMinute = 0;
    int singleAlarmMinute = 0;

    int in_weekdayAlarmHour = 0;
    int weekdayAlarmHour = 0;

    int in_weekdayAlarmMinute = 0;
    int weekdayAlarmMinute = 0;

    int in_preAlarm = 0;
    int preAlarm = 0;
    
    int singleAlarmStatus = 1;
    int weekdayAlarmStatus = 1;

    int tempAlarmStatus = 1;
    int windAlarmStatus = 1;
    int gustAlarmStatus = 1;
    int rainAlarmStatus = 1;
    
    boolean TAlarm = false;
    boolean WAlarm = false;
    boolean GAlarm = false;
    boolean RAlarm = false;

    /**
     * Indexed by month − 1, so record month 1 maps to "Jan".
     */
    String[] displayMonth = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    //Temperature
    String in_tempUnit = "C";           //C or F
    String tempUnit = "C";

    /**
     * Six sensors per array: index 0 is the indoor sensor and 1–5 are channels 1–5, in RECORDS.txt
     * column order. 999 (outrange) marks a missing or unreadable reading.
     */
    float in_temp[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};
    float temp[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};

    /**
     * Trend values are random 0–3 from rand(3) in inputAllDataFromRow; updateTempData copies them
     * without conversion.
     */
    int in_tempTrend[] = new int[6];
    int tempTrend[] = new int[6];

    float in_tempMax[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};
    float tempMax[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};

    float in_tempMin[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};
    float tempMin[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};

    /**
     * Dew points come from inputAllDataFromRow's Magnus calculation and are 999 where temperature
     * or humidity is outside its range.
     */
    float in_dewPoint[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};
    float dewPoint[] =  {(float)999,(float)999,(float)999,(float)999,(float)999,(float)999};
    
    /**
     * The in_ limits are kept in °C (setTempAlarm converts Fahrenheit input), and the display
     * limits are whole numbers in the current unit.
     */
    float in_tempAlarmHigh = 70;
    float tempAlarmHigh = 70;
    
    float in_tempAlarmLow = -50;
    float tempAlarmLow = -50;
    
    //humidity
    int in_humid[] =  {999,999,999,999,999,999};
    /**
     * Display humidity starts at 0 while in_humid starts at 999, so the two differ until
     * updateHumidityData copies them.
     */
    int humid[] = new int[6];

    int in_humidTrend[] = new int[6];
    int humidTrend[] = new int[6];

    /**
     * inputDataFromBin writes humidity extremes into humidMin and humidMax, the display arrays,
     * with 999 for values outside 1–99.
     */
    int in_humidMax[] =  {999,999,999,999,999,999};
    int humidMax[] = new int[6];

    int in_humidMin[] =  {999,999,999,999,999,999};
    int humidMin[] = new int[6];

    //pressure
    String in_pressureUnit = "hPa";             //hPa, inHg, mmHg
    String pressureUnit = "hPa";

    /**
     * Pressure in hPa; record column 19 and the EEPROM history are both read as hPa before
     * conversion.
     */
    float in_pressure = (float)0.0;
    float pressure = (float)0.0;

    int in_pressureTrend;
    int pressureTrend;

    /**
     * 24 history values from the EEPROM summary area, 0 where the stored high nibble is 15.
     */
    float in_pressureHistory[] =  {(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0};
    float pressureHistory[] = new float[24];

    //uv index
    String in_uvUnit = "UVI";      //UVI or MED/h
    String uvUnit = "UVI";

    float in_uvCurrent = (float)0.0;
    float uvCurrent = (float)0.0;

    /**
     * Eight daily UV maxima decoded from EEPROM bytes 81–88. Entry 0 becomes uvDaily, and the
     * largest of entries 0–6 below 50 becomes uvWeekly.
     */
    float in_uvMax[] = {(float)999, (float)999, (float)999, (float)999, (float)999, (float)999, (float)999, (float)999};
    float uvMax[] = {(float)999, (float)999, (float)999, (float)999, (float)999, (float)999, (float)999, (float)999};

    float in_uvDaily = (float)999;
    float uvDaily = (float)999;

    float in_uvWeekly = (float)999;
    float uvWeekly = (float)999;

    /**
     * Filled by updateSunData with MoonRiseCalculator text, reformatted in 12-hour mode; null
     * until the first call.
     */
    String sunrise, sunset, moonrise, moonset;
    
    /**
     * inputAllDataFromRow sets in_moonPhase to a random 0–12 from rand(12), and updateSunData
     * copies it.
     */
    int in_moonPhase = 3;
    int moonPhase = 3;

    //wind
    String in_windDir = "-";
    /**
     * Display direction text: inputAllDataFromRow sets the compass point, e.g. "SW", and
     * updateWindData replaces it with a sector and degrees, e.g. "SW 225.0".
     */
    String windDir = "-";

    /**
     * Bearing in degrees, a multiple of 22.5 taken from the low nibble of record column 24.
     */
    float in_windBearing = (float)0.0;
    float windBearing = (float)0.0;

    float in_windChill = (float)0.0;
    float windChill = (float)0.0;

    /**
     * The in_ wind values are mph. updateWindData and the graph series multiply by 1.6093 for
     * km/h, 0.86898 for knots and 0.44704 for m/s.
     */
    String in_windSpeedUnit = "mph";         //mph, m/s, knots, km/h
    String windSpeedUnit = "mph";

    float in_windSpeedCurrent = (float)0.0;
    float windSpeedCurrent = (float)0.0;

    float in_windGustCurrent = (float)0.0;
    float windGustCurrent = (float)0.0;

    float in_windMaxDaily = (float)0.0;
    float windMaxDaily = (float)0.0;

    float in_windMaxGust = (float)0.0;
    float windMaxGust = (float)0.0;
    
    /**
     * The in_ alarm values are mph, capped at 199 by setWindAlarm when converted from another
     * unit. The display values are recomputed from them by updateWindData.
     */
    float in_windAlarm = (float)0.0;
    float windAlarm;
    
    float in_gustAlarm = (float)0.0;
    float gustAlarm;

    //rain
    String in_rainUnit = "mm";         //inch, mm
    /**
     * The in_ rain values are millimetres; the inch unit divides by 25.4.
     */
    String rainUnit = "mm";

    float in_rainHour = (float)0.0;
    float rainHour = (float)0.0;

    float in_rain24 = (float)0.0;
    float rain24 = (float)0.0;

    float in_rainYesterday = (float)0.0;
    float rainYesterday = (float)0.0;

    float in_rainWeek = (float)0.0;
    float rainWeek = (float)0.0;

    float in_rainMonth = (float)0.0;
    float rainMonth = (float)0.0;

    /**
     * in_rainAlarm is in millimetres and capped at 1999; the display value is capped at 199 in the
     * current unit.
     */
    float in_rainAlarm = (float)0.0;
    float rainAlarm = (float)0.0;

    /**
     * Rain since the stored base count, turned into millimetres by inputAllDataFromRow.
     */
    float in_rainTotal = (float)0.0;
    float rainTotal = (float)0.0;

    /**
     * HourSet and hr24Set, when true, stop inputAllDataFromRow from moving the hour and 24-hour
     * baselines. preYesSet, preWeekSet and preMonthSet ask printRecord to recompute the previous
     * period's count on the next record, and visit1st makes the first printed record seed all
     * three offsets.
     */
    boolean HourSet = true, hr24Set = true, preYesSet = true, preWeekSet = true, preMonthSet = true, visit1st = true;
    
    /**
     * rainCount is the station's 16-bit rain counter from the latest record. rainCountHigh counts
     * how often the total has been carried past 65536, and rainCountBase with rainCountBaseHigh is
     * the count that rainTotal is measured from, kept in rainbase.dat.
     */
    int rainCount, rainCountHigh, rainCountHour, rainCount24, rainCountYes, rainCountWeek, rainCountMonth;
    int rainCountBase,rainCountBaseHigh;
    /**
     * Counter values at the start of yesterday, the week and the month; printRecord subtracts them
     * from rainCount.
     */
    int YesOffset, WeekOffset, MonthOffset;

    /**
     * Last hour, weekday and date used by updateRecord's change checks. A smaller value in a new
     * record marks a new day, week or month.
     */
    int oldMinute = 0, oldHour = 0, oldDayOfWeek = 1, oldDay = 1, oldMonth = 1;

    //location
    String city = "Frankfurt, Germany";
    
    /**
     * Raw Vector of DataUpdateListener objects, guarded by this object's lock in add, remove and
     * fireEvent.
     */
    private Vector listeners = new Vector();

    /**
     * Graph length in points; setGraphDataNumber trims the series to graphDataNumber by dropping
     * the oldest entries.
     */
    int MAX_DATA_NUMBER =480;
    int graphDataNumber = MAX_DATA_NUMBER;
    /**
     * Window length: inputVectors subtracts historyAmount units of historyUnit from the newest
     * record's time, and setGraph sets both.
     */
    int historyAmount = 1;
    /**
     * The default graph window is one day.
     */
    int historyUnit = Calendar.DAY_OF_MONTH;
    
    /**
     * When true, updateDataActionPerformed reloads the in_ fields from the last row; printRecord
     * and inputVectors set it again.
     */
    boolean newestData = true;

    /**
     * lastRowNumberInRecord is the number of data rows in RECORDS.txt, the heading being row 0.
     * oldRecordAddress is the EEPROM.bin offset of the first record not yet appended.
     */
    long  lastRowNumberInRecord, oldRecordAddress;
    
    // vector for temperature and humidity
    Vector[] tempValueX = new Vector[6];
    Vector[] tempValueY = new Vector[6];

    Vector[] humidValueX = new Vector[6];
    Vector[] humidValueY = new Vector[6];

    /**
     * ValueX holds labels for the window series and ValueXday for the 24-hour series; each label
     * vector lines up index by index with its Y series.
     */
    Vector ValueX, ValueXday, ValueXweek, ValueXmonth, ValueXyester;

    //wind Bearing
    Vector windBearingValueY;
    
    //wind Speed
    Vector windSpeedValueX, windSpeedValueY;

    //wind Gust
    Vector windGustValueX, windGustValueY;
    
    //wind Chill
    Vector windChillValueX, windChillValueY;

    //pressure
    Vector pressureValueX, pressureValueY;

    //uv current
    Vector uvCurrentValueX, uvCurrentValueY;

    //uv daily
    Vector uvDailyValueX, uvDailyValueY;

    //uv weekly
    Vector uvWeeklyValueX, uvWeeklyValueY;

    //rain hour
    Vector rainHourValueX, rainHourValueY;

    //rain 24
    Vector rain24ValueX, rain24ValueY;

    /**
     * Tab-separated text: a heading line, then one line per record with 33 fields, each followed
     * by a tab, read back by inputRecord.
     */
    String OUTPUT_RECORDS_FILE = "./RECORDS.txt";

    /**
     * Sentinel written in place of unreadable values; MapData also maps failed columns to 999.
     */
    float outrange = (float)999;
    
    String connection;
    /**
     * Station version from version.bin, 1–4 after checkVersion. Versions 1 and 2 use a one-byte
     * record pointer, and versions 1–3 skip the 1.026 factor in rain conversion.
     */
    public static int VERSION_ = 0;        //version of weatherstation
    /**
     * Memory code from version.bin: 0 gives 8192 bytes, 1 gives 32768, 2 gives 131072 and 3 gives
     * 65536, with LIMIT_ set alongside.
     */
    public static int memoryDec = 0;       //version of memory
    public static long MEMsize = 0;        //size of memory
    public static long LIMIT_ = 0;

    /**
     * 8192 for versions 1 and 2, 131072 for versions 3 and 4; set by checkVersion.
     */
    public static long INSTADDR_ = 0;      //instant address
    public static final int MEM_V1_ = 32708; //max limit for v1 data
    public static final int MEM_V2_ = 131014;
    public static boolean delete = false;
    /**
     * EEPROM bytes 0xFF and 0xFD as 8-character binary strings; together they give the record
     * index that updateRecord appends up to.
     */
    String pointerByte, pointerHighByte;
    USBwrap usbwrap = null;
    public static float[] recordsmem = new float[34];
    public static ArrayList dataarray = new ArrayList();

    /**
     * Startup order: version, USB connection and read, record pointer, summary bytes and interval,
     * the RECORDS.txt heading, the rain base, the series vectors, and then DataTh, which gets this
     * object and the same USBwrap. Failures in the file steps are printed and startup goes on.
     */
    public Data() {
   	
       // Months count from 0, so this is 1 February 2005, 00:00:00.000.
       startDate.set(2005,1,1, 0,0,0);
       startDate.set(Calendar.MILLISECOND, 0);

       int ver;
       long mem;
       // The version and memory size read before the USB step are kept in ver and mem for
       // comparison after it.
       checkVersion();
       ver = VERSION_;
       mem = MEMsize;

       if( usbwrap == null) usbwrap = new USBwrap();
       String connection = usbwrap.USBConnection();
       System.out.println("====="+"2"+"====="+connection);
        // USBConnection's answer is compared with "NOT CONNECTED" and "CONNECTED"; any other text
        // shows neither dialog.
        if (connection.equals("NOT CONNECTED")) {
          	System.out.println("Not Connected");
          	warning1.setVisible(true);                   //warning1
          	
            }else if (connection.equals("CONNECTED")) {
           	warning2.setVisible(true);                   //search via usb

        	usbwrap.findVersion();
            	
            }
        checkVersion();
        // If version.bin now gives another version or memory size, clearmem wipes RECORDS.txt and
        // EEPROM.bin, so records kept under the old values are discarded.
        if(ver != VERSION_ || mem != MEMsize) {
        	System.out.println("Clear Memory beause of different version.");
        	clearmem();	
        }    
        
    	//===== find instant address  ======================================================================
        System.out.println("=====1=====");
                
                // getByteFromBin catches its own errors and returns "11111111" for a missing file
                // or byte, so the pointer strings are set even when this try reports nothing.
                try{
		         pointerByte= getByteFromBin(0x00FF, "./EEPROM.bin");
		         pointerHighByte= getByteFromBin(0x00FD, "./EEPROM.bin");
		      } catch (Exception e) {
		          System.out.println("Error: Read 253,255"+e);
		      }
	         
	         connection = usbwrap.USBConnection();
	         
		     long nextEmptyRecordAddress = 0;
		     // Versions 1 and 2 use only byte 0xFF as the record index, up to 255; later versions
		     // add the low nibble of byte 0xFD times 256, up to 4095. Example: "00010010" gives 2
		     // + 1×16 = 18.
		     if (VERSION_ == 1 || VERSION_ == 2) nextEmptyRecordAddress = (Integer.parseInt(pointerByte.substring(4),2) + Integer.parseInt(pointerByte.substring(0,4),2)*16);
		     else nextEmptyRecordAddress = (Integer.parseInt(pointerByte.substring(4),2) + Integer.parseInt(pointerByte.substring(0,4),2)*16 + Integer.parseInt(pointerHighByte.substring(4),2)*256);
		     // Records are 38 bytes long starting at offset 257, so index 18 lies at 18×38 + 257 =
		     // 941.
		     nextEmptyRecordAddress = nextEmptyRecordAddress*38 + 257;
		     if (VERSION_ == 1 || VERSION_ == 2) {
		     	// Index 255 gives 255×38 + 257 = 9947, which wraps to the first record at 257; for
		     	// the other versions any offset above 131072 wraps the same way.
		     	if(nextEmptyRecordAddress == 9947) nextEmptyRecordAddress = 257;
		     } else {
		     	if(nextEmptyRecordAddress > 131072) nextEmptyRecordAddress = 257;
		     }
		     // Records before this offset count as already in RECORDS.txt; updateRecord appends
		     // from here up to the pointer it reads.
		     oldRecordAddress = nextEmptyRecordAddress;

	         if (connection.equals("NOT CONNECTED")) {
	             System.out.println("=====3=====");
	             System.out.println("Not Connected");
	             	               	          
	          } else if (connection.equals("CONNECTED")) {
	        	// ReadAll gets the version, memory size and LIMIT_ set by checkVersion; its result
	        	// is only printed.
	        	System.out.println("=====4====="+VERSION_+" "+MEMsize+" "+LIMIT_);
	            warning2.setVisible(true);                    // read all data
            
	            System.out.println("=====5====="+usbwrap.ReadAll(VERSION_, MEMsize, LIMIT_));
	            
	          }
               
        try {

        		// Bytes 0x98–0x9C are printed for diagnosis only and feed no field.
        		System.out.println("b1 "+getByteFromBin(0x0098, "./EEPROM.bin"));
                System.out.println("b2 "+getByteFromBin(0x0099, "./EEPROM.bin"));
                System.out.println("b3 "+getByteFromBin(0x009A, "./EEPROM.bin"));
                System.out.println("b4 "+getByteFromBin(0x009B, "./EEPROM.bin"));
		  		System.out.println("b5 "+getByteFromBin(0x009C, "./EEPROM.bin"));
                        
                                                                //checking interval 
                interval = Integer.parseInt((getByteFromBin(0xFE, "./EEPROM.bin")).substring(4),2);
				// The interval is the low nibble of byte 0xFE, so it lies in 0–15; "00001010"
				// gives 10.
				if (interval >=15) { // if interval == 15... something wrong maybe uninitialized memory
                 interval = 5;        // 5 minutes assumed
                }     
   		        // Summary data is decoded before any row is read, so the extremes, UV, pressure
   		        // history and rain period counts are set even when RECORDS.txt is empty.
   		        inputDataFromBin();         //input Records from EEPROM            
                               
		        File outputFile = new File(OUTPUT_RECORDS_FILE);

		        // Opening in append mode creates the file if needed; a zero length then means a
		        // new or cleared file, which gets the heading line that inputRecord counts as row
		        // 0.
		        FileWriter out = new FileWriter(outputFile, true);
		       
		        if(outputFile.length() == 0) printHeadingInRecord(out);
		        out.close();
		                  
		} catch (Exception e) {
		          System.out.println("Error: Data"+e);
		}

		try {                       
		           
                // Reads the four bytes written by clearRain, in the same order: the base count's
                // low and high byte, then rainCountBaseHigh and rainCountHigh. A missing file
                // leaves them all 0.
                File rainF = new File("./rainbase.dat");
				FileInputStream RainFile = new FileInputStream(rainF);
                rainCountBase = RainFile.read();
		        rainCountBase = rainCountBase + RainFile.read()*256;
                rainCountBaseHigh = RainFile.read();
                rainCountHigh = RainFile.read();
		        System.out.println(rainCountBase+"  "+rainCountBaseHigh+"  "+rainCountHigh);

		        RainFile.close();    
                        
		} catch (Exception e) {                	
		 System.out.println("Error: read rain base"+e);                    	
		}
             
        // The series are created here, before DataTh starts; inputVectors and setGraphDataNumber
        // use them without null checks.
        initializeVectors();

        DataTh datath = new DataTh(this, usbwrap);
        new Thread(datath).start();
    }

    /**
     * Order: append new EEPROM records, recount rows, load the newest row into the in_ fields,
     * publish settings, rebuild graph series, copy everything to the display fields, then notify
     * the listeners. updateDataFinal and the notice run even when a step throws.
     */
    public void updateDataActionPerformed() {

    System.out.println("updating................1");
    	try {
    		// The row count is read before updateRecord because updateRecord takes the last row as
    		// the start point for its year and day-change state.
    		lastRowNumberInRecord=getLastRowNumberInRecord();

			System.out.println("updating................2 updateRecord()");
    		updateRecord();
			// Recounted so that the newest row read next includes the records just appended.
			lastRowNumberInRecord=getLastRowNumberInRecord();
			// The in_ fields reload only when newestData is set, which printRecord and
			// inputVectors do; otherwise the previous values stay.
			if(newestData) {
				inputAllDataFromRow(lastRowNumberInRecord);
				newestData = false;
			}else{
				System.out.println(year+"     222222222");
			}
			
			System.out.println("updating................4 updateData()");
			updateData();
			System.out.println("updating................5 inputVectors()");
			// inputVectors uses lastRowNumberInRecord from above as the window's end row.
			inputVectors();
			System.out.println("updating................6 inputVectors() finished");
		}catch (Exception exception) {
			System.out.println("Error: updateDataActionPerformed" + exception);
		}	
		
        // Runs outside the try, so the display fields and listeners are refreshed even when
        // reading or parsing fails, using whatever in_ values are present.
        updateDataFinal();
        fireEvent(new DataUpdateEvent(this));
                            
        // The read dialog opened by the constructor or checkVersion closes once an update has run.
        if(warning2!=null) {
   	         warning2.dispose();
   	    }
    }

    /**
     * Creates every Y series and the ValueX, ValueXday and ValueXweek label vectors; ValueXmonth,
     * ValueXyester and the per-type X vectors stay null.
     */
    private void initializeVectors() {
    	ValueX = new Vector();
    	ValueXday = new Vector();
    	ValueXweek= new Vector();
    	for(int i=0; i<=5; i++){ 
          tempValueY[i] = new Vector();
          humidValueY[i] = new Vector();
        }
        windBearingValueY = new Vector();
        windSpeedValueY = new Vector();
        windGustValueY = new Vector();
        windChillValueY = new Vector();
        pressureValueY = new Vector();
        uvCurrentValueY = new Vector();
        uvDailyValueY = new Vector(); 
        uvWeeklyValueY = new Vector();
        rainHourValueY = new Vector();
        rain24ValueY = new Vector();
    }

    /**
     * Rebuilds two sets of graph series from RECORDS.txt: the main series cover the history window
     * ending at the newest row, and the 24-hour series cover the day before it. Values are
     * converted into the current display units as they are added, so a later unit change shows in
     * the graphs only after another rebuild.
     */
    private void inputVectors() throws IOException {

        System.out.println("inputVectors routine");
        GregorianCalendar recordDate = new GregorianCalendar();
		GregorianCalendar dayBeforeDate, currentDate;
		
		System.out.println("newdata="+newdata);
        // The body runs at most once per call: newdata is cleared on entry and nothing inside sets
        // it, and newdatarun blocks a second caller until the end.
        while(newdata&&!newdatarun) {
        	newdatarun = true;
        	newdata = false;
        long lastRow = lastRowNumberInRecord;
        // The newest row's time becomes the end bound for both loops.
        float record[] = inputRecord(lastRow);

        // Column 2 is a 1-based month, so 1 is subtracted for Calendar; seconds are 0.
        recordDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);
        recordDate.set(Calendar.MILLISECOND, 0);
        System.out.println("recordDate  "+(recordDate.getTime()));
              
        // Start of the 24-hour loop: exactly 24 hours before the newest row.
        dayBeforeDate = (GregorianCalendar)recordDate.clone();
        dayBeforeDate.add(Calendar.HOUR_OF_DAY,-24);
        System.out.println("dayBeforeDate  "+dayBeforeDate.getTime());
        
        
        currentDate = (GregorianCalendar)recordDate.clone();
		currentDate.set(Calendar.HOUR_OF_DAY, 0); 
		currentDate.set(Calendar.MINUTE, 0);
		// The end bound is the newest row's time plus 5 seconds; the loops below continue while a
		// row's time is not after it.
		recordDate.add(Calendar.SECOND, 5);
		
        currentDate = (GregorianCalendar)recordDate.clone();
		// Window start: a newest row at 10:00 on 5 March with a one-day window gives 4 March
		// 10:00:06, and the row search then returns the last row not later than that.
		currentDate.add(historyUnit, -historyAmount);
		currentDate.set(Calendar.SECOND, 6); 
        Date datemoving = currentDate.getTime();

		System.out.println("currentDate0  "+currentDate.getTime()+"   "+datemoving);

		// A start before startDate moves to 1 February 2005, 01:10.
		if (currentDate.before(startDate)) {
			currentDate.set(2005,1,1, 1,10, 0);
			currentDate.set(Calendar.MILLISECOND, 0);
		}
		// getRowNumberInRecord walks back from the last row, reading each row again from the top
		// of the file.
		long row = getRowNumberInRecord(currentDate);
		System.out.println("Row : "+row);
        lastRow=lastRowNumberInRecord;
       
        System.out.println("currentDate0.001  "+currentDate.getTime()+"   "+datemoving);
		record = inputRecord(row);
        
         System.out.println("currentDate0.0001  "+currentDate.getTime()+"   "+datemoving);
		//set date to first date of record to be displayed, set as currentDate
		currentDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);
		currentDate.set(Calendar.MILLISECOND, 0);
		
		datemoving = currentDate.getTime();
		System.out.println("currentDate0.1  "+currentDate.getTime()+"   "+datemoving);
		
		// Window rain is counted from the start row's counter unless a marked row comes first.
		float rainHourOffset = record[25];
		boolean rainHourOffset_set = false;
		float rain24Offset = 0.0f;
		boolean rain24Offset_set = false;
		
		// All series are emptied first and refilled together, so the main series stay
		// index-aligned with ValueX.
		ValueX.clear();
		ValueXday.clear(); 
		ValueXweek.clear();
		for(int i=0; i<=5; i++) {
		 tempValueY[i].clear();
		 humidValueY[i].clear();
		}
		windBearingValueY.clear();
		windSpeedValueY.clear();
		windGustValueY.clear();
		windChillValueY.clear();
		pressureValueY.clear();
		uvCurrentValueY.clear();
		uvDailyValueY.clear();
        uvWeeklyValueY.clear();
		rainHourValueY.clear();
		rain24ValueY.clear();
				
        // Equivalent to currentDate ≤ recordDate: either before, or neither before nor after.
        while (currentDate.before(recordDate)||!(currentDate.after(recordDate))&&!(currentDate.before(recordDate))) {
        	String label;
			// 12-hour labels read like "5 Mar 2:05 PM"; the others get five leading spaces, as in
			// "     5 Mar 14:05".
			if (timeFormat == "12 hr") {
        	  label = (int)record[3]+" "+displayMonth[(int)record[2]-1]+" "+createTimeString((int)record[4], (int)record[5], timeFormat);
			}else{
			  label = "     "+((int)record[3]+" "+displayMonth[(int)record[2]-1]+" "+createTimeString((int)record[4], (int)record[5], timeFormat));
			}            
        	ValueX.addElement(label);
        	// Sensor i has its temperature in column 6 + 2i and its humidity in column 7 + 2i, so
        	// sensor 2 uses columns 10 and 11.
        	for(int i=0; i<=5; i++){
        		if (tempUnit.equals("F")) {
        		  tempValueY[i].addElement(convertToFarenheit(record[6+2*i]));				 
        		}else {
        		  tempValueY[i].addElement(record[6+2*i]);
				}				
				humidValueY[i].addElement(record[7+2*i]);
          	}
  
          	// Column 24 is the wind byte. Values of 160 and above keep only their low nibble, e.g.
          	// 0xD3 (211) gives 3, while lower values go into the series unchanged.
          	int i = (int)record[24];
			if(i >= 160) i %= 16;

			windBearingValueY.addElement((float)i);			
			
			// Stored speeds are mph; 10 mph becomes 16.093 km/h, 8.6898 knots or 4.4704 m/s, left
			// unrounded here.
			if (windSpeedUnit.equals("km/h")) {
              windSpeedValueY.addElement((float)(record[23]*1.6093));
			   windGustValueY.addElement((float)(record[22]*1.6093));
			} else if (windSpeedUnit.equals("knots")) {
              windSpeedValueY.addElement((float)(record[23]*0.86898));
			   windGustValueY.addElement((float)(record[22]*0.86898));
			} else if (windSpeedUnit.equals("m/s")) {
              windSpeedValueY.addElement((float)(record[23]*0.44704));
			   windGustValueY.addElement((float)(record[22]*0.44704));
			} else {
              windSpeedValueY.addElement(record[23]);
			   windGustValueY.addElement(record[22]);
			}
					
			if (tempUnit.equals("F")) {
			  windChillValueY.addElement(convertToFarenheit(record[21]));					  
			}else {
			  windChillValueY.addElement(record[21]);
			}
			
			// Pressure is converted from hPa: 1013.2 hPa gives 759.96 mmHg or 29.92 inHg.
			if (pressureUnit.equals("mmHg")) {
			  pressureValueY.addElement((float)(record[19]*0.750062));
			} else if (pressureUnit.equals("inHg")) {
			  pressureValueY.addElement((float)(record[19]*0.02953));
			} else {
			  pressureValueY.addElement(record[19]);
			}
				
			// MED/h is UVI times 0.42857, so UVI 7 shows as about 3.0.
			if (uvUnit.equals("MED/h")) {
              uvCurrentValueY.addElement((float)(record[18]*0.42857));
			} else {
              uvCurrentValueY.addElement(record[18]);
			}
			
			// The first row whose wind byte has high nibble 0xD moves both offsets to that row's
			// counter, so rain is measured from there.
			if (((int)record[24]&0xF0) == 0xD0 && !rainHourOffset_set) {
				rainHourOffset = record[25];
				rain24Offset = record[25];
				rainHourOffset_set = true;
			}
			// Handles the 16-bit counter passing 65535: a count under 200 with an offset above
			// 65335 (65535 − 200) makes the offset negative. Offset 65500 and count 100 give −36
			// and a difference of 136.
			if (record[25] < 200 && rainHourOffset > 65335) rainHourOffset -= 65536;	
			// A difference of 0 or less is plotted as 0.
			float rainRow = rainFromCounts(record[25] - rainHourOffset);
			if (( record[25] - rainHourOffset )<= 0){
			  rainHourValueY.addElement(0.0f);
			}else if (rainUnit.equals("inch")) {
			  rainHourValueY.addElement((float)(rainRow/25.4)); 
			} else {
			  rainHourValueY.addElement(rainRow); 
			}
 
			// Passing the last data row ends the loop even if the time bound has not been reached.
			row++;
		    if(row>lastRow) break;
			record = inputRecord(row);
            
			currentDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);
			currentDate.set(Calendar.MILLISECOND, 0);
			
        }

		// The 24-hour loop starts again from the row at or before dayBeforeDate, with both offsets
		// reset to that row's counter.
		row = getRowNumberInRecord(dayBeforeDate);
        record = inputRecord(row);
        currentDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);
		currentDate.set(Calendar.MILLISECOND, 0);
		rain24Offset = record[25];
		rain24Offset_set = false;
		rainHourOffset = record[25];
		rainHourOffset_set = false;
		
		while (currentDate.before(recordDate)||!(currentDate.after(recordDate))&&!(currentDate.before(recordDate))) {
			String label = ((int)record[3]+"/"+(int)record[2]+" "+createTimeString((int)record[4], (int)record[5], timeFormat));
			
			// A marked row (high nibble 0xD in the wind byte) resets the 24-hour offset to its
			// counter before the window check below.
			int clear = (int)record[24]&0xF0;
			if (clear == 0xD0) rain24Offset = record[25];
			
            // Only rows strictly after the 24-hour bound feed uvDaily, ValueXday and rain24, so
            // these three stay aligned with each other.
            if (currentDate.after(dayBeforeDate)) {			 			 
				if (uvUnit.equals("MED/h")) {
				  uvDailyValueY.addElement((float)(record[18]*0.42857));					
				}else {
				  uvDailyValueY.addElement(record[18]);
				}
				
			 	ValueXday.addElement(label);
			 		
				// The first row inside the window sets the offset; after that only marked rows
				// move it.
				if (!rain24Offset_set) {
					rain24Offset = record[25];
					rain24Offset_set = true;
				}
				// Same wrap rule with 400 and 65135 (65535 − 400): offset 65300 and count 150 give
				// −236 and a difference of 386.
				if (record[25] < 400 && rain24Offset > 65135) rain24Offset -= 65536;	
				float rainRow = rainFromCounts(record[25] - rain24Offset);
				if (( record[25] - rain24Offset )<= 0){
					rain24ValueY.addElement(0.0f);
				}else if (rainUnit.equals("inch")) {
					rain24ValueY.addElement(rainRow/25.4f);
				}else {
					rain24ValueY.addElement(rainRow);
				}
            }          	
			
			row++;
		    if(row>lastRow) break;
			record = inputRecord(row);
			
            currentDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);           
			currentDate.set(Calendar.MILLISECOND, 0);		
		}
	}
	// Set after every call, so the next updateDataActionPerformed reloads the in_ fields from the
	// last row.
	newestData = true;
	newdatarun = false;
    }

    /**
     * Copies the clock fields from their in_ values and rebuilds the time text, so setHour and the
     * other display-only clock setters are undone by the next call.
     */
    public void updateTime() {
        second = in_second;
        minute = in_minute;
        hour = in_hour;
        dayOfWeek = in_dayOfWeek;
        day = in_day;
        month = in_month;
        year = in_year;
        time = createTimeString(hour, minute, timeFormat);
    }

    /**
     * Copies the settings fields from their in_ copies without conversion; the readings are
     * handled by updateDataFinal.
     */
    public void updateData() {
        language = in_language;
        singleAlarmHour = in_singleAlarmHour;
        singleAlarmMinute = in_singleAlarmMinute;
        weekdayAlarmHour = in_weekdayAlarmHour;
        weekdayAlarmMinute = in_weekdayAlarmMinute;
        preAlarm = in_preAlarm;
        longitude = in_longitude;
        latitude = in_latitude;
        longitudeDir = in_longitudeDir;
        latitudeDir = in_latitudeDir;
        altitude = in_altitude;
        timeZone = in_timeZone;
        weatherStatus = in_weatherStatus;
	
    }

    /**
     * updateTime runs first because updateSunData reads the display month, day, weekday and year.
     */
    public void updateDataFinal() {

        updateTime();
        updateTempData();
        updateHumidityData();
        updatePressureData();
        updateUVData();
        updateWindData();
        updateRainData();
        updateSunData();
    }

    /**
     * Converts in_ temperatures to the display unit and rounds them to one decimal; trends are
     * copied as they are.
     */
    public void updateTempData() {
       
    	if(tempUnit.equals("F")) {
        for(int i=0; i<=5; i++){
            temp[i] = decimalPlaces(convertToFarenheit(in_temp[i]));
            tempMax[i] = decimalPlaces(convertToFarenheit(in_tempMax[i]));
            tempMin[i] = decimalPlaces(convertToFarenheit(in_tempMin[i]));
            tempTrend[i] = in_tempTrend[i];
            dewPoint[i] = decimalPlaces(convertToFarenheit(in_dewPoint[i]));
            
        }
        windChill = decimalPlaces(convertToFarenheit(in_windChill));
        // Alarm limits are truncated after conversion: 70 °C gives 158 °F and −50 °C gives −58 °F.
        tempAlarmHigh = (int)convertToFarenheit(in_tempAlarmHigh);
        tempAlarmLow = (int)convertToFarenheit(in_tempAlarmLow);
	}else {
        for(int i=0; i<=5; i++){
            temp[i] = decimalPlaces(in_temp[i]);
            tempMax[i] = decimalPlaces(in_tempMax[i]);
            tempMin[i] = decimalPlaces(in_tempMin[i]);
            tempTrend[i] = in_tempTrend[i];
            dewPoint[i] = decimalPlaces(in_dewPoint[i]);
        }
        windChill = decimalPlaces(in_windChill);
        tempAlarmHigh = (int)in_tempAlarmHigh;
        tempAlarmLow = (int)in_tempAlarmLow;
	}
    }

    /**
     * Copies humidity and its trend with no unit step.
     */
    public void updateHumidityData() {
        for(int i=0; i<=5; i++){
            humid[i] = in_humid[i];
            humidTrend[i] = in_humidTrend[i];
        }
    }

    /**
     * mmHg keeps one decimal and inHg two. In hPa the current value is copied unrounded while the
     * history is rounded to one decimal.
     */
    public void updatePressureData() {
        pressureTrend = in_pressureTrend;
        if (pressureUnit.equals("mmHg")) {
          pressure = decimalPlaces(in_pressure*0.750062);
          for(int i=0; i<=23; i++) {
              pressureHistory[i] = decimalPlaces(in_pressureHistory[i]*0.750062);
          }
        }else if (pressureUnit.equals("inHg")){
          pressure = decimalPlaces2(in_pressure*0.02953f);
          for(int i=0; i<=23; i++) {
              pressureHistory[i] = decimalPlaces2(in_pressureHistory[i]*0.02953f);
          }
        }else {
          pressure = in_pressure;
          for(int i=0; i<=23; i++) {
              pressureHistory[i] = decimalPlaces(in_pressureHistory[i]);
          }
        }
    }

    public void updateUVData() {
        if (uvUnit.equals("MED/h")) {
          uvCurrent = decimalPlaces(in_uvCurrent*0.42857);
          uvDaily = decimalPlaces(in_uvDaily*0.42857);
          uvWeekly = decimalPlaces(in_uvWeekly*0.42857);					
        }else {
          uvCurrent = decimalPlaces(in_uvCurrent);
          uvDaily = decimalPlaces(in_uvDaily);
          uvWeekly = decimalPlaces(in_uvWeekly);					 
        }
    }

    /**
     * Each unit branch also needs in_windSpeedCurrent ≤ 390; above that, or for an unlisted unit,
     * the speed, gust, maximum and alarm fields keep their earlier values. Example: 10.0 mph in
     * km/h gives decimalPlaces(16.093) = 16.1.
     */
    public void updateWindData() {
        if (windSpeedUnit.equals("km/h") && in_windSpeedCurrent <= 390) {
          windSpeedCurrent = decimalPlaces(in_windSpeedCurrent*1.6093f);
          windGustCurrent = decimalPlaces(in_windGustCurrent*1.6093f);
          windMaxDaily = decimalPlaces(in_windMaxDaily*1.6093f);
          windMaxGust = decimalPlaces(in_windMaxGust*1.6093f);
          windAlarm = (int)(in_windAlarm*1.6093f);
          gustAlarm = (int)(in_gustAlarm*1.6093f);
        }else if (windSpeedUnit.equals("knots") && in_windSpeedCurrent <= 390) {
          windSpeedCurrent = decimalPlaces(in_windSpeedCurrent*0.86898f);
          windGustCurrent = decimalPlaces(in_windGustCurrent*0.86898f);
          windMaxDaily = decimalPlaces(in_windMaxDaily*0.86898f);
          windMaxGust = decimalPlaces(in_windMaxGust*0.86898f);
          windAlarm = (int)(in_windAlarm*0.86898f);
          gustAlarm = (int)(in_gustAlarm*0.86898f);
	}else if (windSpeedUnit.equals("m/s") && in_windSpeedCurrent <= 390) {
          windSpeedCurrent = decimalPlaces(in_windSpeedCurrent*0.44704f);
          windGustCurrent = decimalPlaces(in_windGustCurrent*0.44704f);
          windMaxDaily = decimalPlaces(in_windMaxDaily*0.44704f);
          windMaxGust = decimalPlaces(in_windMaxGust*0.44704f);
          windAlarm = (int)(in_windAlarm*0.44704f);
          gustAlarm = (int)(in_gustAlarm*0.44704f);
	}else if (windSpeedUnit.equals("mph") && in_windSpeedCurrent <= 390) {
          windSpeedCurrent = decimalPlaces(in_windSpeedCurrent);
          windGustCurrent = decimalPlaces(in_windGustCurrent);
          windMaxDaily = decimalPlaces(in_windMaxDaily);
          windMaxGust = decimalPlaces(in_windMaxGust);
          windAlarm = (int)in_windAlarm;
          gustAlarm = (int)in_gustAlarm;
	}
        // The bearing is copied in every case and drives the direction text below.
        windBearing = in_windBearing;			

        // Language 1 writes "O" where the other branch writes "E". Bearings below 180 are named by
        // the first block and 180 and above by the later ifs: 135 gives "SO 135.0" here and "SE
        // 135.0" otherwise, and 0 or 360 gives " N ".
        if(language ==1){
	  if (windBearing != 0 && windBearing != 360) {
	    if (windBearing >= 0 && windBearing <90) {
	      windDir =  "NO "+windBearing;
	    }else if (windBearing == 90) { 
	      windDir =  " O "+windBearing;
	    }else if (windBearing >=90 && windBearing < 180) {
	      windDir =  "SO "+windBearing;
	    }            					
	  }else {
	    windDir =  " N "+windBearing;
	  }
          if (windBearing == 180) { 
	    windDir =  " S "+windBearing;
	  }else if (windBearing >=180 && windBearing < 270) {
	    windDir =  "SW "+windBearing;
	  }				
	  if (windBearing == 270) {
	    windDir =  " W "+windBearing;
	  }else if (windBearing >=270 && windBearing < 360) {
	    windDir =  "NW "+windBearing;
	  }
        }else {
	  if (windBearing != 0 && windBearing != 360) {
	    if (windBearing >= 0 && windBearing <90) {
	      windDir =  "NE "+windBearing;
	    }else if (windBearing == 90) { 
	      windDir =  " E "+windBearing;
	    }else if (windBearing >=90 && windBearing < 180) {
	      windDir =  "SE "+windBearing;
	    }            					
	  }else {
	    windDir =  " N "+windBearing;
	  }
          if (windBearing == 180) { 
	    windDir =  " S "+windBearing;
	  }else if (windBearing >=180 && windBearing < 270) {
	    windDir =  "SW "+windBearing;
	  }				
	  if (windBearing == 270) {
	    windDir =  " W "+windBearing;
	  }else if (windBearing >=270 && windBearing < 360) {
	    windDir =  "NW "+windBearing;
	  }
        }         
    }

    /**
     * In inches the period totals keep two decimals but the alarm and total keep one, so 12.7 mm
     * gives 0.5. In millimetres the alarm is truncated to a whole number.
     */
    public void updateRainData() {
        if (rainUnit.equals("inch")) {
		  rainHour = decimalPlaces2(in_rainHour/25.4f);
		  rain24 = decimalPlaces2(in_rain24/25.4f);
		  rainYesterday = decimalPlaces2(in_rainYesterday/25.4f);
		  rainWeek = decimalPlaces2(in_rainWeek/25.4f);
		  rainMonth = decimalPlaces2(in_rainMonth/25.4f);
          rainAlarm = decimalPlaces(in_rainAlarm/25.4f);
          rainTotal = decimalPlaces(in_rainTotal/25.4f);
        }else {
          rainHour = decimalPlaces(in_rainHour);
          rain24 = decimalPlaces(in_rain24);
          rainYesterday = decimalPlaces(in_rainYesterday);
          rainWeek = decimalPlaces(in_rainWeek);
          rainMonth = decimalPlaces(in_rainMonth);
          rainTotal = decimalPlaces(in_rainTotal);
          rainAlarm = (int)in_rainAlarm;
        }
    }

    public void updateCity() {
    }

    /**
     * Decides from the rule code whether daylight saving applies on the display date, calls
     * MoonRiseCalculator with the time zone plus one hour when it does, and formats the results
     * for 12- or 24-hour display.
     */
    public void updateSunData() {
        
	float zoneWithDst;
        // Rule "SU": April to October are DST; in March and November a day counts when dayOfWeek
        // is below the day of month or equals 7.
        if( in_dstinfo.equals("SU")) {
    	   if( month >3 && month<11) dst = true;
    	   else if( month==3 && (dayOfWeek < day || dayOfWeek ==7)) dst =true;
    	   else if( month==11 && (dayOfWeek < day || dayOfWeek ==7)) dst = true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SE")){
    	   // Rule "SE" (and "SK"): April to September are DST. In March a day counts when day − 24
    	   // > dayOfWeek, or dayOfWeek is 7 from the 25th on: 28 March with dayOfWeek 2 gives 4 >
    	   // 2, true, while 26 March with dayOfWeek 5 gives 2 > 5, false. October uses the mirror
    	   // test.
    	   if( month >3 && month<10) dst = true;
    	   else if( month==3 && (day-24 > dayOfWeek || dayOfWeek ==7 && day >= 25)) dst =true;
    	   else if( month==10 && (day < 25 || day >= 25 && dayOfWeek < 7 && dayOfWeek > day-25)) dst =true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SK")){
    	   if( month >3 && month<10) dst = true;
    	   else if( month==3 && (day-24 > dayOfWeek || dayOfWeek ==7 && day >= 25)) dst =true;
    	   else if( month==10 && (day < 25 || day >= 25 && dayOfWeek < 7 && dayOfWeek > day-25)) dst = true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SA")){
    	   // "SA" and several rules below give DST outside a middle span of the year; "SA" is DST
    	   // before March and after October, with day tests in those two months.
    	   if( month <3 || month > 10) dst = true;
    	   else if( month==3 && (day < 25 || day >= 25 && dayOfWeek < 7 && dayOfWeek > day-25)) dst = true;
    	   else if( month==10 && (day-24 > dayOfWeek || dayOfWeek ==7 && day >= 25)) dst =true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SB")){
    	   if( month <2 || month >10) dst = true;
    	   else if( month==2 && (day < 15 || day >= 15 && dayOfWeek < 7 && dayOfWeek > day-15)) dst = true;
    	   else if( month==10 && (day-14 > dayOfWeek || dayOfWeek ==7 && day >= 15)) dst =true;
    	   else dst = false;
        }else if( in_dstinfo.equals("NO")){
       	   dst = false;
        }else if( in_dstinfo.equals("ON")){
       	   dst = true;
        }else if( in_dstinfo.equals("SC")){
    	   if( month <3 || month > 10) dst = true;
    	   else if( month==3 && (day < 8 || day >= 8 && dayOfWeek < 7 && dayOfWeek > day-8)) dst = true;
    	   else if( month==10 && (day-7 > dayOfWeek || dayOfWeek ==7 && day >= 8)) dst =true;
    	   else dst = false;
       	}else if( in_dstinfo.equals("SH")){
    	   if( month >4 && month < 10) dst = true;
    	   else if( month==4 && (dayOfWeek < day || dayOfWeek == 7)) dst = true;
    	   else if( month==10 && (day < 25 || day >= 25 && dayOfWeek < 7 && dayOfWeek > day-25)) dst = true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SP")){
    	   if( month <3 || month > 10) dst = true;
    	   else if( month==3 && (day < 8 || day >= 8 && dayOfWeek < 7 && dayOfWeek > day-8)) dst = true;
    	   else if( month==10 && (day-15 > dayOfWeek || dayOfWeek ==7 && day >= 15)) dst =true;
    	   else dst = false;
        }else if( in_dstinfo.equals("SG")){
    	   if( month >4 && month < 9) dst = true;
    	   else if( month==4 && (day-25 > dayOfWeek || dayOfWeek >= 5 && day >=24)) dst = true;
    	   else if( month==9 && (day < 23 || day >= 23 && (dayOfWeek > 4 && dayOfWeek > day-19 || dayOfWeek < 5 && dayOfWeek >= day -25))) dst = true;
    	   else dst = false;
       	}else {
           dst = false;
        }        

        // A true dst adds one hour, so zone 1.0 becomes 2.0.
        if(dst) zoneWithDst = timeZone+1f;
        else zoneWithDst = timeZone;
 
        // call the MoonRise class to make the calculation
        	System.out.println("Month = "+month+" day = "+day+" dstinfo = "+in_dstinfo);
			if(dst) {
				System.out.println("dst = ture");
			}
			else {
				System.out.println("dst = False");
			}
        // Each array holds the rise time at index 0 and the set time at index 1.
        String[] sunArray = MoonRiseCalculator.getSunRise(year, month, day, zoneWithDst,
            longitude, latitude, longitudeDir, latitudeDir);  
        String[] moonArray = MoonRiseCalculator.getMoonRise(year, month, day, zoneWithDst,
            longitude, latitude, longitudeDir, latitudeDir);
	char firstChar;
        // Hours in the form HH are turned into 12-hour text. Example: "14:05" gives "2:05 PM",
        // "12:10" gives "12:10 PM" and "00:30" gives "12:30 AM". Entries starting with 'a' or 'n'
        // are left unchanged.
        for(int i=0; i<2; i++) {
	  firstChar = moonArray[i].charAt(0);
          	if (timeFormat.equals("12 hr") && firstChar != 'a' && firstChar != 'n') {
	    	  int h = Integer.parseInt(moonArray[i].substring(0,2));
	          if(h >= 12) {
            	    if(h > 12) h -= 12;
            	    moonArray[i] = String.valueOf(h) + moonArray[i].substring(2)+ " PM";
                  }else if(h == 0) {
                    h = 12;
                    moonArray[i] = String.valueOf(h) + moonArray[i].substring(2)+ " AM";
            	  }else {
            	    moonArray[i] = String.valueOf(h) + moonArray[i].substring(2)+ " AM";
	          }
	  	}
		}
        moonrise = moonArray[0];
	    moonset = moonArray[1];
	
        for(int i=0; i<2; i++) {
	  firstChar = sunArray[i].charAt(0);
          	if (timeFormat.equals("12 hr") && firstChar != 'a' && firstChar != 'n') {
	    	  int h = Integer.parseInt(sunArray[i].substring(0,2));
	          if(h >= 12) {
            	    if(h > 12) h -= 12;
            	    sunArray[i] = String.valueOf(h) + sunArray[i].substring(2)+ " PM";
                  }else if(h == 0) {
                    h = 12;
                    sunArray[i] = String.valueOf(h) + sunArray[i].substring(2) + " AM";
            	  }else {
            	    sunArray[i] = String.valueOf(h) + sunArray[i].substring(2)+ " AM";
	          }
	  	}
		}
        sunrise = sunArray[0];
	    sunset = sunArray[1];
        moonPhase = in_moonPhase;
    }
    
    /**
     * Same rebuild as in the update cycle, but any exception is printed and dropped.
     */
    public void updateVectors() {
	  try {
        inputVectors();
      } catch (Exception exception) {
        System.out.println("Error: updateVectors"+exception);
      }
    }

    /**
     * Sets both copies so updateData keeps the choice; updateWindData reads the display copy.
     */
    public void setLanguage(int input) {
        language = input;
        in_language = language;
    }

    /**
     * Display only: the next updateTime copies in_hour back over it, and the same holds for the
     * minute, second, day and month setters.
     */
    public void setHour(int input) {
        hour = input;
    }

    public void setMinute(int input) {
        minute = input;
    }

    public void setSecond(int input) {
        second = input;
    }

    public void setDay(int input) {
        day = input;
    }

    public void setMonth(int input) {
        month = input;
    }

    /**
     * Sets both copies; updateRecord calls it for each record, and printRecord writes the display
     * year in column 0.
     */
    public void setYear(int input) {
        year = input;
        in_year = input;
    }

    public void setTimeZone(float input) {
        timeZone = input;
        in_timeZone = input;
    }

    /**
     * Only location changes; no update or notice follows.
     */
    public void setLocation(String input) {
        location = input;
    }

    public void setAltitude(float input) {
        altitude = input;
        in_altitude = input;
    }

    public void setLongitude(float input) {
        longitude = input;
        in_longitude = input;
    }

    public void setLatitude(float input) {
        latitude = input;
        in_latitude = input;
    }

    public void setLongitudeDir(String input) {
        longitudeDir = input;
        in_longitudeDir = input;
    }

    public void setLatitudeDir(String input) {
        latitudeDir = input;
        in_latitudeDir = input;
    }

    /**
     * Both copies are set so updateData keeps the alarm time.
     */
    public void setSingleAlarmTime(int hour, int minute) {
        singleAlarmHour = hour;
        singleAlarmMinute = minute;
        in_singleAlarmHour = hour;
        in_singleAlarmMinute = minute;
    }

    public void setWeekdayAlarmTime(int hour, int minute) {
        weekdayAlarmHour = hour;
        weekdayAlarmMinute = minute;
        in_weekdayAlarmHour = hour;
        in_weekdayAlarmMinute = minute;
    }
    
    public void setPreAlarm(int minute) {
        preAlarm = minute;
        in_preAlarm = minute;
    }

    /**
     * Stores Celsius in the in_ pair and the entered value, truncated, for display: in Fahrenheit,
     * 86.0 stores 30.0 °C and shows 86.
     */
    public void setTempAlarm(float high, float low) {
        if (tempUnit.equals("C")) {
          in_tempAlarmHigh = high;
          in_tempAlarmLow = low;
        }else {
          in_tempAlarmHigh = convertToCelsius(high);
          in_tempAlarmLow = convertToCelsius(low);
        }
        tempAlarmHigh = (int)high;
        tempAlarmLow = (int)low;
    }

    /**
     * In mm the stored alarm is truncated; in inches it is converted and rounded, so 0.5 inch
     * stores 12.7 mm. The stored value is capped at 1999 and the display value at 199.
     */
    public void setRainAlarm(float rain) {
        if (rainUnit.equals("mm")) in_rainAlarm = (int)rain;
		else in_rainAlarm = decimalPlaces(rain*25.4);
		if (in_rainAlarm > 1999) in_rainAlarm = 1999;
		rainAlarm = rain;
		if (rainAlarm > 199) rainAlarm = 199;
    }
    
    /**
     * Converts the entry back to mph: 10 m/s stores 10 / 0.44704 ≈ 22.37 mph, capped at 199 in the
     * converted branches, while the display keeps the entry truncated, 10.
     */
    public void setWindAlarm(float wind, float gust) {
        if (windSpeedUnit.equals("m/s")) {
          in_windAlarm = (float)(wind/0.44704);
          in_gustAlarm = (float)(gust/0.44704);
		  if (in_windAlarm > 199) in_windAlarm = 199;
		  if (in_gustAlarm > 199) in_gustAlarm = 199;
        }else if (windSpeedUnit.equals("knots")) {
          in_windAlarm = (float)(wind/0.86898);
          in_gustAlarm = (float)(gust/0.86898);
		  if (in_windAlarm > 199) in_windAlarm = 199;
		  if (in_gustAlarm > 199) in_gustAlarm = 199;
        }else if (windSpeedUnit.equals("km/h")) {
          in_windAlarm = (float)(wind/1.6093);
          in_gustAlarm = (float)(gust/1.6093);
		  if (in_windAlarm > 199) in_windAlarm = 199;
		  if (in_gustAlarm > 199) in_gustAlarm = 199;
        }else {
          in_windAlarm = wind;
          in_gustAlarm = gust;
        }
        windAlarm = (int)wind;
        gustAlarm = (int)gust;
    }

    /**
     * Recomputes only the sun and moon texts; the time text follows on the next updateTime.
     */
    public void setTimeFormat(String inFormat) {
        timeFormat = inFormat;
        updateSunData();
        fireEvent(new DataUpdateEvent(this));
    }

    /**
     * Each unit setter converts only its own group and notifies listeners; graph series keep their
     * old units until inputVectors runs again.
     */
    public void setTempUnit(String inUnit) {
        tempUnit = inUnit;
        updateTempData();
        fireEvent(new DataUpdateEvent(this));
    }

    public void setPressureUnit(String inUnit) {
        pressureUnit = inUnit;
        updatePressureData();
        fireEvent(new DataUpdateEvent(this));
    }

    public void setUvUnit(String inUnit) {
        uvUnit = inUnit;
        updateUVData();
        fireEvent(new DataUpdateEvent(this));
    }

    public void setWindSpeedUnit(String inUnit) {
        windSpeedUnit = inUnit;
        updateWindData();
        fireEvent(new DataUpdateEvent(this));
    }

    public void setRainUnit(String inUnit) {
        rainUnit = inUnit;
        updateRainData();
        fireEvent(new DataUpdateEvent(this));
    }

    /**
     * updateCity is empty, so the sun and moon times still come from the stored coordinates, not
     * from the city text.
     */
    public void setCity(String inCity) {
        city = inCity;
        updateCity();
        updateSunData();
        fireEvent(new DataUpdateEvent(this));
    }
    
    /**
     * Sets both copies because updateSunData reads in_dstinfo.
     */
    public void setDstinfo(String dtinfo) {
        dstinfo = dtinfo;
        in_dstinfo = dstinfo;
        updateSunData();
        fireEvent(new DataUpdateEvent(this));
    }
    
    /**
     * Removes points from the front until each listed series holds at most input entries; 500
     * points with input 480 drop the first 20.
     */
    public void setGraphDataNumber(int input) {
        graphDataNumber = input;
        while(ValueX.size() > graphDataNumber) {
          ValueX.removeElementAt(0);
        }
        for(int i=0; i<6; i++) {
          while(tempValueY[i].size() > graphDataNumber) {
            tempValueY[i].removeElementAt(0);
          }
        }
        for(int i=0; i<6; i++) {
          while(humidValueY[i].size() > graphDataNumber) {
            humidValueY[i].removeElementAt(0);
          }
        }
        while(windBearingValueY.size() > graphDataNumber) {
          windBearingValueY.removeElementAt(0);
        }
        while(windSpeedValueY.size() > graphDataNumber) {
          windSpeedValueY.removeElementAt(0);
        }
        while(windGustValueY.size() > graphDataNumber) {
          windGustValueY.removeElementAt(0);
        }
        while(windChillValueY.size() > graphDataNumber) {
          windChillValueY.removeElementAt(0);
        }
        while(pressureValueY.size() > graphDataNumber) {
          pressureValueY.removeElementAt(0);
        }
        while(uvCurrentValueY.size() > graphDataNumber) {
          uvCurrentValueY.removeElementAt(0);
        }
        while(uvWeeklyValueY.size() > graphDataNumber) {
          uvWeeklyValueY.removeElementAt(0);
        }
        while(rainHourValueY.size() > graphDataNumber) {
          rainHourValueY.removeElementAt(0);
        }
        while(rain24ValueY.size() > graphDataNumber) {
          rain24ValueY.removeElementAt(0);
        }
    }

    /**
     * Any other unit text leaves historyUnit as it was while historyAmount still changes; the new
     * window applies on the next inputVectors run.
     */
    public void setGraph(int input, String inUnit) {
        historyAmount = input;
        if(inUnit.equals("hours")) historyUnit = Calendar.HOUR_OF_DAY;
        else if(inUnit.equals("days")) historyUnit = Calendar.DAY_OF_MONTH;
        else if(inUnit.equals("weeks")) historyUnit = Calendar.WEEK_OF_YEAR;
        else if(inUnit.equals("months")) historyUnit = Calendar.MONTH;
    }

    /**
     * The list is copied under the lock and the listeners are called outside it, so a listener may
     * add or remove listeners during the call without disturbing this loop.
     */
    private void fireEvent(DataUpdateEvent event) {
        Vector list;
        synchronized(this) {
          list = (Vector)listeners.clone();
        }
        for(int i=0; i<list.size(); i++) {
         DataUpdateListener listener = (DataUpdateListener)list.elementAt(i);
         listener.dataUpdateOccured(event);
        }
    }

    public synchronized void addDataUpdateListener(DataUpdateListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeDataUpdateListener(DataUpdateListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Works in double before narrowing to float: 25 gives 77.0 and −40 gives −40.0.
     */
    public float convertToFarenheit(float celsius) {
        return(float)((celsius*9/5.0)+32.0);
    }
    public float convertToCelsius(float fahrenheit) {
        // Example: 77 gives 25.
        return((fahrenheit-32)/9*5);
    }

    /**
     * Rounds a random fraction to hundredths, then scales it: rand(3) lies in 0–3, and cast to int
     * gives 0, 1, 2 or, rarely, 3.
     */
    private float rand(float range) {
        double j = Math.round(Math.random()*100)/100.0*range;
        return(float)j;
    }

    /**
     * Rounds half up to one decimal: 12.34 gives 12.3 and 2.25 gives 2.3.
     */
    private float decimalPlaces(double number) {
        return(float)(Math.round(number*10)/10.0);
    }

    /**
     * Rounds half up to two decimals: 29.9198 gives 29.92.
     */
    private float decimalPlaces2(float number) {
        return(float)(Math.round(number*100)/100.0);
    }

    /**
     * Rain counts in mm for the graph series, scaled as inputAllDataFromRow scales them.
     */
    private float rainFromCounts(float counts) {
        // With 16 counts, versions 1–3 give 11.0 mm; later versions round 11.0, multiply by 1.026
        // and round again, giving 11.3.
        if (VERSION_ == 1 || VERSION_ == 2 || VERSION_ == 3) return counts*0.6875f;
        return decimalPlaces(decimalPlaces(counts*0.6875f)*1.026);
    }

    /**
     * 14 and 5 give "2:05 PM" in "12 hr" and "14:05" otherwise; 12 and 30 give "12:30 PM", and
     * hour 0 stays "0:30 AM" in 12-hour mode.
     */
    public static String createTimeString(int inHour, int inMinute, String inTimeFormat) {
        String outString;
        if(inHour>12 && inTimeFormat.equals("12 hr")) {
        	outString= String.valueOf( inHour-12)+":";
	}else {
          outString = String.valueOf( inHour)+":";
        }
        if(inMinute<10) outString = outString.concat("0");
        outString = outString.concat(String.valueOf(inMinute));
        if(inHour<12 && inTimeFormat.equals("12 hr")) outString = outString.concat(" AM");
		else if(inTimeFormat.equals("12 hr")) outString =outString.concat(" PM");
        return outString;
    }

    /**
     * Returns 8 binary digits with leading zeros: 5 gives "00000101". The callers mask input to
     * 0–255; a value needing more than 8 digits returns "0".
     */
    private String getBinaryString(char input) {
		String binString = Integer.toBinaryString(input);
	    String outString = "0";
		if (binString.length() < 8) {
          for (int j=0; j<8-binString.length()-1; j++) {
            outString = outString.concat("0");
          }
          outString = outString.concat(binString);
		} else if(binString.length() == 8) {
		  outString = binString;
        }
		return outString;
  	}

    /**
     * Reads the 38 bytes of one record at the given offset as binary strings. Bytes past the end
     * read as "11111111" through the 0xFF mask, and if the file cannot be opened or read, the
     * remaining entries stay null.
     */
    private String[] fillRecordBufferFromBin(long address) throws IOException {
        
        String inputBuffer[] = new String[38];
		try {
          File inputFile = new File("./EEPROM.bin");
          FileInputStream in = new FileInputStream(inputFile);
          in.skip(address); 
          for (int i=0; i<38; i++) {
           inputBuffer[i] = getBinaryString((char)(in.read() & 0xFF));
          }
          in.close();
		  } catch (Exception e) {  
           System.out.println("Error: "+e);
          }
		  return inputBuffer;
    }
    
    /**
     * Each call opens and closes the file for a single byte at the given offset from its start.
     */
    private String getByteFromBin(int address, String file) throws IOException {
        
        // A byte past the end of the file, or of a missing file, reads as erased memory (0xFF).
        String inputBuffer="11111111";
		try {
          File inputFile = new File(file);
          FileInputStream in = new FileInputStream(inputFile);
          in.skip(address); 
          inputBuffer = getBinaryString((char)(in.read() & 0xFF));
          in.close();
		  } catch (Exception e) {  
           System.out.println("Error: "+e);
          }
		  return inputBuffer;
    }
    
    /**
     * Decodes a record's first four bytes: weekday in the high nibble and month in the low nibble
     * of byte 0, then date, hour and minute as two decimal digits each. "00100101" in byte 1 gives
     * a date of 2×10 + 5 = 25.
     */
    private int [] getTimeStampFromBin(long address) throws IOException {
          int[] output = new int[5];
          String currentByte;
          String input[] = fillRecordBufferFromBin(address);
          currentByte = input[0];
          int dayOfWeek = Integer.parseInt(currentByte.substring(0, 4),2);
          int month = Integer.parseInt(currentByte.substring(4),2);
          currentByte = input[1];
          int date = Integer.parseInt(currentByte.substring(2,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
          currentByte = input[2];
          int hour = Integer.parseInt(currentByte.substring(2,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
          currentByte = input[3];
          int minute = Integer.parseInt(currentByte.substring(0,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
          output[0] = dayOfWeek;
          output[1] = month;
          output[2] = date;
          output[3] = hour;
          output[4] = minute;
          return output;      
    }
    /**
     * Reads endAddress + 1 bytes starting at address, so with address 0 endAddress is the last
     * offset read; (0, 0x00B3) gives 180 bytes.
     */
    private String[] fillDataBufferFromBin(int address, int endAddress) throws IOException {
        
        String inputBuffer[] = new String[endAddress+1];
		try {
          File inputFile = new File("./EEPROM.bin");
          FileInputStream in = new FileInputStream(inputFile);
          in.skip(address); 
          for (int i=0; i<=endAddress; i++) {
           inputBuffer[i] = getBinaryString((char)(in.read() & 0xFF));
          }
          in.close();
		  } catch (Exception e) {  
           System.out.println("Error: "+e);
          }
		  return inputBuffer;
    }
    
    /**
     * Decodes the summary bytes 0x00–0xB3 of EEPROM.bin into the clock format, per-sensor minimum
     * and maximum temperature and humidity, UV maxima, altitude, the pressure history, wind maxima
     * and the yesterday, week and month rain counts. Out-of-range values become 999.
     */
    private void inputDataFromBin() throws IOException {

		String input[] = fillDataBufferFromBin(0, 0x00B3);
                 int outr = 999;
	     String currentByte;
		  
		
                //year
                currentByte = input[0x0004];
                // The year byte has the ones digit in its high nibble and the tens in its low
                // nibble: "01110000" gives 2000 + 7 + 0.
                in_year = 2000 + Integer.parseInt(currentByte.substring(0, 4),2) + Integer.parseInt(currentByte.substring(4), 2)*10;
                in_year = 2008;
                System.out.println("in_year1 "+in_year);
                
                // time format - 0 = 12 hr; 1 = 24 hr
		currentByte=input[0x000E];
		// Bit 2 of byte 0x0E (character 5 of the string) picks the format, so "00000100" gives "24
		// hr".
		if((Integer.parseInt(currentByte.substring(5,6),2)) == 0) {
                 timeFormat = "12 hr";
                }else {
                 timeFormat = "24 hr";
                }
                
                // Sensors 0–3 take six bytes each from 0x24: minimum temperature (two bytes),
                // maximum (two), minimum humidity, maximum humidity. Sensor 1 starts at 0x2A.
                for(int i=0; i<=3; i++) {
                  currentByte = input[0x0024+i*6];
                  String currentByte2 = input[0x0025+i*6];
                  in_tempMin[i] = checkTemperature(currentByte,  currentByte2);
                  currentByte = input[0x0026+i*6];
                  currentByte2 = input[0x0027+i*6];
                  in_tempMax[i] = checkTemperature(currentByte,  currentByte2);
                  currentByte = input[0x0028+i*6];
                  // Humidity is two decimal digits with tens in the high nibble: "01000101" gives
                  // 45. A value of 0, or 100 and above, becomes 999.
                  int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                  if(inputHumid < 100 && inputHumid > 0) {
                    humidMin[i] = inputHumid;
				  }else {
				    humidMin[i] = outr;
				  }
				  currentByte = input[0x0029+i*6];
                  inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                  if(inputHumid < 100 && inputHumid > 0) {
                    humidMax[i] = inputHumid;
				  }else {
				    humidMax[i] = outr;
				  }
                }
                // Sensors 4 and 5 are read from fixed offsets after the first four.
                currentByte = input[0x003C];
                String currentByte2 = input[0x003D];
                in_tempMin[4] = checkTemperature(currentByte,  currentByte2);
                currentByte = input[0x003E];
                currentByte2 = input[0x0040];
                in_tempMax[4] = checkTemperature(currentByte,  currentByte2);
                currentByte = input[0x0041];
                int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                if(inputHumid < 100 && inputHumid > 0) {
                    humidMin[4] = inputHumid;
				  }else {
				    humidMin[4] = outr;
				  }
				currentByte = input[0x0042];
                inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                if(inputHumid < 100 && inputHumid > 0) {
                    humidMax[4] = inputHumid;
				  }else {
				    humidMax[4] = outr;
				  }
				currentByte = input[0x0043];
                currentByte2 = input[0x0044];
                in_tempMin[5] = checkTemperature(currentByte,  currentByte2);
                currentByte = input[0x0045];
                currentByte2 = input[0x0046];
                in_tempMax[5] = checkTemperature(currentByte,  currentByte2);
                currentByte = input[0x0047];
                inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                if(inputHumid < 100 && inputHumid > 0) {
                    humidMin[5] = inputHumid;
				  }else {
				    humidMin[5] = outr;
				  }
				currentByte = input[0x0048];
                inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
                if(inputHumid < 100 && inputHumid > 0) {
                    humidMax[5] = inputHumid;
				  }else {
				    humidMax[5] = outr;
				  }

				//uvmax 
		   in_uvWeekly = 0.0f;					
           // Two maxima are packed in three bytes, read backward from 88 in steps of 3. Value i is
           // first byte high nibble ×10 + low nibble + second byte high nibble ×0.1; value i+1 is
           // second byte low nibble ×10 + third byte high nibble + low nibble ×0.1. "00010010"
           // then "01010011" gives 12.5.
           for(int i=0; i<=6; i+=2) {
              int offset = (i/2)*3;
              currentByte = input[88-offset];
              currentByte2 = input[87-offset];
              in_uvMax[i] = (float)((Integer.parseInt(currentByte.substring(0,4), 2)*10.0) +
                            Integer.parseInt(currentByte.substring(4), 2) +
                            Integer.parseInt(currentByte2.substring(0,4), 2)*0.1);
              currentByte = input[86-offset];
              in_uvMax[i+1] = (float)(Integer.parseInt(currentByte2.substring(4), 2)*10.0 +
                              Integer.parseInt(currentByte.substring(0,4), 2) +
                              Integer.parseInt(currentByte.substring(4), 2)*0.1);
			  
		   }		   
		   // uvWeekly is the largest of entries 0–6 that lies under 50; it stays 0 when none is
		   // above 0.
		   for(int i = 0; i<=6; i++) {
			   if (in_uvMax[i] > in_uvWeekly && in_uvMax[i] <	50 ) {
				in_uvWeekly = in_uvMax[i];
			   }
		   }
		   in_uvDaily = in_uvMax[0];

                 // Two bytes, low byte first, with nibble weights 1, 16, 256 and 4096; the result
                 // is then negated.
                 currentByte = input[0x005A];
                 altitude = Integer.parseInt(currentByte.substring(4),2) + Integer.parseInt(currentByte.substring(0,4),2)*16;
                 currentByte = input[0x005B];
                 altitude = altitude + Integer.parseInt(currentByte.substring(4),2)*256 + Integer.parseInt(currentByte.substring(0,4),2)*4096;
		 currentByte = input[0x005C];
		 altitude *= -1.0f;

                 // pressure history; entry 11 takes its high byte from 0x007C, the later entries are shifted by one
                 float pressure;
                 for(int i=0; i<=23; i++) {
                   int lowAddr, highAddr;
                   if (i <= 10) {
                     lowAddr = 0x0064+i*2;
                     highAddr = lowAddr+1;
                   } else if (i == 11) {
                     lowAddr = 0x007A;
                     highAddr = 0x007C;
                   } else {
                     lowAddr = 0x007D+(i-12)*2;
                     highAddr = lowAddr+1;
                   }
                   currentByte = input[lowAddr];
                   // In the low byte the high nibble gives units and the low nibble tenths via
                   // ×0.625 rounded; in the high byte the high nibble counts 256 and the low
                   // nibble 16. "00110100" and "00111110" give 3.3 + 768 + 224 = 995.3.
                   pressure = Integer.parseInt(currentByte.substring(0, 4),2) + (int)(Integer.parseInt(currentByte.substring(4),2)*0.625f+0.5)/10.0f;
                   currentByte = input[highAddr];
                   pressure = pressure + Integer.parseInt(currentByte.substring(0, 4),2)*256 + Integer.parseInt(currentByte.substring(4),2)*16;
                   // A high nibble of 15 in the high byte marks no value, stored as 0.
                   if(Integer.parseInt(currentByte.substring(0, 4),2) == 15){
                     in_pressureHistory[i] = 0.0f;
                   }else{
                     in_pressureHistory[i] = pressure;
                   }
                 }

                 currentByte = input[0x00AA];
                 // Units in the high nibble and tenths in the low nibble of the first byte; in the
                 // second byte character 3 counts hundreds and the low nibble tens. "00100011" and
                 // "00010100" give 2.3 + 100 + 40 = 142.3.
                 in_windMaxDaily = Integer.parseInt(currentByte.substring(0, 4),2) + Integer.parseInt(currentByte.substring(4),2)*0.1f;
                 currentByte = input[0x00AB];
                 in_windMaxDaily = in_windMaxDaily + Integer.parseInt(currentByte.substring(3, 4),2)*100 + Integer.parseInt(currentByte.substring(4),2)*10;
                 currentByte = input[0x00AC];
                 in_windMaxGust = Integer.parseInt(currentByte.substring(0, 4),2) + Integer.parseInt(currentByte.substring(4),2)*0.1f;
                 currentByte = input[0x00AD];
                 in_windMaxGust = in_windMaxGust + Integer.parseInt(currentByte.substring(3, 4),2)*100 + Integer.parseInt(currentByte.substring(4),2)*10;
                 
                 currentByte = input[0x00AE];
                 // Each count is 16 bits, low byte first: "00000101" then "00000001" gives 5 + 256
                 // = 261.
                 rainCountYes = Integer.parseInt(currentByte.substring(0, 4),2)*16 + Integer.parseInt(currentByte.substring(4),2);
                 currentByte = input[0x00AF];
                 rainCountYes = rainCountYes + Integer.parseInt(currentByte, 2)*256;
                 currentByte = input[0x00B0];
                 rainCountWeek = Integer.parseInt(currentByte.substring(0, 4),2)*16 + Integer.parseInt(currentByte.substring(4),2);
                 currentByte = input[0x00B1];
                 rainCountWeek = rainCountWeek + Integer.parseInt(currentByte.substring(0, 4),2)*4096 + Integer.parseInt(currentByte.substring(4),2)*256;
                 currentByte = input[0x00B2];
                 rainCountMonth = Integer.parseInt(currentByte.substring(0, 4),2)*16 + Integer.parseInt(currentByte.substring(4),2);
                 currentByte = input[0x00B3];
                 rainCountMonth = rainCountMonth + Integer.parseInt(currentByte.substring(0, 4),2)*4096 + Integer.parseInt(currentByte.substring(4),2)*256;
					// Counts become millimetres the same way as in rainFromCounts; negative
					// results are set to 0 below.
					if (VERSION_ == 1 || VERSION_ == 2 || VERSION_ == 3) { 
					  in_rainYesterday = rainCountYes*0.6875f;
					  in_rainWeek = rainCountWeek*0.6875f;
					  in_rainMonth = rainCountMonth*0.6875f;
					} else {
					  in_rainYesterday = decimalPlaces(decimalPlaces(rainCountYes*0.6875f)*1.026);
					  in_rainWeek = decimalPlaces(decimalPlaces(rainCountWeek*0.6875f)*1.026);
					  in_rainMonth = decimalPlaces(decimalPlaces(rainCountMonth*0.6875f)*1.026);
					}
					if (in_rainYesterday < 0) in_rainYesterday = 0;
					if (in_rainWeek < 0) in_rainWeek = 0;
					if (in_rainMonth < 0) in_rainMonth = 0;
	
    }

  	/**
  	 * Writes the heading line, whose 33 columns fix the indexes MapData and inputRecord use: 0–5
  	 * date and time, 6–17 temperature and humidity pairs, then UV, pressure, weather, wind chill,
  	 * gust, speed, direction, counter, five rain counts and two UV values.
  	 */
  	private void printHeadingInRecord(FileWriter out) throws IOException {
        
        	out.write("Year\t");
        	out.write("Weekday\t");
        	out.write("Month\t");
        	out.write("Date\t");
        	out.write("Hour\t");
        	out.write("Minute\t");

			out.write("InTemp (degC)\t");
			out.write("InRH (%)\t");
			out.write("CH1Temp (degC)\t");
			out.write("CH1RH (%)\t");
			out.write("CH2Temp (degC)\t");
			out.write("CH2RH (%)\t");
			out.write("CH3Temp (degC)\t");
			out.write("CH3RH (%)\t");
			out.write("CH4Temp (degC)\t");
			out.write("CH4RH (%)\t");
			out.write("CH5Temp (degC)\t");
			out.write("CH5RH (%)\t");

			out.write("UV (UVI)\t");
			out.write("Baro (hpa)\t");
			out.write("Weather\t");
			out.write("Wchill (degC)\t");
        	out.write("Wgust (MPH)\t");
			out.write("Wspeed (MPH)\t");
			out.write("W_Dir\t");
			out.write("RainCount\t");
			out.write("OneHour\t");
			out.write("r24Hour\t");
			out.write("Yesterday\t");
			out.write("LastWeek\t");
			out.write("LastMonth\t");
			out.write("uvDaily\t");
			out.write("uvWeekly\t");

	                out.write(System.getProperty("line.separator"));
  	}

	/**
	 * Appends one record from the 38 bytes at address in heading order, each value followed by a
	 * tab; the caller adds the line end. It also updates rainCount and, on period changes, the
	 * yesterday, week and month counts. Errors are printed, and the line may be left part-written.
	 */
	private void printRecord(long address,FileWriter out) throws IOException {

	    try {
             String currentByte,currentByte2;
             String input[] = fillRecordBufferFromBin(address);
 		 fillRecordBufferFromBin(address+32);

		                //day of week and month
					currentByte = input[0];
					int dayOfWeek = Integer.parseInt(currentByte.substring(0, 4),2);
					int month = Integer.parseInt(currentByte.substring(4),2);
		        //date
					currentByte = input[1];
					int date = Integer.parseInt(currentByte.substring(2,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
		        //hour
					currentByte = input[2];
					int hour = Integer.parseInt(currentByte.substring(2,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
		        //minute
					currentByte = input[3];
					int minute = Integer.parseInt(currentByte.substring(0,4),2)*10+Integer.parseInt(currentByte.substring(4),2);
					// The year column comes from the year field set by updateRecord, not from the
					// record bytes.
					out.write(""+year+"	");
					out.write(""+dayOfWeek+"	");
					out.write(""+month+"	");
					out.write(""+date+"	");
					out.write(""+hour+"	");
					out.write(""+minute+"	");
		        //indoor temperature
					currentByte=input[4];
					currentByte2=input[5];
					// The indoor decoder treats a set bit 6 in the second byte as out of range and
					// the outdoor decoder a clear one. A sensor's humidity is written only when
					// its temperature decoded; otherwise 999 goes in, so the line keeps 33
					// columns.
					float inrange = printinTemperature("",currentByte,currentByte2, out);

		        //indoor humidity
					if(inrange != outrange) {
                     currentByte=input[6];
		             int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                 if(inputHumid < 100 && inputHumid > 0) {
		             out.write(""+inputHumid+"	");
		          } else {
						out.write(""+outrange+"	");
					}
			    } else {
						  out.write(""+outrange+"	");
			    }
		
		        //ch1 temperature
					currentByte=input[7];
					currentByte2=input[8];
					inrange = printoutTemperature("",currentByte,currentByte2, out);
		     
			    //ch1 humidity
					if(inrange != outrange) {
                	 currentByte=input[9];
		             int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                 if(inputHumid < 100 && inputHumid > 0){
						 out.write(""+inputHumid+"	"); 
	                 } else {
						out.write(""+outrange+"	"); 
	               }
			    } else {
					out.write(""+outrange+"	"); 
			    }
		        //ch2 temperature
					currentByte=input[10];
					currentByte2=input[11];
                  	inrange = printoutTemperature("",currentByte,currentByte2, out);

		        //ch2 humidity
					if(inrange != outrange) {
                     currentByte=input[12];
		             int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                 if(inputHumid < 100 && inputHumid > 0){
						 out.write(""+inputHumid+"	"); 
	                 } else {
						out.write(""+outrange+"	"); 
			       }
			    } else {
					out.write(""+outrange+"	"); 
			    }
		        //ch3 temperature
					currentByte=input[13];
					currentByte2=input[14];
                  	inrange = printoutTemperature("",currentByte,currentByte2, out);

		        //ch3 humidity
					if(inrange != outrange) {
                      currentByte=input[16];
		              int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                  if(inputHumid < 100 && inputHumid > 0) {
		              out.write(""+inputHumid+"	"); 
		          } else {
						out.write(""+outrange+"	"); 
				  }
			    } else {
					out.write(""+outrange+"	"); 
			    }
		        //ch4 temperature
					currentByte=input[17];
					currentByte2=input[18];
                  	inrange = printoutTemperature("",currentByte,currentByte2, out);

		        //ch4 humidity
					if(inrange != outrange) {
                      currentByte=input[19];
		              int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                  if(inputHumid < 100 && inputHumid > 0) {
		              out.write(""+inputHumid+"	"); 
		          } else {
						out.write(""+outrange+"	"); 
			     }
			    } else {
					out.write(""+outrange+"	"); 
			    }
		                  
		            //ch5 temperature
	                      currentByte=input[20];
						  currentByte2=input[21];
                  			inrange = printoutTemperature("",currentByte,currentByte2, out);

		        //ch5 humidity
	                    if(inrange != outrange) {
                      currentByte=input[22];
		                 int inputHumid = Integer.parseInt(currentByte.substring(0, 4),2)*10 + Integer.parseInt(currentByte.substring(4),2);
	                       if(inputHumid < 100 && inputHumid > 0) {
		                out.write(""+inputHumid+"	"); 
		          } else {
						out.write(""+outrange+"	"); 
			     }
			    } else {
					out.write(""+outrange+"	"); 
			    }
		                  

					//uv
					float uv;
					currentByte = input[23];
					// Units in the high nibble and tenths in the low nibble of byte 23, tens in
					// the low nibble of byte 24; 36 and above write 999.
					uv = Integer.parseInt(currentByte.substring(0, 4),2)+Integer.parseInt(currentByte.substring(4),2)*0.1f;
					currentByte = input[24];
					uv += Integer.parseInt(currentByte.substring(4),2)*10;
					if(uv < 36)
						out.write(""+uv+"	"); 
					else
						out.write("999	"); 

					//pressure
					float pressure;
					currentByte = input[25];
					pressure = Integer.parseInt(currentByte.substring(0, 4),2)+(int)(Integer.parseInt(currentByte.substring(4),2)*0.625+0.5)/10.0f;
					currentByte = input[26];
					pressure = pressure + Integer.parseInt(currentByte.substring(0, 4),2)*256 + Integer.parseInt(currentByte.substring(4),2)*16;
					// A high nibble of 15 in byte 26 writes 0 instead of a pressure.
					if(Integer.parseInt(currentByte.substring(0, 4),2) == 15){
						out.write("0	");
					}else{
						out.write(""+pressure+"	"); 
					}
					 
					//weather status
					currentByte=input[27];
					printWeatherStatus("",currentByte, out);
					 
					// A high nibble of 15 in byte 32 writes three 999 columns for chill, gust and
					// speed, keeping the column count.
					currentByte = input[32];
					if(Integer.parseInt(currentByte.substring(0, 4),2) == 15){
					  //Outdoor Status Byte is flaged out
					  out.write("999	");                                             //windChill
			                  out.write("999	"); 								//windGust
					  out.write("999	"); 								//windSpeed
				    }else{
				      //windChill
					  currentByte=input[28];
					  currentByte2=input[29];
					  inrange = printoutTemperature("",currentByte,currentByte2, out);
					  //windGust
					  currentByte = input[30];
					  float windGust;
					  // Gust has units high and tenths low in byte 30, tens in the low nibble and
					  // hundreds in characters 2–3 of byte 31; 300 and above write 999. Speed
					  // below reads bytes 32 and 33 the same way.
					  windGust = Integer.parseInt(currentByte.substring(0, 4),2)+Integer.parseInt(currentByte.substring(4),2)*0.1f;
					  currentByte = input[31];
					  
					  windGust += Integer.parseInt(currentByte.substring(4),2)*10;
                      windGust += Integer.parseInt(currentByte.substring(2, 4),2)*100;
					  if(windGust < 300)
			                       out.write(""+windGust+"	"); 
					  else
						out.write("999	"); 
					  //windSpeed
					  currentByte = input[32];
					  float windSpeed;
					  windSpeed = Integer.parseInt(currentByte.substring(0, 4),2)+Integer.parseInt(currentByte.substring(4),2)*0.1f;
					  currentByte = input[33];
					  
					  windSpeed += Integer.parseInt(currentByte.substring(4),2)*10;
                      windSpeed += Integer.parseInt(currentByte.substring(2, 4),2)*100;
					  if(windSpeed < 300)
			                       out.write(""+windSpeed+"	"); 
					  else
						out.write("999	"); 
				    }

					//wind direction
					int windir;
					currentByte = input[34];
					// The whole wind byte is written; inputAllDataFromRow later uses its low
					// nibble as the direction and a high nibble of 0xD as a rain mark.
					windir = Integer.parseInt(currentByte.substring(0, 4),2)*16+Integer.parseInt(currentByte.substring(4),2);
					out.write(""+windir+"	"); 

					//rain count
						currentByte = input[35];
                        // The counter is 16 bits, low byte first: "00100000" and "00000001" give
                        // 32 + 256 = 288.
                        rainCount = Integer.parseInt(currentByte.substring(0, 4),2)*16+Integer.parseInt(currentByte.substring(4),2);
                        currentByte = input[36];
                        rainCount = rainCount + Integer.parseInt(currentByte.substring(0, 4),2)*4096 + Integer.parseInt(currentByte.substring(4),2)*256;
						// rainTotal holds a raw count here until the next updateRainData
						// overwrites it with a converted value.
						rainTotal = rainCount + rainCountHigh*65536 - (rainCountBase + rainCountBaseHigh*65536);



                        // The first record printed seeds all three period offsets with its
                        // counter.
                        if (visit1st) {
                          visit1st = false;
                          
                          YesOffset = rainCount;
						  WeekOffset = rainCount;
                          MonthOffset = rainCount;
						}
						
                        // Yesterday's count is recomputed only when preYesSet is set; the week and
                        // month checks sit inside this block, so they also wait for a day change.
                        if (preYesSet) {
                          preYesSet = false;

                         // Allows for the counter passing 65535: offset 65400 and counter 100 give
                         // 100 + 65536 − 65400 = 236. The week and month tests use the looser
                         // limits 64500/1000 and 63500/2000.
                         if (YesOffset > 65200 && rainCount < 300) {
	                           rainCountYes = rainCount + 65536 - YesOffset;
	                          }else rainCountYes = rainCount - YesOffset;

                          if (rainCountYes < 0) rainCountYes = 0;

					      YesOffset = rainCount;
                        
                      if (preWeekSet) {
                          preWeekSet = false;
						 if (WeekOffset > 64500 && rainCount < 1000) {
	                           rainCountWeek = rainCount + 65536- WeekOffset;
	                          }else rainCountWeek = rainCount- WeekOffset;

                          if (rainCountWeek < 0) rainCountWeek = 0; 

					      WeekOffset = rainCount;
					      
                        }
                        if (preMonthSet) {
                          preMonthSet = false;
						  if (MonthOffset > 63500 && rainCount < 2000) {
	                           rainCountMonth = rainCount + 65536- MonthOffset;
	                          }else rainCountMonth = rainCount- MonthOffset;

                          if (rainCountMonth < 0) rainCountMonth = 0;

					      MonthOffset = rainCount;
                    }
                      
                  }	
	
                      // rainCountHour and rainCount24 are written as the latest
                      // inputAllDataFromRow left them, and the UV daily and weekly values come
                      // from inputDataFromBin.
                      out.write(""+rainCount+"	"); 
                      System.out.println("rainCount "+rainCount); 
					  out.write(""+rainCountHour+"	"); 
					  out.write(""+rainCount24+"	"); 
					  out.write(""+rainCountYes+"	"); 
					  out.write(""+rainCountWeek+"	"); 
					  out.write(""+rainCountMonth+"	"); 
					  out.write(""+in_uvDaily+"	"); 	    
					  out.write(""+in_uvWeekly+"	");
		    // Both flags tell the next update cycle to reload the newest row and rebuild the
		    // series.
		    newdata = true;
		    newestData = true;

	    } catch (Exception e) {
	        System.out.println("Error: "+e);
	    }
  	}

	/**
	 * Uses the low nibble only and sets both weather status fields while writing the column.
	 */
	private void printWeatherStatus(String label, String currentByte, FileWriter out) throws IOException {
	   int status = Integer.parseInt(currentByte.substring(4),2);
	   in_weatherStatus = status;
	   weatherStatus = status;
     out.write(""+status+"	"); 
	 	
	}

	/**
	 * Decodes like checkTemperature and writes the value or 999; tenths codes above 9, including
	 * 11 and 12, write 999.
	 */
	private float printinTemperature(String label, String currentByte1, String currentByte2,FileWriter out) throws IOException {
	   float inTemp = Integer.parseInt(currentByte1.substring(4),2);
	 	
	   if(inTemp == 12){
               out.write(label+outrange+"	");                                                
               return outrange;
	   } else if(inTemp == 11){
               out.write(label+outrange+"	");                                                
               return outrange;
           } else if(inTemp >= 0 && inTemp <= 9) {
               inTemp = inTemp*0.1f;
               inTemp += Integer.parseInt(currentByte1.substring(0, 4),2);
               inTemp += Integer.parseInt(currentByte2.substring(4, 8),2)*10;
               if(currentByte2.charAt(0) == '0')
                    inTemp *= -1;
               if(currentByte2.charAt(1) == '1'){
                    out.write(label+outrange+"	");                                                
                    return outrange;
               }else{
                    out.write(label+inTemp+"	");                                                
                    return inTemp;
               }
           } else {
               out.write(label+outrange+"	");                                                
               return outrange;
           }
	}

    /**
     * Same decoding, but a clear bit 6 in the second byte marks out of range: with first byte
     * "00110101", a second byte "11000010" writes 23.5 while "10000010" writes 999.
     */
    private float printoutTemperature(String label, String currentByte1, String currentByte2,FileWriter out) throws IOException {
	   float outTemp = Integer.parseInt(currentByte1.substring(4),2);
	 	
	   if(outTemp == 12){
               out.write(label+outrange+"	");                                                
               return outrange;
		   } else if(outTemp == 11){
               out.write(label+outrange+"	");                                                
               return outrange;
           } else if(outTemp >= 0 && outTemp <= 9) {
               outTemp = outTemp*0.1f;
               outTemp += Integer.parseInt(currentByte1.substring(0, 4),2);
               outTemp += Integer.parseInt(currentByte2.substring(4, 8),2)*10;
               if(currentByte2.charAt(0) == '0')
                    outTemp *= -1;
               if(currentByte2.charAt(1) == '0'){
                    out.write(label+outrange+"	");                                               
                    return outrange;
               }else{
                    out.write(label+outTemp+"	");                                                
                    return outTemp;
               }
           } else {
               out.write(label+outrange+"	");                                                
               return outrange;
           }
	}

    /**
     * Tenths in the low nibble and units in the high nibble of the first byte, tens in the low
     * nibble of the second, and a '0' first bit of the second byte negates: "00110101" with
     * "10000010" gives 0.5 + 3 + 20 = 23.5, and with "00000010" gives −23.5. Tenths above 9 give
     * 999.
     */
    private float checkTemperature(String currentByte1, String currentByte2) throws IOException {
	   float checkTemp = Integer.parseInt(currentByte1.substring(4),2);
	 	
	   if(checkTemp > 9) {
               return outrange;
           } 
	   else if(checkTemp >= 0 && checkTemp <= 9) {
               checkTemp = checkTemp*0.1f;
               checkTemp += Integer.parseInt(currentByte1.substring(0, 4),2);
               checkTemp += Integer.parseInt(currentByte2.substring(4, 8),2)*10;
               if(currentByte2.charAt(0) == '0')
                    checkTemp *= -1;
               return checkTemp;
           }
           else {
               return outrange;
           }
	}

  	/**
  	 * Refreshes the summary data, then appends every valid record between oldRecordAddress and the
  	 * current pointer offset, wrapping at the end of memory, and finally moves oldRecordAddress to
  	 * that offset.
  	 */
  	private void updateRecord() throws IOException {

         System.out.println("updating record.txt");
	     long row = lastRowNumberInRecord;
	     float record1[] = inputRecord(row);
	     System.out.println("Row: "+row);

	     int yearupdateRecord =2008;
	     // With no data rows or a single row, the last row's date is replaced by month 1, day 1
	     // and weekday 6.
	     if (row != 0 && row != 1){
	         yearupdateRecord = 2008;
	     }
	     else {
	         record1[0] = 2008f;
	         record1[1] = 6;
	         record1[2] = 1;
	         record1[3] = 1;
	         lastyear = yearupdateRecord;

	     }
	     
	     GregorianCalendar lastDate = new GregorianCalendar();

	     int wday = (int)(record1[1]);
	    
		 long nextEmptyRecordAddress;
 
	     int yrs = checkyear(lastyear, (int)record1[2], (int)record1[3], wday);
    System.out.println(" yrs     "+yrs);	
	  // A last row whose hour is below oldHour counts as a new day, as does interval 11; the
	  // weekday and date are then compared for a new week or month.
	  if ((int)record1[4] < oldHour || interval == 11 ) {
                oldHour = (int)record1[4];
		preYesSet = true;
                if (wday < oldDayOfWeek) {
                  oldDayOfWeek = wday;
                  preWeekSet = true;
                }
                if ((int)record1[3] < oldDay) {
                  oldDay = (int)record1[3];
                  preMonthSet = true;
                }
              }
	     
	     lastDate.set(yrs,(int)record1[2]-1,(int)record1[3],(int)record1[4],(int)record1[5],0);
	     setYear(yrs);
	     lastyear =yrs;
		 lastDate.set(Calendar.MILLISECOND, 0);
		 lastyear = lastDate.get(Calendar.YEAR);
	     // Same pointer decoding as in the constructor, read afresh for this pass.
	     pointerByte= getByteFromBin(0x00FF, "./EEPROM.bin");
	     pointerHighByte= getByteFromBin(0x00FD, "./EEPROM.bin");
	     if (VERSION_ == 1 || VERSION_ == 2) nextEmptyRecordAddress = (Integer.parseInt(pointerByte.substring(4),2) + Integer.parseInt(pointerByte.substring(0,4),2)*16);
	     else nextEmptyRecordAddress = (Integer.parseInt(pointerByte.substring(4),2) + Integer.parseInt(pointerByte.substring(0,4),2)*16 + Integer.parseInt(pointerHighByte.substring(4),2)*256);
	     nextEmptyRecordAddress = nextEmptyRecordAddress*38 + 257;

	     if (VERSION_ == 1 || VERSION_ == 2) {
	     	if(nextEmptyRecordAddress == 9947) nextEmptyRecordAddress = 257;
	     } else {
	     	if( nextEmptyRecordAddress > 131072) nextEmptyRecordAddress = 257;
             }

	     System.out.println(pointerByte+"   "+pointerHighByte+"   "+nextEmptyRecordAddress);
	     
                inputDataFromBin();
                 File outputFile = new File(OUTPUT_RECORDS_FILE);

                 FileWriter out = new FileWriter(outputFile, true);
		         GregorianCalendar recordDate = new GregorianCalendar();
                 // Read bound for the wrapped case: 8161 unless MEMsize is 32768 or 131072.
                 long readLimit=8161;
             if (MEMsize == 32768) readLimit =32747;
             else if (MEMsize == 131072) readLimit =131053;
             
	// If the pointer lies before oldRecordAddress, reading first runs to readLimit and then
	// restarts at the first record.
	long templimit = nextEmptyRecordAddress;
             if (oldRecordAddress > nextEmptyRecordAddress) templimit = readLimit;

		for (long addr=oldRecordAddress;addr <templimit;addr+=38) {
				
			int output1[] = getTimeStampFromBin(addr);
	
			// Records with impossible timestamps, as all-ones bytes give, are skipped.
			if (output1[1] <= 12 && output1[2] <= 31 && output1[3] < 24 && output1[4] < 60) { 

	              if (yearupdateRecord > 2164) {
	                yearupdateRecord =2005;
	                year = 2005;
	              }
           yrs = checkyear(lastyear, output1[1], output1[2], output1[0]);
	               yrs = 2008;
			// Same day, week and month change checks as above, applied per record.
			if (output1[3] < oldHour || interval == 11 ) {
	                        oldHour = output1[3];
				preYesSet = true;
	                	if (output1[0] < oldDayOfWeek) {
        	                  oldDayOfWeek = output1[0];
                	          preWeekSet = true;
                        	}
	                        if (output1[2] < oldDay) {
        	                  oldDay = output1[2];
                	          preMonthSet = true;
                        	}
	              	}
			lastDate.set(yrs,output1[1]-1,output1[2],output1[3],output1[4],0);
			setYear(yrs);
			lastyear =yrs;

		
			System.out.println("  lastDate: "+lastDate.getTime().toString());

	                  recordDate.set(Calendar.MILLISECOND, 0);
			recordDate.set(lastyear,output1[1]-1,output1[2],output1[3],output1[4],0);
			recordDate.set(Calendar.MILLISECOND, 0);
	
                	if (month<=12 && day<=31) {

		  if (lastyear > yearupdateRecord) {
	              setYear(lastyear);
	                  }           
		
		setYear(lastyear);

				// Only years after 2005 are printed, and each printed line gets its line end here.
				if (year > 2005) {		
					printRecord(addr, out);
					out.write(System.getProperty("line.separator"));
				  	lastDate = (GregorianCalendar)recordDate.clone();
					lastDate.set(Calendar.MILLISECOND, 0);
					System.out.println("appended record: "+addr +" recordDate: "+recordDate.getTime().toString());
				}
			}
	
			}
			// At the end of memory addr is set to 0xDB (219), and the loop's += 38 makes 257, the
			// first record, with the limit now the pointer offset.
			if((MEMsize == 8192 && (addr) >= 8123) || (MEMsize == 32768 && (addr) > 32708) ||( MEMsize == 131072 && (addr) > 131014)) {
	
			   addr=0x00DB;
			   templimit = nextEmptyRecordAddress;
			}
		}  
			out.close();
							
	        // Records up to the pointer are now in the file, so the next pass starts here.
	        oldRecordAddress = nextEmptyRecordAddress;
	
  	}

	private int checkyear(int yr, int mon, int date, int wk) {
		GregorianCalendar yeartemp = new GregorianCalendar(); 
		boolean found = false;
	for(int iyr = yr-2;iyr<=yr+4;iyr++) {
	  if (!found) {
            yeartemp.set(iyr,mon-1,date,12,0,0);
            yeartemp.set(Calendar.MILLISECOND, 0);
            int weekday = yeartemp.get(Calendar.DAY_OF_WEEK);
            // Converts Calendar's Sunday-first numbering to 1–7 with Monday as 1 and Sunday as 7.
            if (--weekday == 0) weekday = 7;
	     if (wk == weekday) found = true;
	     }
	   }
	   return 2008;
	}
   
    /**
     * Returns the 33 fields of line row, where row 0 is the heading; each call opens the file and
     * reads past every earlier line. A missing line or fewer than 33 tab-ended fields turns into
     * an IOException naming the row.
     */
    private float[] inputRecord(long row) throws IOException {

        String record[] = new String[33];
        File inputFile = new File(OUTPUT_RECORDS_FILE);
        try (FileInputStream input = new FileInputStream(inputFile)) {
          BufferedReader in = new BufferedReader( new InputStreamReader (input) );
          for (long k=0; k<row; k++) {
           in.readLine();
          }
          String currentLine = in.readLine();
          int i = 0;
          int initial = i;
          char currentChar;
            for (int j=0; j<33; j++) {
              currentChar = currentLine.charAt(i);
              // readLine drops the line end, so fields end at tabs; printRecord ends every field,
              // the last included, with a tab.
              while (currentChar != 0x09 && currentChar != 0x0A) {    // get data until TAB or newline
                i++;
                currentChar = currentLine.charAt(i);
              }
              record[j] = currentLine.substring(initial, i);
              initial = i+1;
              i++;
            }
		  } catch (Exception e) {
          	System.out.println("Error: inputRecord"+e);
          	throw new IOException("inputRecord row "+row+": "+e);
          }

		  return MapData(record);
    }

    /**
     * Parses the 33 strings into floats. A failed temperature column (6, 8, …, 16) sets that
     * temperature and the humidity after it to 999, and the humidity is then not parsed. Failed
     * wind chill or columns 27 and up give 999, pressure gives 0, weather names map to status
     * codes and other columns stay 0.
     */
    private float[] MapData(String MDrecord[]) {
        float MapRecord[] = new float[33];
        
        //convert strings to float
        for(int i=0; i<33; i++) {
          try {
          // Only an entry set to 999 by the preceding temperature column is skipped; fresh entries
          // are 0.
          if(MapRecord[i] != 999) {
            MapRecord[i] = Float.parseFloat(MDrecord[i]);
          }               
          } catch (NumberFormatException e) {
               if(i != 6 && i != 8 && i != 10 && i != 12 && i != 14 && i != 16) {
                    if(i == 21 || i > 26) {
                           MapRecord[i] = 999;
                    } else {
                          if(i == 19) {
                               MapRecord[i] = 0;
                           } else {
                               if(i == 20) {
                                if(MDrecord[i].equals("Heavy Snow")) MapRecord[i] = 0;
                                else if(MDrecord[i].equals("Little Snow")) MapRecord[i] = 1;
                                else if(MDrecord[i].equals("Heavy Rain")) MapRecord[i] = 2;
                                else if(MDrecord[i].equals("Little Rain")) MapRecord[i] = 3;
                                else if(MDrecord[i].equals("Cloudy")) MapRecord[i] = 4;
                                else if(MDrecord[i].equals("Little Cloudy")) MapRecord[i] = 5;
                                else if(MDrecord[i].equals("Sunny")) MapRecord[i] = 6;
                                else if(MDrecord[i].equals("UnstableHS")) MapRecord[i] = 8;
                                else if(MDrecord[i].equals("UnstableLS")) MapRecord[i] = 9;
                                else if(MDrecord[i].equals("UnstableHR")) MapRecord[i] = 10;
                                else if(MDrecord[i].equals("UnstableLR")) MapRecord[i] = 11;
                                else if(MDrecord[i].equals("UnstableC")) MapRecord[i] = 12;
                                else if(MDrecord[i].equals("UnstableLC")) MapRecord[i] = 13;
                                else if(MDrecord[i].equals("UnstableS")) MapRecord[i] = 14;
                                else if(MDrecord[i].equals("INVALID")) MapRecord[i] = 15;
                               }
                           }
	              }
                  } else {
                          MapRecord[i] = 999;
                          MapRecord[i+1] = 999;
                   }
               }
           }
          return MapRecord;
     }
 
    /**
     * Counts lines and subtracts the heading, so N data rows give N and an empty file gives −1.
     */
    private long getLastRowNumberInRecord() throws IOException {
        File inputFile = new File(OUTPUT_RECORDS_FILE);
        FileInputStream input = new FileInputStream(inputFile);
        BufferedReader in = new BufferedReader( new InputStreamReader (input) );
        int lastRow = 0;
        while(in.readLine() != null) {
          lastRow++;
        }
        lastRow--;
        in.close();
        input.close();
	    return lastRow;
    }

    /**
     * Walks backward from the last row to the first row whose date is not later than inputDate. If
     * the walk reaches row 0 without a match, the first data row, 1, is returned.
     */
    private long getRowNumberInRecord(GregorianCalendar inputDate) throws IOException {

	     // Each probe reads its row through inputRecord, which rereads the file from the top, so a
	     // long walk repeats much reading.
	     long row = lastRowNumberInRecord;
	     GregorianCalendar recordDate = new GregorianCalendar();

	     long inputRow = 1; 
			
	     while(row > 0) {
	          float record[] = inputRecord(row);
                    
                  recordDate.set((int)record[0], (int)record[2]-1, (int)record[3], (int)record[4], (int)record[5], 0);
                  recordDate.set(Calendar.MILLISECOND, 0);
                 
		  if (recordDate.after(inputDate)) row--;
		  else {
               inputRow = row;
               break;
		  }
		}
		return inputRow;
    }

    /**
     * Loads the given row, normally the newest, into the in_ fields and derives dew points and the
     * hour, 24-hour and total rain from the rows before it. Trends and moon phase are random, and
     * the rain display fields are refreshed at the end.
     */
    public void inputAllDataFromRow(long lastRow) throws IOException {
			float record[] = inputRecord(lastRow);
			System.out.println("updating................7 inputAllDataFromRow");

			GregorianCalendar recordDate = new GregorianCalendar();
			// Seconds −1 make this one second before the row's minute, so 10:00 becomes 09:59:59,
			// and the hour, day and midnight bounds below are taken from that time.
			recordDate.set((int)record[0],(int)record[2]-1,(int)record[3],(int)record[4],(int)record[5],-1);
			recordDate.set(Calendar.MILLISECOND, 0);
			
			in_second = 0;
			in_minute = (int)record[5];
			in_hour = (int)record[4];
			in_dayOfWeek = (int)record[1];
			in_day = (int)record[3]; 
			in_month = (int)record[2];
			in_year = (int)record[0]; 

			in_tempUnit = "C";
		 	
			
			for(int i=0; i<=5; i++){
				in_temp[i] = record[6+2*i];
				in_tempTrend[i] = (int) rand(3);
			}
			for(int i=0; i<=5; i++){
				in_humid[i] = (int)record[7+2*i];
				in_humidTrend[i] = (int) rand(3);				
				// Dew point by the Magnus formula, only for humidity under 100 and temperature
				// between 0 and 70: 20 °C and 50 % give v ≈ 11.66 hPa and a dew point of about 9.3
				// °C.
				if(in_humid[i] < 100 && in_temp[i] > 0 && in_temp[i] < 70) {
					float v = in_humid[i]*0.01f*6.112f*(float)Math.exp(17.62*in_temp[i]/(in_temp[i]+243.12));
					in_dewPoint[i] = (float)(243.12*Math.log(v) - 440.1)/(float)(19.43 - Math.log(v));
				}else {
					in_dewPoint[i] = 999;
				}
			}
		
			in_pressure = record[19]; 
			in_uvCurrent = record[18];
		
			in_moonPhase = (int) rand(12);
			in_windChill = record[21];
			int direction = (int)record[24];
			 direction &=0x000F;
			 // The low nibble of the wind byte names one of 16 sectors of 22.5°, so 0xA gives "SW"
			 // and 225.
			 if(direction == 0x0) {in_windDir = "N"; in_windBearing = 0;}
			 else if(direction == 0x1) {in_windDir = "NNE"; in_windBearing = 22.5f;}
			 else if(direction == 0x2) {in_windDir = "NE"; in_windBearing = 45;}
			 else if(direction == 0x3) {in_windDir = "ENE"; in_windBearing = 67.5f;}
			 else if(direction == 0x4) {in_windDir = "E"; in_windBearing = 90;}
			 else if(direction == 0x5) {in_windDir = "ESE"; in_windBearing = 112.5f;}
			 else if(direction == 0x6) {in_windDir = "SE"; in_windBearing = 135;}
			 else if(direction == 0x7) {in_windDir = "SSE"; in_windBearing = 157.5f;}
			 else if(direction == 0x8) {in_windDir = "S"; in_windBearing = 180;}
			 else if(direction == 0x9) {in_windDir = "SSW"; in_windBearing = 202.5f;}
			 else if(direction == 0xA) {in_windDir = "SW"; in_windBearing = 225;}
			 else if(direction == 0xB) {in_windDir = "WSW"; in_windBearing = 247.5f;}
			 else if(direction == 0xC) {in_windDir = "W"; in_windBearing = 270;}
			 else if(direction == 0xD) {in_windDir = "WNW"; in_windBearing = 292.5f;}
			 else if(direction == 0xE) {in_windDir = "NW"; in_windBearing = 315;}
			 else if(direction == 0xF) {in_windDir = "NNW"; in_windBearing = 337.5f;}
			 windDir = in_windDir;
	
			in_windSpeedCurrent = record[23];
			in_windGustCurrent = record[22];

			//rain
			float in_rainCurrent = record[25];
			// The newest counter value; the hour and 24-hour baselines start at it, so rain stays
			// 0 unless older rows lower them.
			rainCount = (int)in_rainCurrent;
			System.out.println("rainCount "+rainCount);
		        float rainCHour = in_rainCurrent;
			float rainC24 = in_rainCurrent;
		        HourSet = false;
                	hr24Set = false;
		        boolean Today_set = false;
	        	boolean resync = false;
                
                   // A rain mark on the newest row blocks every baseline move and makes the
                   // backward walk stop before it starts (unless the row is dated 1 January 2005),
                   // leaving hour and 24-hour rain at 0.
                   if(((int)record[24]&0xF0) == 0xD0) { 
		          HourSet = true;
                	  hr24Set = true;
		          Today_set = true;
			   resync = true;
	           }
                   float rainToday = in_rainCurrent;
			in_weatherStatus = (int)record[20];

		GregorianCalendar hourBeforeDate = (GregorianCalendar)recordDate.clone();
		hourBeforeDate.add(Calendar.HOUR_OF_DAY,-1);
                hourBeforeDate.set(Calendar.MILLISECOND, 0);
			
		GregorianCalendar dayBeforeDate = (GregorianCalendar)recordDate.clone();
		dayBeforeDate.add(Calendar.HOUR_OF_DAY,-24);
                dayBeforeDate.set(Calendar.MILLISECOND, 0);

		GregorianCalendar todayDate = (GregorianCalendar)recordDate.clone();
		todayDate.set(Calendar.HOUR_OF_DAY,0);
		
	
          long row = lastRow-1;
		
		record = inputRecord(lastRow);
		recordDate.set((int)record[0],(int)record[2]-1,(int)record[3],(int)record[4],(int)record[5],0);

		GregorianCalendar resyncDate = new GregorianCalendar();
		resyncDate.set(0, 0, 0, 0,0,0);
		resyncDate.set(Calendar.MILLISECOND, 0);
		float syncCount = in_rainCurrent;
		// Walks back while rows are newer than 24 hours before and no rain mark has been met; rows
		// dated 1 January 2005 also keep it going. Each pass handles the row read at the end of
		// the previous one, starting with the newest.
		while((recordDate.after(dayBeforeDate) && row >= 0 && !resync) || ((int)record[0]==2005 && (int)record[2]==1 && (int)record[3] == 1) || (recordDate==dayBeforeDate && row > 0)) {
 
                   // RAIN_CYCLE
                  if(((int)record[24]&0xF0) == 0xD0) {
			  // A marked row stops the walk, and its counter becomes the baseline for whichever
			  // window it falls in.
			  resync = true;
			  syncCount = record[25];					  
			  resyncDate.set((int)record[0],(int)record[2]-1,(int)record[3],(int)record[4],(int)record[5],0);				                                                          
	          }

            // While inside the last hour, each older row moves the hour baseline to its counter,
            // so it ends at the oldest row within the hour.
            if((recordDate.after(hourBeforeDate) || recordDate == hourBeforeDate) && !HourSet && !resync) {
	                 rainCHour = record[25];
		    }
  
    	    if((recordDate.after(dayBeforeDate) || recordDate == dayBeforeDate) && !hr24Set && !resync) {
		          rainC24 = record[25];
            }

	   if((recordDate.before(todayDate) || recordDate == todayDate) && !Today_set && !resync) {
		         rainToday = record[25];
			   Today_set = true;
	    }
				                                  
            // The row is read before row is decremented, so each pass works on the row read at the
            // end of the pass before.
            record = inputRecord(row); 
            row--;			 			  
	        recordDate.set((int)record[0],(int)record[2]-1,(int)record[3],(int)record[4],(int)record[5],0);        
	    	  recordDate.set(Calendar.MILLISECOND, 0);
		 }

             // A marked row replaces a baseline only when it lies inside the hour or 24-hour
             // window.
             if(resync) {
                 if(resyncDate.after(hourBeforeDate) || resyncDate == hourBeforeDate)
                     rainCHour = syncCount;

		           if(resyncDate.after(dayBeforeDate) || resyncDate == dayBeforeDate) 
			         rainC24 = syncCount;
             }		
  
		        // Counter wrap: with the current count under 200 and a baseline above 65335 the
		        // baseline goes negative, so 65500 and 100 give −36 and 136 counts in the hour.
		        if (in_rainCurrent < 200 && rainCHour > 65335) rainCHour -= 65536;
		        if (in_rainCurrent < 400 && rainC24 > 65135) rainC24 -= 65536;
			 
		        // Total since the stored base; a negative result means the counter wrapped, so
		        // 65536 is added, the carry count goes up and rainbase.dat is rewritten through
		        // clearRain.
		        int rainCountTotal = (int)(in_rainCurrent + rainCountHigh*65536 - (rainCountBase + rainCountBaseHigh*65536));
		        if (rainCountTotal < 0){
		          rainCountTotal += 65536;
		          rainCountHigh++;
		          clearRain(rainCountBase);
		        }	
		
		        // Counts are truncated to ints before the subtraction.
		        rainCountHour = (int)in_rainCurrent-(int)rainCHour;
		        rainCount24 = (int)in_rainCurrent-(int)rainC24;
			
		        // Same count-to-millimetre scaling as rainFromCounts, with negative results set to
		        // 0 below.
		        if (VERSION_ == 1 || VERSION_ == 2 || VERSION_ == 3) { 
			      in_rainHour = rainCountHour*0.6875f;
			      in_rain24 = rainCount24*0.6875f;
			      in_rainTotal = (rainCountTotal*0.6875f);
		    	}else{	
			      in_rainHour = decimalPlaces(decimalPlaces(rainCountHour*0.6875f)*1.026);
			      in_rain24 = decimalPlaces(decimalPlaces(rainCount24*0.6875f)*1.026);
			      in_rainTotal = decimalPlaces(decimalPlaces(rainCountTotal*0.6875f)*1.026);
		    	}	
 		        if (in_rainHour < 0) in_rainHour = 0;
		        if (in_rain24 < 0) in_rain24 = 0;
		        if (in_rainTotal < 0) in_rainTotal = 0;
		        updateRainData();
			  	    
		    System.out.println("updating................7 inputAllDataFromRow finished");
	}

	void updateRain() {
    		
	}
	
	/**
	 * Wipes the stored data as clearmem does and also deletes version.bin, so the next
	 * checkVersion finds no version.
	 */
	public void clearRecord() {
		
		clearmem();
		try {
		  File binFile = new File("./version.bin");
	          binFile.delete();
		} catch (Exception e) {
                  System.out.println("Err File delete unsuccessful: version.bin");
                }

    }
		
	/**
	 * Empties RECORDS.txt, refills EEPROM.bin with 0xFF bytes, deletes instant.bin and
	 * instant.txt, rewrites rainbase.dat and closes both dialogs. Each step has its own try, so
	 * one failure does not stop the rest.
	 */
	private void clearmem() {
		try {
		  File inputFile = new File(OUTPUT_RECORDS_FILE);
		  FileWriter outrec = new FileWriter(inputFile, false);
		  outrec.close();
                } catch (Exception e) {
                  System.out.println("Error: "+"records.txt"+e);
                }
                      
		try {
		  FileOutputStream outp = new FileOutputStream("./EEPROM.bin");
                  // 0x1FFF inclusive is 8192 bytes; each reads back as "11111111", whose month 15
                  // fails updateRecord's timestamp check.
                  for(int i=0; i<=0x1FFF; i++){
                    outp.write(0xFF);
                  }
		  outp.close();
		} catch (Exception e) {
                  System.out.println("Err File delete unsuccessful: eeprom.bin");
                }

		try {
		  File binFile = new File("./instant.bin");
	          binFile.delete();
		} catch (Exception e) {
                  System.out.println("Err File delete unsuccessful: instant.bin");
                }
		            		
		try {
		  File binFile = new File("./instant.txt");
	          binFile.delete();
		} catch (Exception e) {
                  System.out.println("Err File delete unsuccessful: instant.txt");
                }
					        
	        clearRain(rainCountBase);
			                                                                      
                if(warning1 != null){
                    warning1.dispose();
                }
                if(warning2 != null){
                    warning2.dispose();
                }
	}

    /**
     * Writes number as the base count, low byte then high byte, followed by rainCountBaseHigh and
     * rainCountHigh, the order the constructor reads back: 700 is written as 188 then 2. write
     * keeps only the low 8 bits of the last two fields.
     */
    public void clearRain(int number){

		System.out.println("Base "+rainCountBase+"  "+rainCountBaseHigh);
		System.out.println("Count "+rainCount+"  "+rainCountHigh);
		
             try {            
 		    FileOutputStream RainFile = new FileOutputStream("./rainbase.dat");
                    	RainFile.write(number&0xff);
	                RainFile.write((number>>8)&0xff);
		        RainFile.write(rainCountBaseHigh);
		        RainFile.write(rainCountHigh);
		        RainFile.close();    
			                    
	      } catch (Exception e) {
		         System.out.println("Error: write rain base"+e);
		  }  
	}

    /**
     * Reads version.bin and sets VERSION_, INSTADDR_, MEMsize and LIMIT_ from its two bytes.
     * Without the file it shows warning1 and, when a station is connected, asks USBwrap for the
     * version while leaving the fields unchanged.
     */
    private void checkVersion() {
		 	//===== get version  ======================================================================
                   String[] version = null;
                   try{
		         System.out.println("........1");
				 version = getVersion();
		         } catch (IOException ioe) {
		     	        System.out.println("No version is found");
                 	      	warning1.setVisible(true);                   //warning1

                          if( usbwrap == null) usbwrap = new USBwrap();
     	                  String connection = usbwrap.USBConnection();		 
     	                  if (connection.equals("NOT CONNECTED")) {
			  	System.out.println("Not Connected"+".......warning1");
          	          } else if (connection.equals("CONNECTED")) {  							//firmware version read
			  	System.out.println("........2");
				if( warning1 != null) warning1.dispose();
			  	warning2.setVisible(true);                   //version read
          			usbwrap.findVersion();
			  	System.out.println("........3");
          	        }	     
                    }
                    
		  if(version == null) {
					System.out.println("........7.7");
		  }else{					
					  int versionDec;
					  System.out.println("........8");
					  // The first byte is the version; 255 is taken as 1, and values outside 0–4
					  // leave the fields as they were.
					  versionDec = Integer.parseInt(version[0],2);
					  System.out.println(" Version     ==============="+versionDec);
					  if(versionDec == 255) versionDec = 1;
					  System.out.println("Ver:"+versionDec);
					  switch(versionDec) {
			
						case 1: 
							VERSION_ = 1;
							INSTADDR_ = 8192;
							break;
			
						case 2:
							VERSION_ = 2;
							INSTADDR_ = 8192;
							break;
			
						case 3:
							VERSION_ = 3;
							INSTADDR_ = 131072;
							break;
						case 4:
							VERSION_ = 4;
							INSTADDR_ = 131072;
							break;

						// Version 0 closes both dialogs and ends the program with status 1.
						case 0: 
							if( warning1 != null) warning1.dispose();
							if( warning2 != null) warning2.dispose();
							System.exit(1);
							break;
					   	default: 
							break; 
					   } 
			
					
					 System.out.println("before memdec");
					   // The second byte picks the memory size; 255 means code 0, 8192 bytes.
					   // LIMIT_ matches the read limits updateRecord uses and is passed to
					   // ReadAll.
					   memoryDec = Integer.parseInt(version[1],2);
					   if(memoryDec == 255) memoryDec = 0;
					   System.out.println("MEMDEC:"+memoryDec+"  instaddr:"+INSTADDR_);
					   switch(memoryDec) {
			
						case 0: 
							MEMsize = 8192;
							LIMIT_ = 8161;
							break;
			
						case 1: 
							MEMsize = 32768;
							LIMIT_ = 32747;
							break;
			
						case 2: 
							MEMsize = 131072;
							LIMIT_ = 131053;
							break;
			
						case 3: 
							MEMsize = 65536;
							LIMIT_ = 65503;
							break;
			
						default:
							break;
					   }
					   System.out.println("MEM:"+MEMsize);
		}

	}

   	/**
   	 * Reads the first two bytes of version.bin as binary strings; a missing file throws, which
   	 * checkVersion treats as no version.
   	 */
   	private String[] getVersion() throws IOException {

        String inputBuffer[] = new String[2];
		File inputFile = new File("./version.bin");
        FileInputStream in = new FileInputStream(inputFile);
        inputBuffer[0] = getBinaryString((char)in.read());
		inputBuffer[1] = getBinaryString((char)in.read());
        in.close();
		return inputBuffer;
  	}


}
