package com.velteno.liboffers.gui.theme;

/** Holds the theme the offers GUI draws with, one for the process. */
public class ThemeManager {
    private static ThemeManager instance;

    private Theme activeTheme;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /** Drops the manager and its theme; the GUI sets the theme again when it next starts. */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    public synchronized void setTheme(String name) {
        activeTheme = new Theme(name);
    }

    /** The theme last set, or null. */
    public synchronized Theme activeTheme() {
        return activeTheme;
    }
}
