/*
 * Opens a PostgreSQL connection over JDBC and keeps prepared statements in psHash under names the
 * caller chooses, so callers and subclasses refer to statements by name. The settings come either
 * from a named entry of database.properties or from explicit arguments. Both constructors fill the
 * fields and then call connectToDatabase, which builds the URL and registers the PostGIS geometry
 * type; reconnect repeats that from the same fields. The ps methods look a statement up by name. A
 * missing name shows up as a NullPointerException, and it and any SQLException become a
 * DatabaseException that carries this database and the name. A transaction is tracked only through
 * the auto-commit flag.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Properties;

import org.postgis.PGgeometry;
import org.postgresql.PGConnection;

/**
 * Connection to a PostgreSQL database and its prepared statements, each kept in psHash under a
 * name of the caller's choice. The settings come from the entries of database.properties or from
 * the constructor's arguments.
 */
public class Database {

    /**
     * Settings that connectToDatabase and toString read each time they run, so reconnect uses
     * whatever values these fields hold at that moment.
     */
    protected String host;
    protected int port;
    protected String name;
    protected String user;
    protected String pass;
    /**
     * When not null, this is sent as the ApplicationName connection property; the five-argument
     * constructor leaves it null.
     */
    private String progName;
    private Connection connection;

    /**
     * Protected so that subclasses such as DatabaseWriter can run the statements directly by name.
     */
    protected HashMap<String, PreparedStatement> psHash = new HashMap<>();

    public Database() throws DatabaseException {
        // Uses the default entry and no application name.
        this("default", null);
    }

    public Database(String db_env, String prog_name) throws DatabaseException {
        // Each entry is a group of keys prefixed with its name, e.g. default.host.
        try (InputStream in = Database.class.getResourceAsStream("/database.properties")) {
            // A missing resource gives a null stream, and Properties.load(null) throws. A missing
            // key gives null, and Integer.parseInt(null) throws. Both are runtime exceptions, so
            // each case ends as a DatabaseException that names the entry.
            Properties settings = new Properties();
            settings.load(in);
            host = settings.getProperty(db_env + ".host");
            port = Integer.parseInt(settings.getProperty(db_env + ".port"));
            name = settings.getProperty(db_env + ".name");
            user = settings.getProperty(db_env + ".user");
            pass = settings.getProperty(db_env + ".pass");
        } catch (IOException | RuntimeException exp) {
            throw new DatabaseException(exp,
                String.format("Error reading the %s entry of database.properties.", db_env), null, null);
        }
        // Must be set before connecting, because connectToDatabase reads it.
        progName = prog_name;
        connectToDatabase();
    }

    public Database(String host, int port, String name, String user, String pass) throws DatabaseException {
        this.host = host;
        this.port = port;
        this.name = name;
        this.user = user;
        this.pass = pass;
        connectToDatabase();
    }

    public void connectToDatabase() throws DatabaseException {
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", pass);
        if (null != progName) {
            props.setProperty("ApplicationName", progName);
        }
        try {
            connection = DriverManager.getConnection(
                String.format("jdbc:postgresql://%s:%d/%s", host, port, name), props);
            // Without this the driver hands PostGIS columns back as plain PGobjects.
            ((PGConnection) connection).addDataType("geometry", PGgeometry.class);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error connecting to the database.", this, null);
        }
    }

    public void reconnect() throws DatabaseException {
        // Replaces the stored Connection with the new one that connectToDatabase opens.
        connectToDatabase();
    }

    public Connection getConnection() {
        return connection;
    }

    public void printWarnings() throws DatabaseException {
        try {
            // Passes null as the statement name, so lines read "Warning (PS null): ...". Clearing
            // afterwards stops the next call from printing the same warnings again.
            printWarnings(null, connection.getWarnings());
            connection.clearWarnings();
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error getting warnings.", this, null);
        }
    }

    public void printWarnings(String psName, SQLWarning first) {
        for (SQLWarning w = first; null != w; w = w.getNextWarning()) {
            Monitor.info(String.format("Warning (PS %s): %s", psName, w.getMessage()));
        }
    }

    //---------

    public void psCreate(String name, String statement) throws DatabaseException {
        try {
            // HashMap.put replaces any statement already stored under this name.
            psHash.put(name, connection.prepareStatement(statement));
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, null, this, name);
        }
    }

    public void psDestroy(String name) throws DatabaseException {
        try {
            // The statement is closed before it is removed, so if close throws, the entry stays in
            // psHash.
            psHash.get(name).close();
            psHash.remove(name);
        } catch (NullPointerException npExp) {
            throw new DatabaseException(npExp, "No PS by that name.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error closing the PS.", this, name);
        }
    }

    public boolean psHasPS(String name) {
        return psHash.containsKey(name);
    }

    public String psToString(String name) {
        // The driver's text of the statement shows the values bound so far.
        return psHash.get(name).toString();
    }

    public void psSetTime(String name, int index, TimeOfDay t) throws DatabaseException {
        try {
            if (null == t) {
                // A null time binds an SQL NULL of type TIME.
                psHash.get(name).setNull(index, Types.TIME);
            } else {
                // Milliseconds become nanoseconds: 39 ms gives 39000000 ns, so 15:13:02 with 39 ms
                // binds as 15:13:02.039.
                psHash.get(name).setObject(index, LocalTime.of(t.getHour(), t.getMinute(),
                    t.getSecond(), t.getMillisecond() * 1000000));
            }
        } catch (NullPointerException npExp) {
            throw new DatabaseException(npExp, "No PS by that name.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error setting a time.", this, name);
        }
    }

    //---------
    // A transaction is open while auto-commit is off.

    public boolean transactionIsOpen() throws DatabaseException {
        try {
            // With auto-commit on, each statement commits on its own, so no transaction is open.
            return !connection.getAutoCommit();
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error reading auto-commit.", this, null);
        }
    }

    public void transactionBegin() throws DatabaseException {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error beginning a transaction.", this, null);
        }
    }

    public void transactionCommit() throws DatabaseException {
        try {
            // Commits first, then turns auto-commit back on, so transactionIsOpen returns false
            // afterwards.
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error committing a transaction.", this, null);
        }
    }

    @Override
    public String toString() {
        // For example, postgres@localhost:5432/test; the password is not included.
        return String.format("%s@%s:%d/%s", user, host, port, name);
    }
}
