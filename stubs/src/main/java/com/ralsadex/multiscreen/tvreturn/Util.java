package com.ralsadex.multiscreen.tvreturn;

/**
 * Stand-in for the VLC player's helpers (a plain stand-in, not VLC). The stand-in player plays
 * on any CPU.
 */
public class Util {
    public static boolean hasCompatibleCPU() {
        return true;
    }
}
