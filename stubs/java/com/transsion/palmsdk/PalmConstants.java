package com.transsion.palmsdk;

/**
 * Stand-in for the host SDK's constants (com.transsion.palmsdk), which no registry serves: only
 * the server mode that the account library sets.
 */
public class PalmConstants {
    public static int SERVER_MODE;
}
