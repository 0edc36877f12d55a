package com.cysatro.on_sho.calender;

import java.util.Iterator;

/**
 * The integers from "from" up to, but not including, "to", for use in a for-each loop.
 * For example new Range(0, 7) gives 0 to 6, and new Range(1, 31) gives 1 to 30.
 */
public class Range implements Iterable<Integer> {

	private final int from;
	private final int to;

	public Range(int from, int to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>() {
			// Each iterator starts again at from, so one Range can be looped over repeatedly.
			private int next = from;

			@Override
			public boolean hasNext() {
				// to is exclusive, so from >= to gives no values.
				return next < to;
			}

			@Override
			public Integer next() {
				return next++;
			}
		};
	}
}
