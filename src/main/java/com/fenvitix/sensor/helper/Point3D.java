/*
 * Mutable holder of three doubles in public fields, changed in place without getters or setters.
 */
package com.fenvitix.sensor.helper;

/**
 * A point or vector in three dimensions, e.g. one magnetometer calibration value per axis.
 */
public class Point3D {

    public double x;
    public double y;
    public double z;

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
