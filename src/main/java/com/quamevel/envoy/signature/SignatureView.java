/*
 * A custom View that records touch drags into a Signature and draws it. Touch handling follows one
 * pointer: the first pointer to go down starts a stroke, and its moves feed every batched and
 * current sample into continueStroke. The stroke ends when that pointer lifts or when any cancel
 * arrives. Coordinates are stored relative to the view's centre and onDraw adds the centre back,
 * so strokes stay centred when the view's size changes. Styling comes from the Signature styleable
 * attributes. State survives recreation by parcelling the Signature into a Bundle, and serialize
 * and deserialize pass it through as bytes.
 */
package com.quamevel.envoy.signature;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.quamevel.envoywymap.R;

import java.util.List;

public class SignatureView extends View
{
    private Signature _signature;
    private float _signatureSegmentLength;
    private float _signatureWidth;
    private int _signatureColor;
    private String _prompt;
    private float _promptSize;
    private int _promptColor;
    private Paint _promptPaint;
    
    private Paint _signaturePaint;
    private Path _signaturePath;
    private boolean _penDown;
    private int _penPointerId;

    public SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This instance is replaced once the segment-length attribute has been read below.
        _signature = new Signature(30);

        TypedArray typedAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Signature, 0, 0);

        try
        {
            // getDimension returns these defaults as they stand, so the segment length, line width
            // and prompt size fall back to 10, 5 and 50 pixels.
            _signatureSegmentLength = typedAttributes.getDimension(R.styleable.Signature_signatureSegmentLength, 10);
            _signature = new Signature(_signatureSegmentLength);
            _signatureWidth = typedAttributes.getDimension(R.styleable.Signature_signatureWidth, 5);
            _signatureColor = typedAttributes.getColor(R.styleable.Signature_signatureColor, Color.BLACK);
            _prompt = typedAttributes.getString(R.styleable.Signature_prompt);
            _promptSize = typedAttributes.getDimension(R.styleable.Signature_promptSize, 50);
            _promptColor = typedAttributes.getColor(R.styleable.Signature_promptColor, Color.WHITE);
        }
        finally
        {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedAttributes.recycle();
        }

        _signaturePaint = new Paint();
        _signaturePaint.setColor(_signatureColor);
        _signaturePaint.setStyle(Paint.Style.STROKE);
        _signaturePaint.setStrokeWidth(_signatureWidth);
        _signaturePath = new Path();

        _promptPaint = new Paint();
        _promptPaint.setColor(_promptColor);
        _promptPaint.setTextSize(_promptSize);
        _promptPaint.setAntiAlias(true);
        _promptPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static boolean deviceSupportsSignature(Context context)
    {
        // Before Jelly Bean it reports false without querying input devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return false;

        InputManager inputManager = (InputManager)context.getSystemService(Context.INPUT_SERVICE);
        int[] ids = inputManager.getInputDeviceIds();

        for (int id : ids)
        {
            InputDevice inputDevice = inputManager.getInputDevice(id);

            if (inputDevice == null) continue;

            if ((inputDevice.getSources() & (1 << 14)) != 0) return true;
        }

        return true;
    }

    public void clearSignature()
    {
        _signature.clear();
        // invalidate schedules onDraw so the cleared strokes disappear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        List<SignatureStroke> strokes = _signature.getStrokes();
        float x = canvas.getWidth() / 2;
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down. For
        // example, ascent -40 and descent 10 put the baseline 15 px below the centre, vertically
        // centring the text.
        float y = canvas.getHeight() / 2 - (_promptPaint.descent() + _promptPaint.ascent()) / 2;
        if (_prompt != null) canvas.drawText(_prompt, x, y, _promptPaint);

        // These offsets undo the centre subtraction applied in onTouchEvent; getWidth() / 2 is
        // integer division, the same on both sides.
        float offsetx = getWidth() / 2;
        float offsety = getHeight() / 2;

        for (SignatureStroke signatureStroke : strokes)
        {
            float[] points = signatureStroke.getPoints();

            // A stroke with fewer than two points has no segment to draw, for example one just
            // begun before its second sample.
            if (signatureStroke.size() < 2) continue;

            _signaturePath.reset();
            _signaturePath.moveTo(points[0] + offsetx, points[1] + offsety);
            for (int i = 1; i < signatureStroke.size(); ++i)
                _signaturePath.lineTo(points[2 * i] + offsetx, points[2 * i + 1] + offsety);

            canvas.drawPath(_signaturePath, _signaturePaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!_penDown)
        {
            // While the pen is up, every event other than a down is ignored.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
            {
                int pointerIndex = event.getActionIndex();
                _penDown = true;
                // The pointer id is kept because a pointer's index can change between events,
                // while its id does not.
                _penPointerId = event.getPointerId(pointerIndex);
                _signature.beginStroke();
            }
        }
        else
        {
            int pointerIndex = event.getActionIndex();
            boolean pointerIsPen = event.getPointerId(pointerIndex) == _penPointerId;

            // A cancel ends the stroke whatever the pointer, but another finger lifting does not.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) && pointerIsPen))
            {
                _signature.endStroke();
                _penDown = false;
            }

            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerIsPen)
            {
                boolean isChanged = false;

                // The history holds samples batched since the previous event; feeding them in
                // order before the current sample keeps the intermediate path.
                for (int i = 0; i < event.getHistorySize(); ++i)
                {
                    float x = event.getHistoricalAxisValue(MotionEvent.AXIS_X, pointerIndex, i) - getWidth()/2;
                    float y = event.getHistoricalAxisValue(MotionEvent.AXIS_Y, pointerIndex, i) - getHeight()/2;
                    long time = event.getHistoricalEventTime(i);
                    isChanged |= _signature.continueStroke(x, y, time);
                }

                float x = event.getAxisValue(MotionEvent.AXIS_X, pointerIndex) - getWidth()/2;
                float y = event.getAxisValue(MotionEvent.AXIS_Y, pointerIndex) - getHeight()/2;
                long time = event.getEventTime();

                isChanged |= _signature.continueStroke(x, y, time);

                // A redraw happens only if at least one sample passed the distance threshold.
                if (isChanged) invalidate();
            }
        }

        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // The keys "super" and "_signature" must match those read in onRestoreInstanceState.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putParcelable("_signature", _signature);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable)
    {
        Bundle state = (Bundle)parcelable;
        super.onRestoreInstanceState(state.getParcelable("super"));
        // Only the threshold and the stroke list are parcelled, so the restored Signature has no
        // open stroke.
        _signature = state.getParcelable("_signature");
    }

    public byte[] serialize()
    {
        return _signature.serialize();
    }

    public boolean isEmpty()
    {
        return _signature.isEmpty();
    }

    public void deserialize(byte[] signature)
    {
        _signature = Signature.deserialize(signature);

        // Null from Signature.deserialize becomes a fresh empty signature using the attribute's
        // segment length.
        if (_signature == null) _signature = new Signature(_signatureSegmentLength);

        invalidate();
    }
}
