import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Not modal, because Data reads the station while it shows.
 */
class Warning2 extends JFrame {
    public Warning2() {
        super("Weather Station");
        add(new JLabel("  Data is being read from the weather station, please wait.  "));
        pack();
        setLocationRelativeTo(null);
    }
}
