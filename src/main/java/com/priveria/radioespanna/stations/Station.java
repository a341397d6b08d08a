package com.priveria.radioespanna.stations;

/**
 * A radio station as the API lists it. Two stations are the same station when their ids match.
 */
public class Station {
    public int id;
    public String name;
    public String url;
    public String secondUrl;
    public String thirdUrl;
    public String image;
    public String city;
    public String province;
    public String frequency;
    public int geoblocked;
    public String song;
    public String artist;
    public String genre;
    public String region;

    public Station(int id, String name, String url, String image) {
        this(id, name, url, null, image);
    }

    public Station(int id, String name, String url, String frequency, String image) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.frequency = frequency;
        this.image = image;
    }

    /**
     * The image file name on the API's image path.
     */
    public String getImageName() {
        return image;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Station && ((Station) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
