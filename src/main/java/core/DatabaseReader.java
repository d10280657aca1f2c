/*
 * Wraps a PostgreSQL JDBC connection that is set to read-only, runs named prepared statements and
 * reads their rows one at a time. Each constructor and reconnect marks the connection read-only,
 * then prints warnings. Statements live in the inherited psHash under a caller-chosen name, and
 * each open ResultSet lives in psRSHash under that same name. The expected order is psCreate,
 * psQuery, repeated psRSNext with column getters, and then psDestroy. psRSNext closes and drops
 * the ResultSet when the rows run out. The typed getters turn SQL NULL into Java null through
 * wasNull, and they wrap driver and cast failures in DatabaseException.
 */
package core;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.postgis.Geometry;
import org.postgis.LineString;
import org.postgis.PGgeometry;
import org.postgis.Point;
import org.postgresql.geometric.PGpoint;

/**
 * A Database subclass whose connections are set to read-only and whose statements can stream rows
 * through cursors.
 */
public class DatabaseReader extends Database {

    private static final long serialVersionUID = 1;

    /**
     * Runs the base setup, then makes the connection read-only. A driver refusal surfaces as
     * DatabaseException before any warnings are printed.
     */
    public DatabaseReader() throws DatabaseException {
        super();
        setReadOnly();
        printWarnings();
    }

    /**
     * Same as the default constructor, with the environment and program name passed through to the
     * base class.
     */
    public DatabaseReader(String db_env, String prog_name) throws DatabaseException {
        super(db_env, prog_name);
        setReadOnly();
        printWarnings();
    }

    /**
     * Takes only the five connection parameters from dbr and opens its own reader. The named
     * statements and ResultSets of dbr are not carried over by this constructor.
     */
    public DatabaseReader(DatabaseReader dbr) throws DatabaseException {
        this(dbr.host, dbr.port, dbr.name, dbr.user, dbr.pass);
    }

    /**
     * Explicit-parameter form. The read-only flag is applied after super returns, so it acts on
     * whatever connection getConnection gives back at that point.
     */
    public DatabaseReader(
        String host,
        int port,
        String name,
        String user,
        String pass
    ) throws DatabaseException {
        super(host, port, name, user, pass);
        setReadOnly();
        printWarnings();
    }

    /**
     * Read-only is set again after connecting because the flag belongs to the connection and not
     * to this object. Without this step, a fresh connection could accept writes.
     */
    @Override
    public void reconnect() throws DatabaseException {
        super.connectToDatabase();
        setReadOnly();
        printWarnings();
    }

    @Override
    public String toString() {
        return "DatabaseReader: " + super.toString();
    }

