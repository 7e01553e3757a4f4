package cn.galleno.football.ad;

import java.io.Serializable;

/**
 * A place to show on the map: its coordinates as the server sends them (decimal strings, empty
 * when unknown), its name and its address. Screens pass it to MapActivity as an Intent extra.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String latitude;
    private final String longitude;
    private final String name;
    private final String address;

    public Location(String latitude, String longitude, String name, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
