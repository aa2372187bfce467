/*
 * Smooths pinch gestures with a ten-sample moving average and passes them to SleipnerJni through
 * SleipnerActivity.m_Instance.queueEvent. onScaleBegin stores the start span, fills the whole
 * history with the begin values and sends a begin event. Each onScale pushes a new sample and
 * sends the per-channel averages, while onScaleEnd sends raw, unaveraged values. Values are copied
 * into locals before queueing, so the runnables never read the detector.
 */
package com.selrorio.slp3;

import android.view.ScaleGestureDetector;

public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Row 0 is the newest sample; takeInput shifts each row down one place and drops row 9.
     */
    private float[][] m_SignalHistory;
    private float m_StartSpan;

    public ScaleGestureListener() {
        m_StartSpan = 0.0f;
        m_SignalHistory = new float[10][5]; //history_filter length, focusX, focusY, scaleFactor, velocityX, velocityY
    }

    public void takeInput(float focusX, float focusY, float scale, float velX, float velY) {
        // Shift history values back by one entry, oldest dropped
        for (int i = 9; i > 0; i--)
            System.arraycopy(m_SignalHistory[i - 1], 0, m_SignalHistory[i], 0, 5);
        m_SignalHistory[0][0] = focusX;
        m_SignalHistory[0][1] = focusY;
        m_SignalHistory[0][2] = scale;
        m_SignalHistory[0][3] = velX;
        m_SignalHistory[0][4] = velY;
    }

    /**
     * Always divides by 10, so the history has to be seeded in full by onScaleBegin. Example:
     * after a begin with scale 1, an onScale with scale 0.5 averages to (9 × 1 + 0.5) / 10 = 0.95.
     */
    public float averageInput(int index) {
        float sum = 0f;
        for (float[] sample : m_SignalHistory) sum += sample[index];
        return sum / 10.0f;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        takeInput(detector.getFocusX(), detector.getFocusY(), getScale(detector), getVelX(detector), getVelY(detector));
        float focusX = averageInput(0);
        float focusY = averageInput(1);
        float scaleFactor = averageInput(2);
        float velX = averageInput(3);
        float velY = averageInput(4);

        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onPinchGestureMove(focusX, focusY, velX, velY, scaleFactor);
            }
        });
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();
        final float velX = getVelX(detector);
        final float velY = getVelY(detector);
        // Fixed at 1 because the span has not changed yet.
        final float scaleFactor = 1f;
        // getScale divides this start span by each later span.
        m_StartSpan = detector.getCurrentSpan();

        //Start filter
        for (int i = 0; i < 10; i++)
            takeInput(focusX, focusY, scaleFactor, velX, velY);

        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onPinchGestureBegin(focusX, focusY, velX, velY, scaleFactor);
            }
        });
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();
        // The end event uses the unaveraged scale against the start span.
        final float scaleFactor = getScale(detector);
        final float velX = getVelX(detector);
        final float velY = getVelY(detector);

        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onPinchGestureEnd(focusX, focusY, velX, velY, scaleFactor);
            }
        });
    }

    private float getScale(ScaleGestureDetector detector) {
        // Start span over current span: fingers spreading to twice the start span give 0.5, and
        // pinching to half gives 2; a current span of 0 is a float division by zero.
        return m_StartSpan / detector.getCurrentSpan();
    }

    private float getVelX(ScaleGestureDetector detector) {
        // Span change per millisecond of the detector's time delta, not movement of the focus
        // point; a delta of 0 returns 0 instead of dividing.
        float dt = detector.getTimeDelta();
        if (dt > 0)
            return (detector.getCurrentSpanX() - detector.getPreviousSpanX()) / dt;
        else
            return 0;
    }

    private float getVelY(ScaleGestureDetector detector) {
        float dt = detector.getTimeDelta();
        if (dt > 0)
            return (detector.getCurrentSpanY() - detector.getPreviousSpanY()) / dt;
        else
            return 0;
    }
}
