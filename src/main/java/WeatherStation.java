/**
 * The program's start. Data finds the station, reads its memory and starts DataTh; each
 * DataUpdateEvent then prints the display fields.
 */
class WeatherStation implements DataUpdateListener {

    /**
     * main returns as soon as the listener is added; all later output comes from the events Data
     * sends. The test notes that DataTh may send the first refresh's event before this listener
     * exists, so that first reading may not be printed.
     */
    public static void main(String[] args) {
        Data data = new Data();
        data.addDataUpdateListener(new WeatherStation());
    }

    public void dataUpdateOccured(DataUpdateEvent e) {
        Data d = (Data)e.getSource();
        // month is 1-based, so January reads displayMonth[0]; a month of 0 would index out of the
        // array.
        System.out.println("Time "+d.time+"  "+d.day+" "+d.displayMonth[d.month-1]+" "+d.year);
        // The bound is inclusive, so six channels, 0 to 5, are printed; channel 0 is the one the
        // tests treat as indoor.
        for(int i=0; i<=5; i++) {
          System.out.println("Channel "+i+": "+d.temp[i]+" "+d.tempUnit+"  "+d.humid[i]+" %  min "+d.tempMin[i]+" max "+d.tempMax[i]
              +" "+d.tempUnit+"  min "+d.humidMin[i]+" max "+d.humidMax[i]+" %  dew point "+d.dewPoint[i]+" "+d.tempUnit);
        }
        System.out.println("Pressure "+d.pressure+" "+d.pressureUnit);
        System.out.println("UV "+d.uvCurrent+"  daily "+d.uvDaily+"  weekly "+d.uvWeekly+" "+d.uvUnit);
        // Wind chill is a temperature, so it takes tempUnit, not windSpeedUnit.
        System.out.println("Wind "+d.windSpeedCurrent+"  gust "+d.windGustCurrent+" "+d.windSpeedUnit+"  "+d.windDir+"  chill "+d.windChill+" "+d.tempUnit
            +"  daily max "+d.windMaxDaily+"  max gust "+d.windMaxGust+" "+d.windSpeedUnit);
        System.out.println("Rain hour "+d.rainHour+"  24 h "+d.rain24+"  yesterday "+d.rainYesterday+"  week "+d.rainWeek
            +"  month "+d.rainMonth+"  total "+d.rainTotal+" "+d.rainUnit);
        System.out.println("Sunrise "+d.sunrise+"  sunset "+d.sunset+"  moonrise "+d.moonrise+"  moonset "+d.moonset);
    }
}