    /**
     * Converts the driver's SQLException into the project's DatabaseException, so that callers of
     * every constructor deal with only one exception type.
     */
    private void setReadOnly() throws DatabaseException {
        try {
            getConnection().setReadOnly(true);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                "Error setting connection to read-only.", this, null);
        }
    }

    //---------
    // This override of the base class allows server-side cursoring.

    private HashMap<String, ResultSet> psRSHash = new HashMap<>();

    /**
     * Overridden so that every statement is built with cursor-friendly options and the current
     * fetch size. An existing name is rejected rather than replaced, so its statement and
     * ResultSet are never orphaned.
     */
    @Override
    public void psCreate(String name, String statement) throws DatabaseException {
        if (psHash.containsKey(name)) {
            throw new DatabaseException(null, "PS already exists (use psDestroy first).", this, name);
        }
        try {
            // Rows can be read only forward and only while the transaction lasts, because
            // CLOSE_CURSORS_AT_COMMIT closes the ResultSet at commit. Callers must finish reading
            // before the transaction ends.
            PreparedStatement ps = getConnection().prepareStatement(statement,
                ResultSet.TYPE_FORWARD_ONLY, // Required for cursoring
                ResultSet.CONCUR_READ_ONLY,  // Required for cursoring
                ResultSet.CLOSE_CURSORS_AT_COMMIT);  // Released when exiting a transaction
            // Uses whatever setFetchSize last stored. The default of 0 gives the driver no hint,
            // so it loads all rows at once instead of streaming.
            ps.setFetchSize(FetchSize);
            psHash.put(name, ps);
         } catch (SQLException sqlExp) {
             throw new DatabaseException(sqlExp, null, this, name);
         }
    }


	// Server side cursors require a Postgres fetch size parameter and require
	// disabling auto-commit on the connection in order to stream the data.
	private int FetchSize = 0;
	/**
	 * Allowed only inside an open transaction. It stores the size and pushes it onto every
	 * existing statement, and statements created later pick it up in psCreate. For example, size
	 * 500 with two named statements gives both a fetch size of 500.
	 */
	public void setFetchSize(int size) throws DatabaseException {
        if (!transactionIsOpen()) {
            throw new DatabaseException(null, 
                "Cannot set fetch size outside of a transaction.", this, null);
        }
        // The field is updated before the loop. If one statement fails, the field and any
        // statements already visited keep the new size while the exception is raised.
        FetchSize = size;
		for (Map.Entry<String, PreparedStatement> entry : psHash.entrySet()) {
			try {
				entry.getValue().setFetchSize(FetchSize);
			} catch (SQLException sqlExp) {
				throw new DatabaseException(sqlExp, "Error setting fetch size.", this, entry.getKey());
			}
		}
	}
	/**
	 * Returns the size that psCreate applies to new statements, 0 until setFetchSize is called.
	 */
	public int getFetchSize() {
		return FetchSize;
	}

    //---------

    public void psRSDestroy(String name) throws DatabaseException {
        // An unknown name makes get(name) return null, so close() throws NullPointerException,
        // which is reported as DatabaseException. Close runs before remove, so a failed close
        // leaves the entry in the map.
        try {
            psRSHash.get(name).close();
            psRSHash.remove(name);
        } catch (NullPointerException npExp) {
            throw new DatabaseException(npExp,
                "No ResultSet by that name.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                "Error closing the ResultSet.", this, name);
        }
    }

    /**
     * The open ResultSet is closed before the base class drops the statement, so no entry in
     * psRSHash outlives its statement.
     */
    @Override
    public void psDestroy(String name) throws DatabaseException {
        if (psRSHash.containsKey(name)) {
            psRSDestroy(name);
        }
        super.psDestroy(name);
    }

    /**
     * At most one ResultSet can be open per name. Call psRSDestroy, or read psRSNext until it
     * returns false, before querying the same statement again.
     */
    public void psQuery(String name) throws DatabaseException {
        if (psRSHash.containsKey(name)) {
            throw new DatabaseException(null,
                "ResultSet for this PS is already open (use psRSDestroy).", this, name);
        }
        try {
            // An unknown name yields null here, and the NullPointerException on the next line
            // becomes the "No PS" error. Warnings left on the statement are printed before it runs
            // again.
            PreparedStatement ps = psHash.get(name);
            printWarnings(name, ps.getWarnings());
            // The ResultSet is stored under the statement's name, and every psRS* getter finds it
            // by that name.
            psRSHash.put(name, ps.executeQuery());
        } catch (NullPointerException npExp) {
            throw new DatabaseException(npExp,
                "No PS by that name to query.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                "Error running query.", this, name);
        }
    }

    /**
     * Moves the named ResultSet to its next row. When no rows remain it closes and removes the
     * ResultSet, so the name is free for psQuery again. After a false return, call no getters for
     * that name until psQuery runs again.
     */
    public boolean psRSNext(String name) throws DatabaseException {
        try {
            ResultSet rs = psRSHash.get(name);
            printWarnings(name, rs.getWarnings());
            if (rs.next()) {
                return true;
            }
            // Frees the ResultSet as soon as rows run out, so a loop such as while (psRSNext(n))
            // never has to call psRSDestroy.
            psRSDestroy(name);
            return false;
        } catch (NullPointerException npExp) {
            throw new DatabaseException(null, 
                "No ResultSet for PS (did you call psUpdate or psQuery?).", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, 
                "Error getting next row.", this, name);
        }
    }

    /**
     * Builds the array from the metadata of the open ResultSet. JDBC columns are 1-based, so with
     * three columns ret[0..2] receive getColumnName(1..3).
     */
    public String[] psRSColumnNames(String name) throws DatabaseException {
        try {
            ResultSetMetaData rsmd = psRSHash.get(name).getMetaData();
            int nCols = rsmd.getColumnCount();
            String[] ret = new String[nCols];
            for (int i=0; i<nCols; ++i) {
                ret[i] = rsmd.getColumnName(1+i);
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error getting RS col names.", this, name);
        }
    }

    /**
     * getBoolean returns false for SQL NULL, so wasNull is checked to return null instead. The
     * check must come right after the read, because wasNull refers to the last column read.
     */
    public Boolean psRSGetBoolean(String name, String columnName) throws DatabaseException {
        try {
            Boolean ret = psRSHash.get(name).getBoolean(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Boolean from %s.", columnName),
                this, name);
        }

    }

    /**
     * getShort gives 0 for NULL. With wasNull, a stored 0 comes back as 0 and a NULL comes back as
     * null.
     */
    public Short psRSGetSmallInt(String name, String columnName) throws DatabaseException {
        try {
            Short ret = psRSHash.get(name).getShort(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a SmallInt from %s.", columnName),
                this, name);
        }

    }

    /**
     * Same NULL handling as the other scalar getters: a NULL int column yields null instead of
     * getInt's 0.
     */
    public Integer psRSGetInteger(String name, String columnName) throws DatabaseException {
        try {
            Integer ret = psRSHash.get(name).getInt(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Integer from %s.", columnName),
                this, name);
        }
    }

    /**
     * A NULL bigint returns null rather than getLong's 0L.
     */
    public Long psRSGetBigInt(String name, String columnName) throws DatabaseException {
        try {
            Long ret = psRSHash.get(name).getLong(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a BigInt from %s.", columnName),
                this, name);
        }
    }

    /**
     * A NULL real returns null rather than getFloat's 0.0f.
     */
    public Float psRSGetReal(String name, String columnName) throws DatabaseException {
        try {
            Float ret = psRSHash.get(name).getFloat(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Real from %s.", columnName),
                this, name);
        }
    }

    /**
     * A NULL double precision value returns null rather than getDouble's 0.0.
     */
    public Double psRSGetDouble(String name, String columnName) throws DatabaseException {
        try {
            Double ret = psRSHash.get(name).getDouble(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Double from %s.", columnName),
                this, name);
        }
    }

    /**
     * getString already gives null for NULL, and the wasNull check keeps the same pattern as the
     * other getters.
     */
    public String psRSGetVarChar(String name, String columnName) throws DatabaseException {
        try {
            String ret = psRSHash.get(name).getString(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a VarChar from %s.", columnName),
                this, name);
        }
    }

    /**
     * The timestamp is read with Time.staticInstantiationTime as the Calendar that guides the
     * conversion, then wrapped in a Time that uses the shared Time.timeZone and Time.locale. A
     * NULL returns before the Time is built, so the constructor never receives null.
     */
    public Time psRSGetTimestamp(String name, String columnName) throws DatabaseException {
        try {
            Timestamp ret = psRSHash.get(name).getTimestamp(columnName, Time.staticInstantiationTime);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return new Time(ret, Time.timeZone, Time.locale);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Timestamp from %s.", columnName),
                this, name);
        }
    }

    /**
     * Reads the column as text and lets the TimeOfDay constructor parse it. If that constructor
     * throws IllegalArgumentException, it is reported as a DatabaseException naming the column.
     */
    public TimeOfDay psRSGetTime(String name, String columnName) throws DatabaseException {
        try {
            String ret = psRSHash.get(name).getString(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return new TimeOfDay(ret);
        } catch (IllegalArgumentException iaExp) {
            throw new DatabaseException(iaExp,
                String.format("Error getting a time from %s.", columnName),
                this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a time from %s.", columnName),
                this, name);
        }
    }

    /**
     * Returns the raw bytes of the column, or null when the value is SQL NULL.
     */
    public byte[] psRSGetBytea(String name, String columnName) throws DatabaseException {
        try {
            byte[] ret = psRSHash.get(name).getBytes(columnName);
            if (psRSHash.get(name).wasNull()) {
                ret = null;
            }
            return ret;
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a bytea from %s.", columnName),
                this, name);
        }
    }

    /**
     * Reads the value as text and parses it with UUID.fromString. Malformed text raises
     * IllegalArgumentException, reported as a conversion error. A NULL returns before parsing.
     */
    public UUID psRSGetUUID(String name, String columnName) throws DatabaseException {
        try {
            String ret = psRSHash.get(name).getString(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return UUID.fromString(ret);
        } catch (IllegalArgumentException iaExp) {
            throw new DatabaseException(iaExp,
                String.format("Error converting a UUID from %s.", columnName),
                this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a UUID from %s.", columnName),
                this, name);
        }
    }

    /**
     * The driver returns PGpoint for native point columns. A column of another type fails the cast
     * and is reported as not being a point. The Coordinate gets no SRID and takes x then y.
     */
    public Coordinate psRSGetPostgreSQLPoint(String name, String columnName) throws DatabaseException {
        try {
            PGpoint ret = (PGpoint)psRSHash.get(name).getObject(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return new Coordinate(null, ret.x, ret.y);
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a PostgreSQL point.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a PostgreSQL point from %s.", columnName),
                this, name);
        }
    }

    /**
     * Same as psRSGetPostgreSQLPoint, except the caller supplies the SRID that goes into the
     * Coordinate. No check is made that the point really uses that reference system.
     */
    public Coordinate psRSGetPostgreSQLPointAsSRID(String name, String columnName, int srid) throws DatabaseException {
        try {
            PGpoint ret = (PGpoint)psRSHash.get(name).getObject(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return new Coordinate(srid, ret.x, ret.y);
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a PostgreSQL point.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a PostgreSQL point from %s.", columnName),
                this, name);
        }
    }

    /**
     * The value must be a PGgeometry holding a Point. Any other geometry fails the cast. The SRID
     * comes from the geometry, and y is passed before x, the reverse of the PGpoint getters.
     */
    public Coordinate psRSGetPostGISPoint(String name, String columnName) throws DatabaseException {
        try {
            Object object = psRSHash.get(name).getObject(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            Point ret = (Point)((PGgeometry)object).getGeometry();
            return new Coordinate(ret.getSrid(), ret.y, ret.x);
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a PostgreGIS point.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a PostGISPoint from %s.", columnName),
                this, name);
        }
    }

    /**
     * Accepts only a LineString geometry and wraps it in a GeoMultiLine. Other geometry types, or
     * non-PostGIS columns, end up as ClassCastException and are reported with the column error.
     */
    public GeoMultiLine psRSGetPostGISLineString(String name, String columnName) throws DatabaseException {
        try {
            Object object = psRSHash.get(name).getObject(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return new GeoMultiLine((LineString)((PGgeometry)object).getGeometry());
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a PostGIS geometry.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a PostGIS geometry from %s.", columnName),
                this, name);
        }
    }

    /**
     * Returns the PostGIS geometry unwrapped from its PGgeometry holder, without checking its
     * subtype. Callers must inspect or cast it themselves.
     */
    public Geometry psRSGetPostGISGeometry(String name, String columnName) throws DatabaseException {
        try {
            Object object = psRSHash.get(name).getObject(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            return ((PGgeometry)object).getGeometry();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a PostGIS geometry.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a PostGIS geometry from %s.", columnName),
                this, name);
        }
    }

    /**
     * Checks the JDBC base type of the array before casting. A mismatch throws ClassCastException
     * on purpose, so it shares the catch block with a failed cast. For example, a bigint[] column
     * reports BIGINT and is rejected here.
     */
    public Integer[] psRSGetArrayInteger(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.INTEGER != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Integer[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be an integer array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting an integer array from %s.", columnName),
                this, name);
        }
    }

    public Short[] psRSGetArraySmallInt(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.SMALLINT != ret.getBaseType()) {
                throw new ClassCastException();
            }
            // The driver gives smallint elements as Short (older versions as Integer), so they are
            // read as Number
            Number[] badRet = (Number[])ret.getArray();
            // Each element is narrowed to Short, with null elements kept in place. For example,
            // {1, null, 3} becomes Short {1, null, 3}. Values in smallint range fit in a short
            // without loss.
            Short[] realRet = new Short[badRet.length];
            for (int i=0; i<badRet.length; ++i) {
                if (null == badRet[i]) {
                    realRet[i] = null;
                } else {
                    realRet[i] = badRet[i].shortValue();
                }
            }
            return realRet;
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a short array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a short array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Same pattern as the integer array, requiring a BIGINT base type and a driver result that
     * casts to Long[].
     */
    public Long[] psRSGetArrayBigInt(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.BIGINT != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Long[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a long array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a long array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Requires a REAL base type. A double precision array reports DOUBLE and is rejected even
     * though its values are numeric.
     */
    public Float[] psRSGetArrayReal(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.REAL != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Float[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a real array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a float array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Only the base type is checked, not the number of dimensions. A one-dimensional real array
     * passes the check but fails the Float[][] cast and is reported as a type error.
     */
    public Float[][] psRSGetTwoDimArrayReal(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.REAL != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Float[][])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a real array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a float array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Requires a DOUBLE base type. A one-dimensional array passes the base-type check but fails
     * the Double[][] cast.
     */
    public Double[][] psRSGetTwoDimArrayDouble(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.DOUBLE != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Double[][])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a double array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a double array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Same as the two-dimensional real reader, but the cast to Float[][][] needs exactly three
     * dimensions.
     */
    public Float[][][] psRSGetThreeDimArrayReal(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.REAL != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Float[][][])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a real array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a float array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Requires a DOUBLE base type and a driver result that casts to Double[].
     */
    public Double[] psRSGetArrayDouble(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.DOUBLE != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Double[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a double array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a double array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Accepts either BIT or BOOLEAN as the base type, so both reported forms of a boolean array
     * pass before the cast to Boolean[].
     */
    public Boolean[] psRSGetArrayBoolean(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.BIT != ret.getBaseType() && java.sql.Types.BOOLEAN != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (Boolean[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a boolean array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a Boolean array from %s.", columnName),
                this, name);
        }
    }

    /**
     * Only a VARCHAR base type passes. Any other reported base type is rejected before the cast to
     * String[].
     */
    public String[] psRSGetArrayVarChar(String name, String columnName) throws DatabaseException {
        try {
            Array ret = psRSHash.get(name).getArray(columnName);
            if (psRSHash.get(name).wasNull()) {
                return null;
            }
            if (java.sql.Types.VARCHAR != ret.getBaseType()) {
                throw new ClassCastException();
            }
            return (String[])ret.getArray();
        } catch (java.lang.ClassCastException ccExp) {
            throw new DatabaseException(ccExp,
                "Column type does not appear to be a varchar array.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp,
                String.format("Error getting a String array from %s.", columnName),
                this, name);
        }
    }
}
