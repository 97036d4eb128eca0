import java.util.EventObject;

/**
 * Tells a DataUpdateListener that the display fields of its source, a Data, have changed.
 */
class DataUpdateEvent extends EventObject {
    public DataUpdateEvent(Data source) {
        super(source);
    }
}
