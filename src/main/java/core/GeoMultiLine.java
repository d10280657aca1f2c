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
        // Same (srid, y, x) order as DatabaseReader.psRSGetPostGISPoint.
        for (Point p : line.getPoints()) {
            coordinates.add(new Coordinate(p.getSrid(), p.y, p.x));
        }
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }
}
