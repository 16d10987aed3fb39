/*
 * A mutable pair of integer coordinates that the pattern views use both for grid cells (column,
 * row) and for pixel positions. Value equality and the matching hash let points be found by
 * content in sets and compared in lists, and the Parcelable methods write and read x then y in the
 * same order.
 */
package com.lorrono.lovelockscreen.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class Point implements Parcelable {
    public int x;
    public int y;

    // For serialization
    public Point() {}

    public Point(int theX, int theY) {
        x = theX;
        y = theY;
    }

    /**
     * Copies the coordinates, so later changes to the source do not affect this instance.
     */
    public Point(Point theOther) {
        x = theOther.x;
        y = theOther.y;
    }

    public void set(int theX, int theY) {
        x = theX;
        y = theY;
    }

    public final void negate() {
        x = -x;
        y = -y;
    }

    public final void offset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public final boolean isAt(int theX, int theY) {
        return x == theX && y == theY;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Point) {
            final Point other = (Point) o;
            return x == other.x && y == other.y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal points give equal hashes; for example (1, 2) hashes to 1 * 32713 + 2 = 32715.
        return x * 32713 + y;
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }

    // Parcels
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int ignored) {
        out.writeInt(x);
        out.writeInt(y);
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            final Point p = new Point();
            p.readFromParcel(in);
            return p;
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    /**
     * Must read in the order writeToParcel wrote: x first, then y.
     */
    public void readFromParcel(Parcel in) {
        x = in.readInt();
        y = in.readInt();
    }
}
