/*
 * Stores one stroke's points in two growable parallel arrays: x and y interleaved in a float
 * array, and times in a long array, with _used counting the filled slots. Capacity starts at 64
 * points and doubles as needed, and slots past _used are spare. Parcelling writes only the used
 * part, and the creator installs arrays sized exactly to it.
 */
package com.quamevel.envoy.signature;

import android.os.Parcel;
import android.os.Parcelable;

public class SignatureStroke implements Parcelable
{
    private final int _initialCount = 64;

    private float[] _points;
    private long[] _times;
    private int _used;

    public SignatureStroke()
    {
        _points = new float[2 * _initialCount];
        _times = new long[_initialCount];
    }

    private void ensureCapacity(int contains)
    {
        // Capacity in points is half the float array's length, since each point takes two floats.
        if (contains <= _points.length / 2) return;

        int newSize = _points.length / 2;

        while (newSize < contains) newSize *= 2;

        float[] newPonits = new float[2 * newSize];
        long[] newTimes = new long[newSize];

        // Only the 2 * _used filled floats and the _used times are copied; the spare tail is not.
        System.arraycopy(_points, 0, newPonits, 0, 2 * _used);
        System.arraycopy(_times, 0, newTimes, 0, _used);

        _points = newPonits;
        _times = newTimes;
    }

    public void addPoint(float x, float y, long time)
    {
        ensureCapacity(_used + 1);
        // Point i sits at indices 2i (x) and 2i + 1 (y), and its time at index i.
        _points[2 * _used] = x;
        _points[2 * _used + 1] = y;
        _times[_used] = time;
        _used++;
    }

    public float getX(int index)
    {
        return _points[2 * index];
    }

    public float getY(int index)
    {
        return _points[2 * index + 1];
    }

    public long getTime(int index)
    {
        return _times[index];
    }

    public int size()
    {
        return _used;
    }

    /**
     * Returns the backing array, spare tail included, so callers must stop at size(), as
     * SignatureView.onDraw does.
     */
    public float[] getPoints()
    {
        return _points;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Trimmed copies, so the parcel carries only the used points and times.
        float[] points = new float[_used * 2];
        long[] times = new long[_used];

        System.arraycopy(_points, 0, points, 0, 2 * _used);
        System.arraycopy(_times, 0, times, 0, _used);

        parcel.writeFloatArray(points);
        parcel.writeLongArray(times);
    }

    public static final Creator<SignatureStroke> CREATOR = new
            Creator<SignatureStroke>()
            {
                @Override
                public SignatureStroke createFromParcel(Parcel parcel)
                {
                    SignatureStroke s = new SignatureStroke();
                    // The parcel's arrays replace the 64-slot ones made by the constructor, and
                    // _used equals their exact length.
                    s._points = parcel.createFloatArray();
                    s._times = parcel.createLongArray();
                    s._used = s._times.length;
                    return s;
                }

                @Override
                public SignatureStroke[] newArray(int i)
                {
                    return new SignatureStroke[i];
                }
            };
}
