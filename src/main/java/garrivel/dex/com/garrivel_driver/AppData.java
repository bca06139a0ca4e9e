/*
 * Global static flags and route names for route mocking, shared across the app.
 */
package garrivel.dex.com.garrivel_driver;

public class AppData {
    public static boolean isSelectedRouteMocked;
    public static String[] DummyRoutes;
}
