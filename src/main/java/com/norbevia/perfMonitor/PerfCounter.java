/*
 * Counts events per period and tracks high and low watermarks of the running total, optionally
 * sending change notifications. Three array slots hold each value: TOTAL accumulates finished
 * periods, LASTPERIOD keeps the period just closed and THISPERIOD collects current changes, so the
 * running total is TOTAL plus THISPERIOD. incr and decr write THISPERIOD and then update
 * watermarks; resetPeriod folds the open period into TOTAL and LASTPERIOD, while resetAll zeroes
 * everything. All writes go through private setters that notify before storing, so old values are
 * still readable.
 */
package com.norbevia.perfMonitor;

import com.norbevia.perfMonitor.impl.PerfOutputFormatUtil;

import java.io.PrintStream;

/**
 * Base class for all counters.
 */
public class PerfCounter implements PerfEntry, PerfEntryBean {
	/**
	 * Constructor
	 * 
	 * @param name The counter internal name.
	 * @param description The counter description.
	 * @param flags The counter flags.
	 */
	protected PerfCounter(final String name, final String description, final int flags) {
		// MANDATORY makes the counter mandatory, which forces it enabled and shields it from
		// resetAll and from enable or disable; PERMANENT marks it permanent.
		bMandatory = (flags & PerfOptions.MANDATORY) > 0;
		bPermanent = (flags & PerfOptions.PERMANENT) > 0;
		if (bMandatory) {
			// The counter must be enabled all the time.
			bEnabled = true;
		} else {
			// The counter is disabled.
			bEnabled = false;
		}
		sName = name;
		sDescription = description;
		// Clear this counter
		setCount(TOTAL, 0);
		setCount(THISPERIOD, 0);
		setLowWatermark(TOTAL, 0);
		setLowWatermark(THISPERIOD, 0);
		setHighWatermark(TOTAL, 0);
		setHighWatermark(THISPERIOD, 0);
	}

	@Override
	public boolean isPermanent() {
		return bPermanent;
	}

	@Override
	public void disable() {
		if (!bMandatory)
			bEnabled = false;
	}

	@Override
	public void enable() {
		if (!bMandatory)
			bEnabled = true;
	}

	@Override
	public void setEnabled(boolean bEnabled) {
		if (!bMandatory)
			this.bEnabled = bEnabled;
	}

	@Override
	public void setNotificationObject(PerfNotification notif) {
		mNotification = notif;
	}

