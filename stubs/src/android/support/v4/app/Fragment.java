package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: the app names it only as a parameter type, so it
 * is empty.
 */
public class Fragment {
}
