package com.transsion.palmsdk;

/**
 * Stand-in for the host SDK's PalmID (com.transsion.palmsdk): only the listener type that the
 * account provider's calls name.
 */
public class PalmID {
    public interface IPalmApiListener<T> {
    }
}
