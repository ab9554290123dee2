package com.umeng.socialize.shareboard;

/**
 * Stand-in for the Umeng share SDK's board button: the word it shows.
 */
public class SnsPlatform {
    public String mShowWord;
}
