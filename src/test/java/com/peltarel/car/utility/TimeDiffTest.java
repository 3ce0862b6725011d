/*
 * Checks TimeDiff.getString's unit-by-unit wording, and its wording when the two dates are equal.
 */
package com.peltarel.car.utility;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TimeDiffTest {

	@Test
	public void differenceIsSpelledOutByUnit() {
		Date before = new Date(0);
		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, which is one of each unit.
		assertEquals("the time elapses 1 day(s) 1 hour(s) 1 minute(s) 1 second(s) 1 millisecond(s) ",
				TimeDiff.getString(before, new Date(90061001L)));
		assertEquals("the time elapses no difference", TimeDiff.getString(before, before));
	}
}
