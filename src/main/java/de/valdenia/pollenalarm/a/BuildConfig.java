package de.valdenia.pollenalarm.a;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
