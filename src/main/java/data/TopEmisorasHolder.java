package data;

/**
 * The database that the top-stations answer is stored in.
 */
public final class TopEmisorasHolder {
    public final StationDatabase database;

    public TopEmisorasHolder(StationDatabase database) {
        this.database = database;
    }
}
