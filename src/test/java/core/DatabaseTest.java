/*
 * Exercises the database classes against a live PostgreSQL server. The tests cover reader
 * connections and the application name, the life cycle of named statements and their result sets,
 * and the typed getters for scalars, geometries and arrays. For the getters, they check both NULL
 * columns and columns of the wrong type. Further tests check that a fetch size is accepted only
 * inside a transaction, that the writer runs updates and detects duplicate keys, and how
 * DatabaseException builds its message. Most tests create a fresh reader or writer, and readRow
 * gives the getter tests a single row to read from.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.postgis.LineString;

/**
 * Runs against the database of the "default" entry of database.properties, with schema.sql
 * applied.
 */
class DatabaseTest {

    /** A reader positioned on the one row of the query, under the name "q". */
    private static DatabaseReader readRow(String select) throws DatabaseException {
        DatabaseReader dbr = new DatabaseReader();
        dbr.psCreate("q", select);
        dbr.psQuery("q");
        // Fails the test at once if the query returns no row, so the getter tests always read
        // columns of an existing first row.
        assertTrue(dbr.psRSNext("q"));
        return dbr;
    }

    @Test
    void timeOfDayMainWritesAndReadsBack() {
        // The real stdout is kept and put back in finally, even if main throws, so later tests do
        // not print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            TimeOfDay.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = captured.toString();
        // The expected statement text shows the time with all three millisecond digits, 039.
        assertTrue(printed.contains("INSERT INTO public.aa ( tt ) VALUES ( ('15:13:02.039'::time) )"), printed);
        assertTrue(printed.contains("DEBUG: 15:13:02.039"), printed);
        // The value read back after a null was written is expected to print as (null).
        assertTrue(printed.contains("DEBUG: (null)"), printed);
    }

    @Test
    void readerConnections() throws Exception {
        // The second argument is expected to become the application name, which the query below
        // reads back with current_setting.
        DatabaseReader dbr = new DatabaseReader("default", "core-test");
        assertTrue(dbr.getConnection().isReadOnly());
        assertEquals("DatabaseReader: postgres@localhost:5432/test", dbr.toString());
        dbr.psCreate("q", "SELECT current_setting('application_name') AS a");
        dbr.psQuery("q");
        dbr.psRSNext("q");
        assertEquals("core-test", dbr.psRSGetVarChar("q", "a"));

        // A reader copied from one built with explicit settings; after reconnect it must still be
        // read-only and hold a Connection different from the first reader's.
        DatabaseReader copy = new DatabaseReader(new DatabaseReader("localhost", 5432, "test", "postgres", ""));
        copy.reconnect();
        assertTrue(copy.getConnection().isReadOnly());
        assertNotSame(dbr.getConnection(), copy.getConnection());

        // An entry with no keys in database.properties must fail with a DatabaseException rather
        // than a raw runtime exception.
        assertThrows(DatabaseException.class, () -> new DatabaseReader("no-such-entry", "core-test"));
    }

    @Test
    void readerStatementsAndResultSets() throws Exception {
        DatabaseReader dbr = new DatabaseReader();
        dbr.psCreate("q", "SELECT n, n * 2 AS twice FROM generate_series(1, 2) AS n");
        // Creating a second statement under a name already in use is expected to throw.
        assertThrows(DatabaseException.class, () -> dbr.psCreate("q", "SELECT 1"));
        dbr.psQuery("q");
        // Querying again while the first ResultSet on q is still open is expected to throw.
        assertThrows(DatabaseException.class, () -> dbr.psQuery("q"));
        assertArrayEquals(new String[] {"n", "twice"}, dbr.psRSColumnNames("q"));
        // generate_series(1, 2) gives two rows; on the second, n is 2, so twice is 4, and a third
        // call returns false.
        assertTrue(dbr.psRSNext("q"));
        assertTrue(dbr.psRSNext("q"));
        assertEquals(4, dbr.psRSGetInteger("q", "twice"));
        assertFalse(dbr.psRSNext("q"));
        // The last row closed the ResultSet, so the name is free for another query.
        assertThrows(DatabaseException.class, () -> dbr.psRSNext("q"));
        // psRSDestroy drops an open ResultSet, and a second destroy on the same name is expected
        // to throw.
        dbr.psQuery("q");
        dbr.psRSDestroy("q");
        assertThrows(DatabaseException.class, () -> dbr.psRSDestroy("q"));
        assertThrows(DatabaseException.class, () -> dbr.psQuery("none"));
        // psDestroy after a query removes the name altogether.
        dbr.psQuery("q");
        dbr.psDestroy("q");
        assertFalse(dbr.psHasPS("q"));
    }

