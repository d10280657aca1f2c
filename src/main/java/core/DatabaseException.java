/*
 * Wraps a failing database call as an SQLException whose message gives the cause text, the
 * database, the prepared-statement name and that statement's query.
 */
package core;

import java.sql.SQLException;

public class DatabaseException
  extends SQLException
{
  // ============================================================================
  public DatabaseException (Throwable cause, String causeStr, Database db, String psName)
  { super(makeMessage(causeStr, db, psName), cause); }
  // ----------------------------------------------------------------------------
  private static String makeMessage(String causeStr, Database db, String psName)
  {
    StringBuilder sb
    = new StringBuilder();

    sb.append("CAUSE: ").append(causeStr).append("\n");

    sb.append("DB: ");

    // A null db prints "unknown" both here and for the query, so the message can still be built
    // without a database.
    if (null == db) sb.append("unknown");
    else sb.append(db.toString());

    sb.append("\n");

    sb.append("PSNAME: ").append(psName).append("\n");

    sb.append("QUERY: ");

    if (null == db) sb.append("unknown");
    else if (db.psHasPS(psName)) sb.append(db.psToString(psName));
    else sb.append("No PS by that name in the given DB.");

    return (sb.toString());
  }
  // ----------------------------------------------------------------------------
  public boolean isDuplicatePK ()
  { return (Exceptions.isDuplicatePK(this)); }
  // ============================================================================
}
