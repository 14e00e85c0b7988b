/*
 * Turns a finished Signature into a compact binary record. encode first scans every point for the
 * bounding box, shifting so the smallest x and y become zero at scale 1. It then writes each
 * stroke into a separate buffer and only afterwards assembles the output: a four-byte magic
 * number, a tagged container of fields, and the raw stroke bytes appended after it. The fields are
 * stroke count, stroke byte length, start timestamp, per-axis DPI, width and height. The scale,
 * offset, size and start-time fields are set by dimensionSignature and read by both writers, so it
 * must run before either.
 */
package com.quamevel.envoy.signature;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.quamevel.envoy.formats.TagEncoding;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SignatureEncoder
{
    private final Signature _signature;
    private final Context _context;

    private float _scaleX;
    private float _scaleY;
    private float _offsetX;
    private float _offsetY;
    private int _width;
    private int _height;
    /**
     * Time of the first point of the first stroke; every stroke's start time is written relative
     * to it.
     */
    private long _minimumTime;

    private final int SIGNATURE_TAG_FIELDS_CONTAINER = 1;
    private final int SIGNATURE_TAG_STROKES_COUNT = 8;
    private final int SIGNATURE_TAG_STROKES_BYTES = 9;
    private final int SIGNATURE_TAG_TIMESTAMP = 10;
    private final int SIGNATURE_TAG_WIDTH = 11;
    private final int SIGNATURE_TAG_HEIGHT = 12;
    private final int SIGNATURE_TAG_DPI_HUNDREDTHS = 13;
    private final int SIGNATURE_TAG_XDPI_HUNDREDTHS = 14;
    private final int SIGNATURE_TAG_YDPI_HUNDREDTHS = 15;
    private final int SIGNATURE_TAG_DEVICE_SERIAL = 16;

    private final int _envoySignatureFormatMagicNumber = 0x456E766F;

    SignatureEncoder(Context context, Signature signature)
    {
        _context = context;
        _signature = signature;
    }

    byte[] encode()
    {
        // dimensionSignature reads point 0 of the first stroke, which these checks guarantee
        // exists.
        if (_signature.isEmpty()) throw new IllegalStateException("An empty signature can not be encoded.");

        if (_signature.hasCurrentStroke()) throw new IllegalStateException("A signature can not be encoded while it is " +
                "being edited.");

        dimensionSignature();
        // Strokes go to their own buffer first because the field container states their byte
        // length before the strokes appear.
        ByteArrayOutputStream signatureStrokesStream = new ByteArrayOutputStream();
        ByteArrayOutputStream signatureStream = new ByteArrayOutputStream();

        try
        {
            for (SignatureStroke signatureStroke : _signature._strokes)
                writeSignatureStroke(signatureStrokesStream, signatureStroke);

            writeSignature(signatureStream, signatureStrokesStream);
        }
        catch (IOException ex)
        {
            // Both targets are in-memory streams, so any IOException is reported as
            // IllegalStateException.
            throw new IllegalStateException("An unexpected exception occurred during signature encoding.");
        }

        return signatureStream.toByteArray();
    }

    private void dimensionSignature()
    {
        SignatureStroke firstStroke = _signature.getStrokes().get(0);
        _minimumTime = firstStroke.getTime(0);

        float minimumX = firstStroke.getX(0);
        float minimumY = firstStroke.getY(0);
        float maximumX = firstStroke.getX(0);
        float maximumY = firstStroke.getY(0);

        for (SignatureStroke signatureStroke : _signature.getStrokes())
            for (int i = 0; i < signatureStroke.size(); i++)
            {
                minimumX = Math.min(minimumX, signatureStroke.getX(i));
                minimumY = Math.min(minimumY, signatureStroke.getY(i));
                maximumX = Math.max(maximumX, signatureStroke.getX(i));
                maximumY = Math.max(maximumY, signatureStroke.getY(i));
            }

        // Example: x values from 40 to 140 give offset -40, so encoded x runs 0 to 100 and the
        // width is 100.
        _offsetX = -minimumX;
        _offsetY = -minimumY;
        _scaleX = 1.0f;
        _scaleY = 1.0f;

        _width = Math.round(_scaleX * (maximumX + _offsetX));
        _height = Math.round(_scaleY * (maximumY + _offsetY));
    }

    private void writeSignature(OutputStream stream,
                                ByteArrayOutputStream strokesStream) throws IOException
    {
        DataOutputStream out = new DataOutputStream(stream);
        // DataOutputStream writes the int as four big-endian bytes; it is flushed before other
        // code writes to stream directly, so the magic number stays first.
        out.writeInt(_envoySignatureFormatMagicNumber);
        out.flush();

        ByteArrayOutputStream fieldStream = new ByteArrayOutputStream();
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_STROKES_COUNT, _signature.getStrokes().size());
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_STROKES_BYTES, strokesStream.size());

        ///datetime field, in 100ns ticks shifted by the 1601-to-1970 epoch offset; stroke times
        ///are uptime milliseconds, so the first is taken back to the wall clock
        TagEncoding.encodeTag(fieldStream, SIGNATURE_TAG_TIMESTAMP);
        // The 8 matches the eight bytes writeLong puts in the field next.
        TagEncoding.encodeTag(fieldStream, 8);
        // Example: if the uptime clock reads 100000 ms now and the first point was stamped at
        // 60000 ms, the point is placed 40000 ms before currentTimeMillis.
        long windowsDateTime = (System.currentTimeMillis() - SystemClock.uptimeMillis() + _minimumTime) * 10000 + 116444736000000000L;
        DataOutputStream smallOut = new DataOutputStream(fieldStream);
        smallOut.writeLong(windowsDateTime);
        smallOut.flush();

        ///pixel ratio fields
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        // DPI is stored in hundredths as an integer: an xdpi of 320.5 at scale 1 becomes 32050.
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_XDPI_HUNDREDTHS,
                Math.round(100.0f * metrics.xdpi * _scaleX));
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_YDPI_HUNDREDTHS,
                Math.round(100.0f * metrics.ydpi * _scaleY));

        ///bounds fields
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_WIDTH, _width);
        TagEncoding.encodeTaggedTag(fieldStream, SIGNATURE_TAG_HEIGHT, _height);

        ///encode the fields buffer as a tagged container
        TagEncoding.encodeTaggedBuffer(stream, SIGNATURE_TAG_FIELDS_CONTAINER, fieldStream.toByteArray());

        ///append the strokes buffer, without encoding the header
        stream.write(strokesStream.toByteArray());
    }

    private void writeSignatureStroke(OutputStream stream, SignatureStroke signatureStroke)
            throws IOException
    {
        DataOutputStream out = new DataOutputStream(stream);

        // Each stroke needs a first point plus at least one delta; endStroke already drops shorter
        // strokes.
        if (signatureStroke.size() < 2) throw new IllegalStateException();

        // The previous values are used only from the second point on, since the first point is
        // written absolutely.
        int previousX = 0;
        int previousY = 0;
        long previousTime = 0;

        for (int i = 0;i < signatureStroke.size();++i)
        {
            int pixelX = Math.round(_scaleX * (signatureStroke.getX(i) + _offsetX));
            int pixelY = Math.round(_scaleY * (signatureStroke.getY(i) + _offsetY));
            long time = signatureStroke.getTime(i);

            if (i == 0)
            {
                // The stroke header is 10 bytes: a 4-byte time offset, 2-byte x, 2-byte y and a
                // 2-byte count of the points that follow. writeShort keeps only the low 16 bits of
                // each value.
                out.writeInt((int)(time - _minimumTime));
                out.writeShort(pixelX);
                out.writeShort(pixelY);
                out.writeShort(signatureStroke.size() - 1);
            }
            else
            {
                // The short form needs both pixel deltas within -7..7 and a time delta of at most
                // 255 ms.
                boolean smallDistance = Math.max(Math.abs(pixelX - previousX), Math.abs(pixelY - previousY)) <= 7;
                boolean smallTime = time - previousTime <= 255;

                if (smallDistance && smallTime)
                {
                    // The deltas are shifted into 0..14 and packed as two nibbles. For example, dx
                    // 3 and dy -2 give (10 << 4) | 5 = 0xA5. The high nibble never reaches 15, so
                    // this byte cannot be mistaken for the 0xF0 marker.
                    out.writeByte(((pixelX - previousX + 7) << 4) | (pixelY - previousY + 7));
                    out.writeByte((int)(time - previousTime));
                }
                else
                {
                    // The long form is 7 bytes: the marker, then 2-byte dx, dy and time delta.
                    out.writeByte(0xF0);
                    out.writeShort(pixelX - previousX);
                    out.writeShort(pixelY - previousY);
                    // The time delta is capped at 0xFFFF, so a 70000 ms pause is written as 65535.
                    out.writeShort((short)Math.min(time - previousTime, 0xFFFF));
                }
            }

            previousX = pixelX;
            previousY = pixelY;
            previousTime = time;
        }

        out.flush();
    }
}
