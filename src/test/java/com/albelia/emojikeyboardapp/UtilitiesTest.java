/*
 * Checks Utilities' time text and progress arithmetic in plain JUnit, with no Android runtime.
 */
package com.albelia.emojikeyboardapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities u = new Utilities();

	@Test
	public void timerShowsHoursOnlyAboveZeroAndPadsSeconds() {
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s; minutes are not padded, and 59999 ms is
		// cut to 59 s.
		assertEquals("1:2:05", u.milliSecondsToTimer(3725000));
		assertEquals("0:59", u.milliSecondsToTimer(59999));
	}

	@Test
	public void percentageUsesWholeSecondsAndTotalsUnderASecond() {
		// 30500 ms counts as 30 s of 120 s, which gives 25. A 999 ms total is 0 whole seconds, so
		// 0 over it gives 0 and 5000 over it gives Integer.MAX_VALUE, as a double division by zero
		// cast to int would.
		assertEquals(25, u.getProgressPercentage(30500, 120000));
		assertEquals(0, u.getProgressPercentage(0, 999));
		assertEquals(Integer.MAX_VALUE, u.getProgressPercentage(5000, 999));
	}

	@Test
	public void progressToTimerRoundsDownToWholeSeconds() {
		// 125400 ms is cut to 125 s, and 25% of that is 31.25 s, kept as 31 s, so the result is
		// 31000.
		assertEquals(31000, u.progressToTimer(25, 125400));
	}
}
