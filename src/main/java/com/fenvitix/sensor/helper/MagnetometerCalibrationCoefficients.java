/*
 * Enum singleton holding one shared Point3D, initially (0,0,0), in a package-visible field.
 */
package com.fenvitix.sensor.helper;

public enum MagnetometerCalibrationCoefficients {
    INSTANCE;
    Point3D val = new Point3D(0,0,0);
}
