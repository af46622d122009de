package model;

/**
 * An entry of a list screen. RecentsFragment holds an (unused) array of these.
 */
public class ListEntry {
}