    @Test
    void scalarReaders() throws Exception {
        // One row holds one column of each scalar type plus four NULL columns, so each getter is
        // checked for both a value and null.
        DatabaseReader dbr = readRow("SELECT true AS b, 2::smallint AS s, 3 AS i, 4::bigint AS l,"
            + " 1.5::real AS r, 2.5::double precision AS d, 'abc'::varchar AS v,"
            + " '2026-03-01 12:00:00'::timestamp AS ts, '12:00:00.123456'::time AS t, '15:13:02.390'::time AS t2,"
            + " '\\x0102'::bytea AS by, '123e4567-e89b-12d3-a456-426614174000'::uuid AS u,"
            + " NULL::int AS n, NULL::timestamp AS nts, NULL::time AS nt, NULL::uuid AS nu");
        assertEquals(true, dbr.psRSGetBoolean("q", "b"));
        assertEquals((short) 2, dbr.psRSGetSmallInt("q", "s"));
        assertEquals(3, dbr.psRSGetInteger("q", "i"));
        assertEquals(4L, dbr.psRSGetBigInt("q", "l"));
        assertEquals(1.5f, dbr.psRSGetReal("q", "r"));
        assertEquals(2.5, dbr.psRSGetDouble("q", "d"));
        assertEquals("abc", dbr.psRSGetVarChar("q", "v"));
        Time ts = dbr.psRSGetTimestamp("q", "ts");
        assertEquals(12, ts.get(Time.HOUR_OF_DAY));
        // The timestamp comes back as a Time in UTC, printed in the yyyy-MM-dd HH:mm:ss.SSS z
        // form.
        assertEquals("2026-03-01 12:00:00.000 UTC", ts.toString());
        // The microseconds in .123456 are cut to 123 ms.
        assertEquals(new TimeOfDay((short) 12, (short) 0, (short) 0, (short) 123), dbr.psRSGetTime("q", "t"));
        // .390 must read back as 390 ms, not 39, so the fraction is taken as a decimal fraction
        // and not as a whole number.
        assertEquals(390, dbr.psRSGetTime("q", "t2").getMillisecond());
        assertArrayEquals(new byte[] {1, 2}, dbr.psRSGetBytea("q", "by"));
        assertEquals(UUID.fromString("123e4567-e89b-12d3-a456-426614174000"), dbr.psRSGetUUID("q", "u"));
        // NULL columns must give null rather than 0 or a default value.
        assertNull(dbr.psRSGetInteger("q", "n"));
        assertNull(dbr.psRSGetTimestamp("q", "nts"));
        assertNull(dbr.psRSGetTime("q", "nt"));
        assertNull(dbr.psRSGetUUID("q", "nu"));
        // Reading the varchar column abc as an integer, a UUID or a time must throw.
        assertThrows(DatabaseException.class, () -> dbr.psRSGetInteger("q", "v"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetUUID("q", "v"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetTime("q", "v"));
    }

    @Test
    void geometryReaders() throws Exception {
        // p is a native PostgreSQL point with no SRID; g and line are PostGIS geometries with SRID
        // 4326.
        DatabaseReader dbr = readRow("SELECT point(1, 2) AS p, 'SRID=4326;POINT(1 2)'::geometry AS g,"
            + " 'SRID=4326;LINESTRING(0 0, 1 1, 2 3)'::geometry AS line, 5 AS i");
        Coordinate p = dbr.psRSGetPostgreSQLPoint("q", "p");
        assertNull(p.getSrid());
        // The native point's first value 1 becomes the latitude and its second value 2 the
        // longitude. For the PostGIS point below, the order is swapped: y gives latitude 2 and x
        // gives longitude 1.
        assertEquals(1, p.getLatitude());
        assertEquals(2, p.getLongitude());
        assertEquals(4326, dbr.psRSGetPostgreSQLPointAsSRID("q", "p", 4326).getSrid());
        Coordinate g = dbr.psRSGetPostGISPoint("q", "g");
        assertEquals(4326, g.getSrid());
        assertEquals(2, g.getLatitude());
        assertEquals(1, g.getLongitude());
        // The line's third point (2 3) becomes latitude 3, longitude 2, and takes its SRID from
        // the line, as GeoMultiLine does.
        List<Coordinate> line = dbr.psRSGetPostGISLineString("q", "line").getCoordinates();
        assertEquals(3, line.size());
        assertEquals(4326, line.get(2).getSrid());
        assertEquals(3, line.get(2).getLatitude());
        assertEquals(2, line.get(2).getLongitude());
        assertTrue(dbr.psRSGetPostGISGeometry("q", "line") instanceof LineString);
        // Each geometry getter must reject a column of another type, including a line read as a
        // point and a point read as a line.
        assertThrows(DatabaseException.class, () -> dbr.psRSGetPostgreSQLPoint("q", "i"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetPostGISPoint("q", "line"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetPostGISLineString("q", "g"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetPostGISGeometry("q", "i"));
    }

    @Test
    void arrayReaders() throws Exception {
        DatabaseReader dbr = readRow("SELECT ARRAY[1, 2] AS i, ARRAY[1, NULL, 3]::smallint[] AS s,"
            + " ARRAY[5]::bigint[] AS l, ARRAY[1.5]::real[] AS r, ARRAY[2.5]::double precision[] AS d,"
            + " ARRAY[[1, 2], [3, 4]]::real[] AS r2, ARRAY[[1, 2]]::double precision[] AS d2,"
            + " ARRAY[[[1], [2]]]::real[] AS r3, ARRAY[true, false] AS b, ARRAY['a', 'b']::varchar[] AS v,"
            + " NULL::int[] AS n");
        assertArrayEquals(new Integer[] {1, 2}, dbr.psRSGetArrayInteger("q", "i"));
        // A NULL element inside an array is kept as null in the Short[] result.
        assertArrayEquals(new Short[] {1, null, 3}, dbr.psRSGetArraySmallInt("q", "s"));
        assertArrayEquals(new Long[] {5L}, dbr.psRSGetArrayBigInt("q", "l"));
        assertArrayEquals(new Float[] {1.5f}, dbr.psRSGetArrayReal("q", "r"));
        assertArrayEquals(new Double[] {2.5}, dbr.psRSGetArrayDouble("q", "d"));
        // A two-dimensional array keeps its rows in order: [[1, 2], [3, 4]] gives {{1, 2}, {3,
        // 4}}.
        assertArrayEquals(new Float[][] {{1f, 2f}, {3f, 4f}}, dbr.psRSGetTwoDimArrayReal("q", "r2"));
        assertArrayEquals(new Double[][] {{1.0, 2.0}}, dbr.psRSGetTwoDimArrayDouble("q", "d2"));
        // The three-dimensional array has shape 1 by 2 by 1.
        assertArrayEquals(new Float[][][] {{{1f}, {2f}}}, dbr.psRSGetThreeDimArrayReal("q", "r3"));
        assertArrayEquals(new Boolean[] {true, false}, dbr.psRSGetArrayBoolean("q", "b"));
        assertArrayEquals(new String[] {"a", "b"}, dbr.psRSGetArrayVarChar("q", "v"));
        assertNull(dbr.psRSGetArrayInteger("q", "n"));
        // An element type that differs from the getter's must throw: bigint[] read as Integer,
        // int[] read as smallint, and real[] read as double.
        assertThrows(DatabaseException.class, () -> dbr.psRSGetArrayInteger("q", "l"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetArraySmallInt("q", "i"));
        assertThrows(DatabaseException.class, () -> dbr.psRSGetTwoDimArrayDouble("q", "r2"));
    }

    @Test
    void fetchSizeOnlyInsideATransaction() throws Exception {
        DatabaseReader dbr = new DatabaseReader();
        // Setting a fetch size with auto-commit on is expected to throw.
        assertThrows(DatabaseException.class, () -> dbr.setFetchSize(2));
        dbr.transactionBegin();
        // With auto-commit off, a fetch size of 2 over 5 rows means the rows arrive in several
        // batches, yet the loop must still count all 5.
        dbr.setFetchSize(2);
        dbr.psCreate("q", "SELECT generate_series(1, 5) AS n");
        dbr.psQuery("q");
        int rows = 0;
        while (dbr.psRSNext("q")) {
            rows++;
        }
        dbr.transactionCommit();
        assertEquals(5, rows);
        assertFalse(dbr.transactionIsOpen());
    }

    @Test
    void writerUpdatesAndDuplicatePK() throws Exception {
        DatabaseWriter dbw = new DatabaseWriter();
        // psUpdate also runs DDL; the temporary table lives only as long as this connection.
        dbw.psCreate("t", "CREATE TEMP TABLE pk (id int PRIMARY KEY, tt time)");
        dbw.psUpdate("t");
        dbw.psCreate("i", "INSERT INTO pk VALUES (1, ?)");
        dbw.psSetTime("i", 1, new TimeOfDay("15:13:02.390"));
        assertEquals(1, dbw.psUpdate("i"));
        // The driver's text of the bound time drops the trailing zero: 390 ms shows as .39.
        assertEquals("INSERT INTO pk VALUES (1, ('15:13:02.39'::time))", dbw.psToString("i"));
        // The second run binds NULL but keeps id 1, so the primary key is violated, which gives
        // SQLState 23505.
        dbw.psSetTime("i", 1, null);
        assertEquals("INSERT INTO pk VALUES (1, (NULL))", dbw.psToString("i"));
        DatabaseException dExp = assertThrows(DatabaseException.class, () -> dbw.psUpdate("i"));
        assertTrue(dExp.isDuplicatePK());
        // With no cause at all, isDuplicatePK must return false.
        assertFalse(new DatabaseException(null, "x", null, null).isDuplicatePK());
    }

    @Test
    void exceptionMessages() throws Exception {
        DatabaseWriter dbw = new DatabaseWriter();
        dbw.psCreate("s", "SELECT ?::time");
        dbw.psSetTime("s", 1, new TimeOfDay((short) 1, (short) 2, (short) 3, (short) 4));
        // The message has four lines: CAUSE, DB from toString, PSNAME, and QUERY from the
        // statement's text with its bound time 01:02:03.004.
        assertEquals("CAUSE: c\nDB: postgres@localhost:5432/test\nPSNAME: s\nQUERY: SELECT ('01:02:03.004'::time)::time",
            new DatabaseException(null, "c", dbw, "s").getMessage());
        // A name that is not in psHash gives a fixed QUERY text instead of the statement.
        assertTrue(new DatabaseException(null, "c", dbw, "x").getMessage()
            .endsWith("PSNAME: x\nQUERY: No PS by that name in the given DB."));
        // With no database and no name, DB and QUERY both read unknown.
        assertEquals("CAUSE: null\nDB: unknown\nPSNAME: null\nQUERY: unknown",
            new DatabaseException(null, null, null, null).getMessage());
    }
}
