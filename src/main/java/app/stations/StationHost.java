package app.stations;

/**
 * The activity that holds the station tabs and plays what they select.
 */
public interface StationHost {
}
