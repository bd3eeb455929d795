/*
 * Runs a named stored procedure through JDBC and reduces its result to 0 or 1. The comma-separated
 * argument text becomes string inputs, and one trailing integer output is read back. The procedure
 * name is checked with isProcedureName before it is placed in the call text. Any SQLException is
 * logged and reported as 1, and the statement and connection are closed in the finally block.
 */
package com.td.certificate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Named;

import tangdi.engine.context.DB;
import tangdi.engine.context.Log;

/**
 * <p>
 * 调用存储过程的引擎组件
 * </p>
 * <p>
 * 以逗号分隔的参数作为输入参数，最后一个参数为整型输出参数；输出参数为0时返回0，否则返回1
 * </p>
 */
public class CACertificate
{
    public static final String VERSION = "2014.06.30";
    
    @Named("callSPCA")
    public static int callSPCA(@Named("spname")String spname, @Named("sparg")String sparg)
    {
        Connection conn = null;
        CallableStatement stmt = null;
        
        try
        {
            int outIndex = 1;
            String callStr = "";
            conn = DB.getConnection();
            Log.info("连接数据库");
            // split drops trailing empty pieces, so "a,b," gives two inputs and "" gives one empty
            // input; "a,b" yields "?,?,?".
            String[] spargStr = sparg.split(",");
            // 每个输入参数一个占位符，另加一个输出参数占位符
            for (int i = 0; i <= spargStr.length; ++i)
            {
                callStr += "?,";
            }
            // Strips the final comma left by the loop.
            callStr = callStr.substring(0, callStr.length() - 1);
            // The name is concatenated into the call text, not bound, so it must pass the
            // character check first.
            if (!isProcedureName(spname, conn.getMetaData().getExtraNameCharacters()))
            {
                throw new SQLException("存储过程名称无效：" + spname);
            }
            stmt = conn.prepareCall("{call " + spname + "(" + callStr + ")}");
            for (int i = 0; i < spargStr.length; ++i)
            {
                stmt.setString(i + 1, spargStr[i]);
                outIndex++;
            }
            // outIndex ends at spargStr.length + 1, the position of the final placeholder added by the
            // loop's extra pass.
            stmt.registerOutParameter(outIndex, java.sql.Types.INTEGER);
            stmt.execute();
            Log.info("存储过程执行完毕，返回值为："+ stmt.getInt(outIndex));
            if (stmt.getInt(outIndex) != 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        catch (SQLException e)
        {
            Log.error(e.toString());
            // Failures return the same 1 as a nonzero output, so callers cannot tell them apart.
            return 1;
        }
        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {
                Log.error(e.toString());
            }
            // Separate try blocks let the connection close even if closing the statement fails.
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                Log.error(e.toString());
            }
        }
    }
    
    private static boolean isProcedureName(String name, String extraChars)
    {
        if (name == null || name.isEmpty())
        {
            return false;
        }
        String extra = extraChars == null ? "" : extraChars;
        // Limit -1 keeps empty segments, so "a..b", ".a" and "a." are rejected.
        for (String part : name.split("\\.", -1))
        {
            if (part.isEmpty())
            {
                return false;
            }
            for (int i = 0; i < part.length(); ++i)
            {
                char c = part.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && extra.indexOf(c) < 0)
                {
                    return false;
                }
            }
        }
        return true;
    }
}
