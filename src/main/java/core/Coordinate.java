package core;

/**
 * A point on the earth; the SRID is null when the source gives none.
 */
public class Coordinate {

    /**
     * Integer rather than int so that a missing SRID stays null instead of reading as 0.
     */
    private final Integer srid;
    private final double latitude;
    private final double longitude;

    public Coordinate(Integer srid, double latitude, double longitude) {
        this.srid = srid;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Integer getSrid() {
        return srid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
