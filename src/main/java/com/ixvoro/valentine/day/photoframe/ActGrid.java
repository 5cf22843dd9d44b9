package com.ixvoro.valentine.day.photoframe;

import java.util.ArrayList;

/**
 * The frame list: four placeholders for the built-in frames, then remote names or "sd" files.
 */
public class ActGrid {
    public static ArrayList<String> mainlist = new ArrayList<String>();
    /** The names as they came, before the placeholders were put in front. */
    public static String[] PhotoList;
}
