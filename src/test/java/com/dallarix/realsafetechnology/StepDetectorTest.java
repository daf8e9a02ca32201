package com.dallarix.realsafetechnology;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StepDetectorTest {
    private final StepDetector detector = new StepDetector();
    private final List<Long> shakes = new ArrayList<>();
    private long timeNs = 0;

    /** count samples 10 ms apart, straight along gravity. */
    private void samples(int count, float z) {
        for (int i = 0; i < count; i++) {
            detector.addSample(timeNs, 0f, 0f, z);
            // 100 samples a second.
            timeNs += 10_000_000L;
        }
    }

    @Test
    public void aShakeIsAPushPastTheThresholdAtMostEvery250ms() {
        detector.setListener(shakes::add);

        samples(50, 9.81f);  // lying still
        samples(4, 13f);     // push: one shake at 510 ms, however long it lasts
        samples(12, 9.81f);
        samples(4, 13f);     // crosses again at 680 ms: too soon
        samples(12, 9.81f);
        samples(4, 13f);     // crosses at 850 ms

        // 850 − 510 = 340 ms is past 250 ms, but the crossing at 680 ms is only 170 ms after 510.
        assertEquals(Arrays.asList(510_000_000L, 850_000_000L), shakes);
    }
}
