package tech.palm.lib.net;

/**
 * Stand-in for the maker's network library (tech.palm.lib.net): only the server mode that the
 * account library sets.
 */
public class BaseModeApp {
    public static int MODE;
}
