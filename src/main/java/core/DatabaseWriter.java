package core;

import java.sql.SQLException;

/**
 * Connection to the database for statements that change it.
 */
public class DatabaseWriter extends Database {

    public DatabaseWriter() throws DatabaseException {
        // Reads the "default" entry of database.properties and sets no ApplicationName.
        super();
    }

    /**
     * Runs an insert, update or delete and returns its row count.
     */
    public int psUpdate(String name) throws DatabaseException {
        try {
            // An unknown name makes get return null, which ends up in the NullPointerException
            // case below.
            return psHash.get(name).executeUpdate();
        } catch (NullPointerException npExp) {
            throw new DatabaseException(npExp, "No PS by that name to update.", this, name);
        } catch (SQLException sqlExp) {
            throw new DatabaseException(sqlExp, "Error running update.", this, name);
        }
    }
}
