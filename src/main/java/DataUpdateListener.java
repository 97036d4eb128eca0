/**
 * Hears each DataUpdateEvent that Data sends after a refresh or a change of a display setting.
 */
interface DataUpdateListener {
    void dataUpdateOccured(DataUpdateEvent e);
}
