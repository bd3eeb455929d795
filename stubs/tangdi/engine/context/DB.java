// Stand-in for the host engine's DB class: only what CACertificate calls. Not the engine itself.
package tangdi.engine.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DB
{
    public static Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://localhost/test"),
                System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
    }
}
