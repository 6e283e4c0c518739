package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

public class NdDurationMultiInterval extends NdMultiInterval {
	public NdDurationMultiInterval(NdNamedTerm term) {
		super(term);
	}

	@Override
	public NdIntervalType getIntervalType() {
		return NdDurationInterval.TYPE;
	}

	@Override
	public boolean isDegenerate() {
		return false;
	}

	@Override
	public NdInterval cloneMe() {
		// The clone has its own list but holds the same interval objects, whose fields are final.
		NdMultiInterval clone = new NdDurationMultiInterval(this.variable);
		clone.intervals.addAll(this.intervals);
		return clone;
	}

	/**
	 * Insert an interval to this interval coordinate.
	 *
	 * @param interval  interval to insert, existing intervals overlapping it are split at its bounds
	 */
	@Override
	public void insertInterval(NdSingleInterval interval) {
		NdBaseObject.advAssert(interval.getIntervalType() == NdDurationInterval.TYPE);
		NdDurationInterval newInterval = (NdDurationInterval) interval;

		int n = this.intervals.size();
		// An empty coordinate is first seeded with the universum, so the new interval always has
		// something to cut.
		if (n == 0) {
			// insert universum
			this.intervals.add(NdDurationInterval.makeUniversum());
			n++;
		}

		NdSingleInterval[] intervals = new NdSingleInterval[3];

		// n counts the entries to scan. It is increased when split pieces are added, and the
		// added pieces are skipped.
		for (int i = 0; i < n; i++) {
			NdDurationInterval existing = (NdDurationInterval) this.intervals.get(i);

			// Existing intervals lying wholly inside the new one stay whole; only partly covered
			// ones are cut.
			if (existing.intersects(newInterval) && !newInterval.contains(existing)) {
				existing.splitBy(newInterval, intervals);

				// The first piece replaces the existing entry in place. Later pieces are inserted
				// right after it, up to the first null slot.
				int added = 0;
				for (int j = 0; j < intervals.length && intervals[j] != null; j++) {
					if (j == 0) {
						this.intervals.set(i, intervals[j]);
					} else {
						this.intervals.add(i + j, intervals[j]);
						added++;
					}
				}
				i += added;
				n += added;
			}
		}
	}

	@Override
	public void merge(NdMultiInterval interval) {
		List intervals = interval.getIntervals();
		int n = intervals.size();

		for (int i = 0; i < n; i++) {
			this.insertInterval((NdDurationInterval) intervals.get(i));
		}
	}
}
