package com.priveria.radioespanna.stations;

/**
 * A Station that also holds a public, mutable favourites count set at construction.
 */
public class StationFav extends Station{
    public int favoritesCount;
    public StationFav(int id, String name, String url, String frequencyFm, String logo, int favoritesCount) {
        super(id, name, url, frequencyFm, logo);
        this.favoritesCount = favoritesCount;
    }
}
