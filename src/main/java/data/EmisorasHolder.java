package data;

/**
 * The database that the station-list answer is stored in.
 */
public final class EmisorasHolder {
    public final StationDatabase database;

    public EmisorasHolder(StationDatabase database) {
        this.database = database;
    }
}
