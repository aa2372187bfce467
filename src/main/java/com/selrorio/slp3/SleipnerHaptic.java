/*
 * Wraps the system vibrator with impact, notification and selection feedback. On API O and later,
 * when the device has amplitude control, it plays VibrationEffect one-shots or waveforms with
 * amplitudes from StrengthArray. Otherwise it falls back to plain fixed-duration vibrations. Every
 * method does nothing when there is no vibrator service.
 */
package com.selrorio.slp3;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class SleipnerHaptic {
    private static String TAG = "SelrorioHaptic";
    /**
     * Length in milliseconds of every pulse and every gap.
     */
    private static final int SegmentTime = 80;
    /**
     * Amplitudes within Android's 1 to 255 range, indexed by strength 0, 1 and 2.
     */
    private static final int[] StrengthArray = {80, 150, 230};
    private Vibrator m_Vibrator;
    private boolean m_CanUseWaveform = false;


    public SleipnerHaptic(Context context) {
        m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            m_CanUseWaveform = true;
    }

    /**
     * strength indexes StrengthArray, so 0, 1 and 2 give an 80 ms pulse at amplitude 80, 150 or
     * 230.
     */
    public void GenerateImpactFeedback(int strength) {
        if(m_Vibrator != null) {
            if(m_CanUseWaveform) {
                if(m_Vibrator.hasAmplitudeControl())
                    m_Vibrator.vibrate(VibrationEffect.createOneShot(SegmentTime, StrengthArray[strength]));
                else
                    m_Vibrator.vibrate(SegmentTime);
            }
            else m_Vibrator.vibrate(SegmentTime);
        }
    }

    public void GenerateNotificationFeedback(int type)
    {
        if(m_Vibrator != null) {
            if(m_CanUseWaveform) {
                if(m_Vibrator.hasAmplitudeControl()) {
                    long[] pattern;
                    int[] amplitudes;
                    // The timings alternate on and off segments, and an amplitude of 0 means off;
                    // repeat -1 plays once. Type 0 gives four pulses at 80, 80, 150 and 60 over
                    // 560 ms; types 1 and 2 give two pulses, rising or falling. Any other type
                    // vibrates nothing.
                    switch (type) {
                        case 0:
                            pattern = new long[]{SegmentTime, SegmentTime,
                                    SegmentTime, SegmentTime,
                                    SegmentTime, SegmentTime,
                                    SegmentTime};
                            amplitudes = new int[]{StrengthArray[0], 0,
                                    StrengthArray[0], 0, StrengthArray[1], 0,
                                    StrengthArray[0] - 20};
                            m_Vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                            break;
                        case 1:
                            pattern = new long[]{SegmentTime, SegmentTime, SegmentTime};
                            amplitudes = new int[]{StrengthArray[0], 0, StrengthArray[1]};
                            m_Vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                            break;
                        case 2:
                            pattern = new long[]{SegmentTime, SegmentTime, SegmentTime};
                            amplitudes = new int[]{StrengthArray[1], 0, StrengthArray[0]};
                            m_Vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                            break;
                    }
                }
                else
                {
                    // The legacy pattern starts with an off time: 0 ms wait, 80 on, 80 off and 80
                    // on, which gives two equal pulses whatever the type.
                    long[] pattern0 = new long[]{0, SegmentTime, SegmentTime, SegmentTime};
                    m_Vibrator.vibrate(pattern0, -1);
                }
            }
            else
            {
                long[] pattern0 = new long[]{0, SegmentTime, SegmentTime, SegmentTime};
                m_Vibrator.vibrate(pattern0, -1);
            }
        }
    }

    /**
     * 40 ms, half a segment, at the middle strength of 150.
     */
    public void GenerateSelectionFeedback() {
        if(m_Vibrator != null) {
            if(m_CanUseWaveform) {
                if(m_Vibrator.hasAmplitudeControl())
                    m_Vibrator.vibrate(VibrationEffect.createOneShot(40, StrengthArray[1]));
                else
                    m_Vibrator.vibrate(40);
            }
            else m_Vibrator.vibrate(40);
        }
    }
}
