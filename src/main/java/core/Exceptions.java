package core;

import java.sql.SQLException;

public class Exceptions {

    /**
     * True when e or an exception it was caused by has SQLState 23505 (unique_violation).
     */
    public static boolean isDuplicatePK(SQLException e) {
        // Walks the whole cause chain, so a unique_violation wrapped in another exception still
        // counts.
        for (Throwable t = e; null != t; t = t.getCause()) {
            // The constant comes first, so a null SQLState gives false.
            if (t instanceof SQLException && "23505".equals(((SQLException) t).getSQLState())) {
                return true;
            }
        }
        return false;
    }
}
