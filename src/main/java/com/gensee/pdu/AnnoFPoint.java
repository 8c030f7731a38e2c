/*
 * Mutable 2D point with public x and y fields, used for annotation page coordinates.
 */
package com.gensee.pdu;

public class AnnoFPoint {
    public float x;
    public float y;

    public AnnoFPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
