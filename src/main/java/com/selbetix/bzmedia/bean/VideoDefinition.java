/*
 * Three quality levels; setVideoDefinition maps them to full, half or quarter bitrate.
 */
package com.selbetix.bzmedia.bean;

public enum VideoDefinition {

    HIGH,
    MIDDLE,
    LOW
}
