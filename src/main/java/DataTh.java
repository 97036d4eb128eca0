/**
 * Refreshes Data at once, then every interval minutes after the station memory is read again.
 * It stops when data.finish is set or the thread is interrupted.
 */
class DataTh implements Runnable {
    Data data;
    USBwrap usbwrap;

    public DataTh(Data data, USBwrap usbwrap) {
        this.data = data;
        this.usbwrap = usbwrap;
    }

    public void run() {
        data.updateDataActionPerformed();
        while (!data.finish) {
          try {
            Thread.sleep(data.interval*60000L);
          } catch (InterruptedException e) {
            System.out.println("DataTh interrupted");
            return;
          }
          if (data.finish) return;
          if (usbwrap.USBConnection().equals("CONNECTED")) {
            System.out.println("DataTh read "+usbwrap.ReadAll(Data.VERSION_, Data.MEMsize, Data.LIMIT_));
          }
          data.updateDataActionPerformed();
        }
    }
}
