package core;

import java.util.ArrayList;
import java.util.List;

import org.postgis.LineString;
import org.postgis.Point;

/**
 * The points of a PostGIS line string, in order.
 */
public class GeoMultiLine {

    private final List<Coordinate> coordinates = new ArrayList<>();

    public GeoMultiLine(LineString line) {
        // Same (srid, y, x) order as DatabaseReader.psRSGetPostGISPoint; the SRID is the line's,
        // as its points carry none of their own.
        for (Point p : line.getPoints()) {
            // y goes to latitude and x to longitude, so the point (2 3) gives latitude 3,
            // longitude 2.
            coordinates.add(new Coordinate(line.getSrid(), p.y, p.x));
        }
    }

    public List<Coordinate> getCoordinates() {
        // Returns the list itself, so changes made by the caller show up in this object.
        return coordinates;
    }
}
