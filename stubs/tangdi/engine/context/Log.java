// Stand-in for the host engine's Log class: only what CACertificate calls. Not the engine itself.
package tangdi.engine.context;

public class Log
{
    public static void info(String msg)
    {
        System.err.println("INFO " + msg);
    }

    public static void error(String msg)
    {
        System.err.println("ERROR " + msg);
    }
}
