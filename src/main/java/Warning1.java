import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Not modal, because Data goes on after setVisible(true).
 */
class Warning1 extends JFrame {
    public Warning1() {
        super("Weather Station");
        add(new JLabel("  The weather station is not connected.  "));
        pack();
        setLocationRelativeTo(null);
    }
}
