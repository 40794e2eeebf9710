/*
 * Checks how Tally merges samples: answered pings feed the average, and unanswered ones count as
 * lost.
 */
package com.a.a.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TallyTest {

    @Test
    public void mergeAveragesAnsweredPingsAndRatioIsTheShareLost() {
        Tally tally = new Tally(10, true);
        tally.merge(new Tally(30, true));
        tally.merge(new Tally(0, false));
        // (10 + 30) / 2 = 20, because the unanswered ping is left out of the average but still
        // counted in samples.
        assertEquals(20, tally.getAverage());
        assertEquals(1, tally.getLost());
        assertEquals(3, tally.getSamples());
        tally.merge(new Tally(20, true));
        // One lost out of four samples gives 0.25.
        assertEquals(0.25, tally.getRatio(), 0);

        Tally lost = new Tally(0, false);
        lost.merge(new Tally(0, false));
        assertEquals(1.0, lost.getRatio(), 0);
        assertEquals(0, lost.getAverage());
    }
}
