/*
 * Holds a handwritten signature as a list of strokes, each a sequence of timed points, built
 * through a begin, continue, end cycle. beginStroke opens a stroke and appends it to the list at
 * once. continueStroke keeps a point only when it lies at least the threshold distance from the
 * stroke's last point. endStroke drops the stroke again if it kept fewer than two points. The
 * object is flattened with Parcel both for view state and for byte-array round trips, and is
 * handed to SignatureEncoder for its binary form once no stroke is open.
 */
package com.quamevel.envoy.signature;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Signature implements Parcelable
{
    /**
     * Minimum distance between consecutive kept points, in the same units as the x and y passed to
     * continueStroke.
     */
    private final float _distanceThreshold;

    private SignatureStroke _currentStroke;
    /**
     * Read directly by SignatureEncoder and filled by CREATOR; while a stroke is open, that stroke
     * is the last element.
     */
    final ArrayList<SignatureStroke> _strokes;

    public Signature(float segmentLengthThreshold)
    {
        _distanceThreshold = segmentLengthThreshold;
        _strokes = new ArrayList<SignatureStroke>();
    }

    public boolean isEmpty()
    {
        // Only the first stroke is checked, so a first stroke with a single point counts as empty
        // whatever follows it.
        return _strokes.size() == 0 || _strokes.get(0).size() < 2;
    }

    public void beginStroke()
    {
        // A second call without endStroke keeps the open stroke instead of adding another.
        if (_currentStroke != null) return;

        _currentStroke = new SignatureStroke();
        _strokes.add(_currentStroke);
    }

    /**
     * beginStroke must come first: with no open stroke _currentStroke is null and this throws
     * NullPointerException.
     */
    public boolean continueStroke(float x, float y, long time)
    {
        boolean didAddPoint = false;

        if (_currentStroke.size() == 0) didAddPoint = true;

        else
        {
            float distancex = x - _currentStroke.getX(_currentStroke.size() - 1);
            float distancey = y - _currentStroke.getY(_currentStroke.size() - 1);
            float distance = (float)Math.sqrt(distancex * distancex + distancey * distancey);

            // With threshold 10 and last point (0,0), the point (6,8) is 10 away and kept, while
            // (6,7) is about 9.22 away and dropped.
            if (distance >= _distanceThreshold) didAddPoint = true;
        }

        if (didAddPoint) _currentStroke.addPoint(x, y, time);

        return didAddPoint;
    }

    public void endStroke()
    {
        // The open stroke is the last element because beginStroke appended it, so removing the
        // last index removes it.
        if (_currentStroke.size() < 2) _strokes.remove(_strokes.size() - 1);

        _currentStroke = null;
    }

    public boolean hasCurrentStroke()
    {
        return _currentStroke != null;
    }

    public List<SignatureStroke> getStrokes()
    {
        return _strokes;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeFloat(_distanceThreshold);
        parcel.writeTypedList(_strokes);
    }

    public void clear()
    {
        _strokes.clear();

        // The open stroke stays listed because endStroke later removes the last element and must
        // still find it there.
        if (_currentStroke != null) _strokes.add(_currentStroke);
    }

    public byte[] serialize()
    {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    public static Signature deserialize(byte[] bytes)
    {
        // Null or empty input yields null, which SignatureView replaces with a fresh signature.
        if (bytes == null || bytes.length == 0) return null;

        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is reset before CREATOR reads.
        p.setDataPosition(0);
        Signature s = CREATOR.createFromParcel(p);
        p.recycle();

        return s;
    }

    public byte[] encode(Context context)
    {
        // Returns null here, where SignatureEncoder would throw IllegalStateException for the same
        // states.
        if (isEmpty() || hasCurrentStroke()) return null;

        SignatureEncoder encoder = new SignatureEncoder(context, this);
        return encoder.encode();
    }

    public static final Creator<Signature> CREATOR = new Creator<Signature>() {
        @Override
        public Signature createFromParcel(Parcel parcel)
        {
            float thresh = parcel.readFloat();
            Signature s = new Signature(thresh);
            // Reads in writeToParcel's order: the float threshold first, then the typed stroke
            // list.
            parcel.readTypedList(s._strokes, SignatureStroke.CREATOR);
            return s;
        }

        @Override
        public Signature[] newArray(int i)
        {
            return new Signature[i];
        }
    };
}