	public String getName() {
		return sName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norbevia.perfMonitor.PerfEntry#getDescription()
	 */
	@Override
	public String getDescription() {
		return sDescription;
	}

	@Override
	public long getTotalCount() {
		// The running total is finished periods plus the open one, e.g. TOTAL 10 and THISPERIOD 3
		// give 13.
		return nCount[TOTAL] + nCount[THISPERIOD];
	}

	@Override
	public long getTotalCountLastUpdateTime() {
		// bDirty means THISPERIOD changed since the last reset, so its timestamp is the latest
		// change to the total.
		if (bDirty)
			return nCountLastUpdateTime[THISPERIOD];
		else
			return nCountLastUpdateTime[TOTAL];
	}

	@Override
	public long getThisPeriodCount() {
		return nCount[THISPERIOD];
	}

	@Override
	public long getThisPeriodCountLastUpdateTime() {
		return nCountLastUpdateTime[THISPERIOD];
	}

	@Override
	public long getLastPeriodCount() {
		return nCount[LASTPERIOD];
	}

	@Override
	public long getLastPeriodCountLastUpdateTime() {
		return nCountLastUpdateTime[LASTPERIOD];
	}

	@Override
	public long getTotalHighWatermark() {
		// The overall high is the larger of the stored total and the open period; on a tie the
		// TOTAL value and its time win. The low getters below mirror this with the smaller value
		// winning.
		if (nHighWatermark[THISPERIOD] > nHighWatermark[TOTAL]) {
			return nHighWatermark[THISPERIOD];
		} else {
			return nHighWatermark[TOTAL];
		}
	}

	@Override
	public long getTotalHighWatermarkLastUpdateTime() {
		if (nHighWatermark[THISPERIOD] > nHighWatermark[TOTAL]) {
			return nHighWatermarkLastUpdateTime[THISPERIOD];
		} else {
			return nHighWatermarkLastUpdateTime[TOTAL];
		}
	}

	@Override
	public long getThisPeriodHighWatermark() {
		return nHighWatermark[THISPERIOD];
	}

	@Override
	public long getThisPeriodHighWatermarkLastUpdateTime() {
		return nHighWatermarkLastUpdateTime[THISPERIOD];
	}

	@Override
	public long getLastPeriodHighWatermark() {
		return nHighWatermark[LASTPERIOD];
	}

	@Override
	public long getLastPeriodHighWatermarkLastUpdateTime() {
		return nHighWatermarkLastUpdateTime[LASTPERIOD];
	}

	@Override
	public long getTotalLowWatermark() {
		if (nLowWatermark[THISPERIOD] < nLowWatermark[TOTAL]) {
			return nLowWatermark[THISPERIOD];
		} else {
			return nLowWatermark[TOTAL];
		}
	}

	@Override
	public long getTotalLowWatermarkLastUpdateTime() {
		if (nLowWatermark[THISPERIOD] < nLowWatermark[TOTAL]) {
			return nLowWatermarkLastUpdateTime[THISPERIOD];
		} else {
			return nLowWatermarkLastUpdateTime[TOTAL];
		}
	}

	@Override
	public long getThisPeriodLowWatermark() {
		return nLowWatermark[THISPERIOD];
	}

	@Override
	public long getThisPeriodLowWatermarkLastUpdateTime() {
		return nLowWatermarkLastUpdateTime[THISPERIOD];
	}

	@Override
	public long getLastPeriodLowWatermark() {
		return nLowWatermark[LASTPERIOD];
	}

	@Override
	public long getLastPeriodLowWatermarkLastUpdateTime() {
		return nLowWatermarkLastUpdateTime[LASTPERIOD];
	}

	@Override
	public boolean isMandatory() {
		return bMandatory;
	}

	@Override
	public boolean isEnabled() {
		return bMandatory ? true : bEnabled;
	}

	/**
	 * Increment this counter by 1. This is a convenience method used when the specific need is to count events.
	 */
	public synchronized void incr() {
		incr(1);
	}

	/**
	 * Increment this counter by a specified value.
	 * 
	 * @param n The amount to be added to the counter.
	 */
	public synchronized void incr(long n) {
		// The enabled flag is not consulted here, so a disabled counter still counts.
		setCount(THISPERIOD, nCount[THISPERIOD] + n);
		// Watermarks are set before bDirty becomes true, so the first change in a period seeds
		// both watermarks from the new total instead of comparing with the zeroed period values.
		setWatermarks();
		bDirty = true;
	}

	/**
	 * Convenience method that decrements by one the current value of this counter. This method is used when the specific need is to count events.
	 */
	public synchronized void decr() {
		decr(1);
	}

	/**
	 * Decrement the counter by the designated value.
	 * 
	 * @param n The value to be subtracted from the counter.
	 */
	public synchronized void decr(long n) {
		setCount(THISPERIOD, nCount[THISPERIOD] - n);
		setWatermarks();
		bDirty = true;
	}

	/**
	 * Outputs formated information about this counter to stream. The output format is CSV.
	 * 
	 * @param out The output stream.
	 */
	@Override
	public void outputToCsv(PrintStream out) {
		// The row has a fixed layout: quoted description, one empty column, last-period count,
		// seven empty columns, total count, then six empty columns before the line ends.
		out.print("\"" + sDescription + "\"" + ",");
		out.print(",");
		out.print(PerfOutputFormatUtil.formatNumber(nCount[LASTPERIOD]) + ",");
		out.print(",,,,,,,");
		out.print(PerfOutputFormatUtil.formatNumber(getTotalCount()) + ",");
		out.println(",,,,,,");
	}

	/**
	 * Outputs formated information about this counter to stream. The output format is XML.
	 * 
	 * @param out The output stream.
	 * @param bOutputLastPeriod Flag that indicates if the information is for this period or the last reset period.
	 */
	@Override
	public void outputToXml(PrintStream out, boolean bOutputLastPeriod) {
		// The flag picks both the array slot and the tag name; the Total block below is the same
		// either way.
		int period = THISPERIOD;
		String sPeriod = "ThisPeriod";
		if (bOutputLastPeriod) {
			period = LASTPERIOD;
			sPeriod = "LastPeriod";
		}

		out.print("<Description>");
		out.print(sDescription);
		out.println("</Description>");

		out.println("<" + sPeriod + ">");
		out.print("<Count>");
		out.print(PerfOutputFormatUtil.formatNumber(nCount[period]));
		out.println("</Count>");
		out.println("</" + sPeriod + ">");

		out.println("<Total>");
		out.print("<Count>");
		out.print(PerfOutputFormatUtil.formatNumber(getTotalCount()));
		out.println("</Count>");
		out.println("</Total>");

	}

	/**
	 * Convenience method used to reset all periods for this counter. Mandatory counters are not reset.
	 */
	@Override
	public synchronized void resetAll() {
		if (!bMandatory) {
			bResetingAll = true;
			// Slots are cleared from THISPERIOD down to TOTAL, so the THISPERIOD notifications go
			// out while bResetingAll is set and report the new total as zero.
			for (int i = THISPERIOD; i >= TOTAL; i--) {
				setCount(i, 0);
				setHighWatermark(i, 0);
				setLowWatermark(i, 0);
			}
			// Clearing bDirty makes the next incr or decr seed fresh watermarks.
			bDirty = false;
			bResetingAll = false;
		}
	}

	/**
	 * Resets the period for this counter: this period's values move to the last period and are folded into the total.
	 */
	@Override
	public synchronized void resetPeriod() {
		// bResetingPeriod stops the setters from reporting a total change, since moving values
		// between slots leaves the total as it was.
		bResetingPeriod = true;
		if (bDirty)
			setCount(TOTAL, getTotalCount(), nCountLastUpdateTime[THISPERIOD]);
		setCount(LASTPERIOD, nCount[THISPERIOD], nCountLastUpdateTime[THISPERIOD]);
		setCount(THISPERIOD, 0);
		// The period's high replaces the stored total only when greater, keeping its own time; the
		// low follows the same pattern with smaller.
		if (nHighWatermark[THISPERIOD] > nHighWatermark[TOTAL])
			setHighWatermark(TOTAL, nHighWatermark[THISPERIOD], nHighWatermarkLastUpdateTime[THISPERIOD]);
		setHighWatermark(LASTPERIOD, nHighWatermark[THISPERIOD], nHighWatermarkLastUpdateTime[THISPERIOD]);
		setHighWatermark(THISPERIOD, 0);
		if (nLowWatermark[THISPERIOD] < nLowWatermark[TOTAL])
			setLowWatermark(TOTAL, nLowWatermark[THISPERIOD], nLowWatermarkLastUpdateTime[THISPERIOD]);
		setLowWatermark(LASTPERIOD, nLowWatermark[THISPERIOD], nLowWatermarkLastUpdateTime[THISPERIOD]);
		setLowWatermark(THISPERIOD, 0);
		bDirty = false;
		bResetingPeriod = false;
	}

	@Override
	public void setPct(PerfEntry base) {
		// This method is virtual
	}

	private void setCount(int period, long n) {
		setCount(period, n, System.currentTimeMillis());
	}

	private void setCount(int period, long n, long timestamp) {
		// Only THISPERIOD writes notify, and they do so before the store. A normal change reports
		// the new total as TOTAL plus n; during resetPeriod no total change is sent; during
		// resetAll n itself is the new total.
		if (mNotification != null && period == THISPERIOD) {
			mNotification.sendThisPeriodValueChangeNotification(PerfCounterTypeEnum.CTR_COUNT, nCount[THISPERIOD], n);
			if (!bResetingPeriod && !bResetingAll) {
				mNotification.sendTotalValueChangeNotification(PerfCounterTypeEnum.CTR_COUNT, getTotalCount(), nCount[TOTAL] + n);
			} else if (bResetingAll) {
				mNotification.sendTotalValueChangeNotification(PerfCounterTypeEnum.CTR_COUNT, getTotalCount(), n);
			}
		}
		nCount[period] = n;
		nCountLastUpdateTime[period] = timestamp;
	}

	private void setHighWatermark(int period, long n) {
		setHighWatermark(period, n, System.currentTimeMillis());
	}

	private void setHighWatermark(int period, long n, long timestamp) {
		if (mNotification != null && period == THISPERIOD) {
			mNotification.sendThisPeriodValueChangeNotification(PerfCounterTypeEnum.CTR_HIGH_WATERMARK, nHighWatermark[THISPERIOD], n);
			// The overall high is reported only when n passes the stored TOTAL high or everything
			// is being reset; the low setter mirrors this with n below the TOTAL low.
			if (!bResetingPeriod && (n > nHighWatermark[TOTAL] || bResetingAll)) {
				mNotification.sendTotalValueChangeNotification(PerfCounterTypeEnum.CTR_HIGH_WATERMARK, getTotalHighWatermark(), n);
			}
		}
		nHighWatermark[period] = n;
		nHighWatermarkLastUpdateTime[period] = timestamp;
	}

	private void setLowWatermark(int period, long n) {
		setLowWatermark(period, n, System.currentTimeMillis());
	}

	private void setLowWatermark(int period, long n, long timestamp) {
		if (mNotification != null && period == THISPERIOD) {
			mNotification.sendThisPeriodValueChangeNotification(PerfCounterTypeEnum.CTR_LOW_WATERMARK, nLowWatermark[THISPERIOD], n);
			if (!bResetingPeriod && (n < nLowWatermark[TOTAL] || bResetingAll)) {
				mNotification.sendTotalValueChangeNotification(PerfCounterTypeEnum.CTR_LOW_WATERMARK, getTotalLowWatermark(), n);
			}
		}
		nLowWatermark[period] = n;
		nLowWatermarkLastUpdateTime[period] = timestamp;
	}

	private void setWatermarks() {
		// First change in a period sets both watermarks to the current total, e.g. total 10 then
		// incr(3) gives high and low 13. Later changes move at most one side: from there, decr(5)
		// sets low to 8.
		if (!bDirty) {
			setLowWatermark(THISPERIOD, getTotalCount());
			setHighWatermark(THISPERIOD, getTotalCount());
		} else {
			if (getTotalCount() > nHighWatermark[THISPERIOD]) {
				setHighWatermark(THISPERIOD, getTotalCount());
			} else if (getTotalCount() < nLowWatermark[THISPERIOD]) {
				setLowWatermark(THISPERIOD, getTotalCount());
			}
		}
	}

	@Override
	public String toString() {
		return sName;
	}

	// Attributes

	// Attributes related to the flags
	private final boolean bMandatory;
	private final boolean bPermanent;
	/**
	 * volatile, so enable or disable from one thread is seen by isEnabled in others without
	 * locking.
	 */
	private volatile boolean bEnabled;

	// Basic attributes
	protected String sName = "";
	protected String sDescription = "";

	protected long nCount[] = new long[NUMBER_OF_TIME_PERIODS];
	protected long nCountLastUpdateTime[] = new long[NUMBER_OF_TIME_PERIODS];

	private long nHighWatermark[] = new long[NUMBER_OF_TIME_PERIODS];
	private long nHighWatermarkLastUpdateTime[] = new long[NUMBER_OF_TIME_PERIODS];
	private long nLowWatermark[] = new long[NUMBER_OF_TIME_PERIODS];
	private long nLowWatermarkLastUpdateTime[] = new long[NUMBER_OF_TIME_PERIODS];

	/**
	 * True from the first incr or decr after a reset until the next resetPeriod or resetAll.
	 */
	private boolean bDirty = false;
	private boolean bResetingPeriod = false;
	private boolean bResetingAll = false;

	protected PerfNotification mNotification = null;

	/**
	 * THISPERIOD must stay the highest index and TOTAL the lowest: NUMBER_OF_TIME_PERIODS sizes
	 * every per-period array from it, and the resetAll loop runs between them.
	 */
	protected static final int TOTAL = 0;
	protected static final int LASTPERIOD = 1;
	protected static final int THISPERIOD = 2;
	protected static final int NUMBER_OF_TIME_PERIODS = THISPERIOD + 1;
}
