/*
 * Tests callSPCA against a live database: a one-time setup creates a procedure named ca_check,
 * then the tests check the 0/1 results for good names, bad names and failing calls, and that calls
 * leave the server's connected-thread count unchanged.
 */
package com.td.certificate;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import tangdi.engine.context.DB;

public class CACertificateTest
{
    @BeforeClass
    public static void createProcedure() throws Exception
    {
        try (Connection conn = DB.getConnection(); Statement st = conn.createStatement())
        {
            st.execute("DROP PROCEDURE IF EXISTS ca_check");
            // ca_check writes 0 when its inputs match and 7 otherwise, so "x,y" returning 1 shows
            // a nonzero output becomes 1.
            st.execute("CREATE PROCEDURE ca_check(IN a VARCHAR(64), IN b VARCHAR(64), OUT ret INT) SET ret = IF(a = b, 0, 7)");
        }
    }

    @Test
    public void callSPCAMapsOutputToZeroOrOne()
    {
        assertEquals(0, CACertificate.callSPCA("ca_check", "x,x"));
        assertEquals(1, CACertificate.callSPCA("ca_check", "x,y"));
        // The schema-qualified form resolves because the default URL selects the test schema.
        assertEquals(0, CACertificate.callSPCA("test.ca_check", "y,y"));
    }

    @Test
    public void callSPCAClosesItsConnection() throws Exception
    {
        try (Connection conn = DB.getConnection(); Statement st = conn.createStatement())
        {
            // This test's own connection stays open for both readings, so it cancels out.
            int before = threadsConnected(st);
            assertEquals(0, CACertificate.callSPCA("ca_check", "x,x"));
            assertEquals(1, CACertificate.callSPCA("no_such_procedure", "x,x"));
            // The pause gives the server time to drop closed sessions before recounting.
            Thread.sleep(200);
            assertEquals(before, threadsConnected(st));
        }
    }

    private static int threadsConnected(Statement st) throws Exception
    {
        try (ResultSet rs = st.executeQuery("SHOW STATUS LIKE 'Threads_connected'"))
        {
            rs.next();
            // The status row holds the variable name then its value.
            return rs.getInt(2);
        }
    }

    @Test
    public void badNameOrDatabaseErrorReturnsOne()
    {
        // Without the name check this one would run ca_check and return 0.
        assertEquals(1, CACertificate.callSPCA("ca_check(?,?,?);#", "x,x"));
        assertEquals(1, CACertificate.callSPCA("test..ca_check", "x,x"));
        assertEquals(1, CACertificate.callSPCA("", "x,x"));
        assertEquals(1, CACertificate.callSPCA("no_such_procedure", "x,x"));
    }
}
