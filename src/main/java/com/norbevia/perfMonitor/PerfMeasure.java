/*
 * Collects numeric samples such as durations or sizes, keeping count, sum, sum of squares, min and
 * max for the running period, the last closed period and an accumulated total. incr and decr write
 * only the THISPERIOD slot. resetPeriod moves it into LASTPERIOD, folds it into TOTAL and
 * snapshots average, standard deviation and percentage. The getTotal methods add the running
 * period on the fly, and the CSV and XML writers read both the snapshots and those live totals.
 * The public mutating and output methods synchronize on the instance, so a period is never closed
 * halfway through a sample.
 */
package com.norbevia.perfMonitor;

import com.norbevia.perfMonitor.impl.PerfOutputFormatUtil;

import java.io.PrintStream;

public class PerfMeasure extends PerfCounter {
    // TOTAL: accumulated earlier periods, LASTPERIOD: last period, THISPERIOD: this period
    protected long[] nValue = new long[NUMBER_OF_TIME_PERIODS];
    protected long[] nValueSquared = new long[NUMBER_OF_TIME_PERIODS];

    /**
     * A zero here means "no sample yet", so setMinValue replaces it with the next value, and a
     * real minimum of 0 is overwritten by the next sample.
     */
    protected long[] nValueMin = new long[NUMBER_OF_TIME_PERIODS];
    /**
     * Starts at 0, so a slot only takes values above the stored max.
     */
    protected long[] nValueMax = new long[NUMBER_OF_TIME_PERIODS];

    // TOTAL: accumulated earlier periods, LASTPERIOD: last period
    protected double[] nValueAvg = new double[2];
    protected double[] nValueStdDev = new double[2];

    /**
     * Percentage of the base entry's value, set only by setPct; 0 means unset, and both writers
     * then leave the field out.
     */
    protected double[] nValuePct = new double[2];

    private String measurement = null;

    /**
     * The measurement name becomes the XML tag prefix, so a measurement "X" writes <X>, <XMin>,
     * <XMax> and so on.
     */
    protected PerfMeasure(String measurement, String sName, String sDescription, int flag) {
        super(sName, sDescription, flag);
        this.measurement = measurement;
    }

    public long getTotalValue() {
        // THISPERIOD is the running period and TOTAL holds every finished period, so their sum
        // covers everything; LASTPERIOD is already folded into TOTAL.
        return nValue[TOTAL] + nValue[THISPERIOD];
    }

    public long getTotalMinValue() {
        // With no samples this period the THISPERIOD min is 0, meaning unset, so only the
        // accumulated min is valid.
        if (nCount[THISPERIOD] != 0) {
            // total min value = smaller(accumulated min, this period min)
            if (nValueMin[TOTAL] == 0 || nValueMin[THISPERIOD] < nValueMin[TOTAL]) {
                return nValueMin[THISPERIOD];
            } else {
                return nValueMin[TOTAL];
            }
        } else {
            return nValueMin[TOTAL];
        }
    }

    public long getTotalMaxValue() {
        // Skipping an empty period keeps its 0 max from standing in for a real value.
        if (nCount[THISPERIOD] != 0) {
            // total max value = bigger(accumulated max, this period max)
            if (nValueMax[THISPERIOD] > nValueMax[TOTAL]) {
                return nValueMax[THISPERIOD];
            } else {
                return nValueMax[TOTAL];
            }
        } else {
            return nValueMax[TOTAL];
        }
    }

    /**
     * Uses the live sums, not the nValueAvg snapshot; values 2 and 4 give 6 / 2 = 3.0, and a zero
     * count returns 0 to avoid dividing by zero.
     */
    public double getTotalAvgValue() {
        if (getTotalCount() != 0) {
            return ((double) getTotalValue()) / getTotalCount();
        } else {
            return 0;
        }
    }

    /**
     * Population deviation as sqrt(mean of squares minus squared mean); values 2 and 4 give
     * sqrt(20 / 2 - 9) = 1.0.
     */
    public double getTotalStdValue() {
        if (getTotalCount() != 0) {
            double totAvg = getTotalAvgValue();
            return Math.sqrt(((double) nValueSquared[TOTAL] + (double) nValueSquared[THISPERIOD]) / getTotalCount()
                    - totAvg * totAvg);
        } else {
            return 0;
        }
    }

    /**
     * Records one sample of size 1.
     */
    public synchronized void incr() {
        incr(1);
    }

    /**
     * Each call is one sample: the count rises by one, the value and its square are added, and min
     * and max take n.
     */
    public synchronized void incr(long n) {
        nCount[THISPERIOD]++;
        nValue[THISPERIOD] += n;
        nValueSquared[THISPERIOD] += n * n;

        setMinValue(THISPERIOD, n);
        setMaxValue(THISPERIOD, n);
    }

    public synchronized void decr() {
        decr(1);
    }

    /**
     * Still one sample: the count rises, n is subtracted from the sum, but its square is added and
     * min and max receive n itself, not -n.
     */
    public synchronized void decr(long n) {
        nCount[THISPERIOD]++;
        nValue[THISPERIOD] -= n;
        nValueSquared[THISPERIOD] += n * n;

        setMinValue(THISPERIOD, n);
        setMaxValue(THISPERIOD, n);
    }

    /**
     * Note: should _not_ be called from outside.
     */
    public synchronized void outputToCsv(PrintStream out) {
        // Important: keep these entries in expected order!
        out.print("\"" + sDescription + "\"" + ",");
        // An empty column separates the description from the last-period block.
        out.print(",");
        out.print(PerfOutputFormatUtil.formatNumber(nCount[LASTPERIOD]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValue[LASTPERIOD]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMin[LASTPERIOD]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMax[LASTPERIOD]) + ",");

        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueAvg[LASTPERIOD]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueStdDev[LASTPERIOD]) + ",");

        // A percentage of 0 is written as an empty field, so the column count stays the same
        // either way.
        if (nValuePct[LASTPERIOD] != 0) {
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[LASTPERIOD]) + ",");
        } else {
            out.print(",");
        }

        // Another empty column separates the last-period block from the totals.
        out.print(",");

        // Totals come from the live getters, so they include the running period, unlike the
        // LASTPERIOD values above.
        out.print(PerfOutputFormatUtil.formatNumber(getTotalCount()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMinValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMaxValue()) + ",");

        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalAvgValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalStdValue()) + ",");

        if (nValuePct[TOTAL] != 0) {
            out.println(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[TOTAL]));
        } else {
            out.println("");
        }
    }

    /**
     * Note: should _not_ be called from outside.
     */
    public synchronized void outputToXml(PrintStream out, boolean bOutputLastPeriod) {
        // THISPERIOD is the running period, LASTPERIOD the last closed one; avg, std and pct are
        // written only for the closed period because they are computed at period reset.
        int period = THISPERIOD;
        // The element name follows the chosen slot, so readers must accept either <ThisPeriod> or
        // <LastPeriod>.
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

        out.print("<" + measurement + ">");
        out.print(PerfOutputFormatUtil.formatNumber(nValue[period]));
        out.println("</" + measurement + ">");

        out.print("<" + measurement + "Min>");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMin[period]));
        out.println("</" + measurement + "Min>");

        out.print("<" + measurement + "Max>");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMax[period]));
        out.println("</" + measurement + "Max>");

        // For the running period only count, value, min and max exist; avg, std and pct are left
        // out.
        if (bOutputLastPeriod) {
            out.print("<" + measurement + "Avg>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueAvg[LASTPERIOD]));
            out.println("</" + measurement + "Avg>");

            out.print("<" + measurement + "Std>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueStdDev[LASTPERIOD]));
            out.println("</" + measurement + "Std>");

            if (nValuePct[LASTPERIOD] != 0) {
                out.print("<" + measurement + "Pct>");
                out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[LASTPERIOD]));
                out.println("</" + measurement + "Pct>");
            }
        }

        out.println("</" + sPeriod + ">");

        // The <Total> block is written whichever period was chosen and includes the running period
        // through the getters.
        out.println("<Total>");

        out.print("<Count>");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalCount()));
        out.println("</Count>");

        out.print("<" + measurement + ">");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalValue()));
        out.println("</" + measurement + ">");

        out.print("<" + measurement + "Min>");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMinValue()));
        out.println("</" + measurement + "Min>");

        out.print("<" + measurement + "Max>");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMaxValue()));
        out.println("</" + measurement + "Max>");

        out.print("<" + measurement + "Avg>");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalAvgValue()));
        out.println("</" + measurement + "Avg>");

        out.print("<" + measurement + "Std>");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalStdValue()));
        out.println("</" + measurement + "Std>");

        // As in the period block, a zero percentage leaves the element out entirely.
        if (nValuePct[TOTAL] != 0) {
            out.print("<" + measurement + "Pct>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[TOTAL]));
            out.println("</" + measurement + "Pct>");
        }

        out.println("</Total>");
    }

    public synchronized void resetAll() {
        // Mandatory entries keep every statistic; all others are zeroed in every slot, including
        // the snapshots.
        if (!isMandatory()) {
            nCount[TOTAL] = 0;
            nCount[LASTPERIOD] = 0;
            nCount[THISPERIOD] = 0;

            nValue[TOTAL] = 0;
            nValue[LASTPERIOD] = 0;
            nValue[THISPERIOD] = 0;

            nValueSquared[TOTAL] = 0;
            nValueSquared[LASTPERIOD] = 0;
            nValueSquared[THISPERIOD] = 0;

            nValueMin[TOTAL] = 0;
            nValueMin[LASTPERIOD] = 0;
            nValueMin[THISPERIOD] = 0;

            nValueMax[TOTAL] = 0;
            nValueMax[LASTPERIOD] = 0;
            nValueMax[THISPERIOD] = 0;

            nValueAvg[TOTAL] = 0;
            nValueAvg[LASTPERIOD] = 0;

            nValueStdDev[TOTAL] = 0;
            nValueStdDev[LASTPERIOD] = 0;

            nValuePct[TOTAL] = 0;
            nValuePct[LASTPERIOD] = 0;
        }
    }

    public synchronized void resetPeriod() {
        // Order matters: getTotalCount and getTotalValue read TOTAL and THISPERIOD before
        // THISPERIOD is cleared, folding the current period into the accumulated slot.
        nCount[TOTAL] = getTotalCount();
        // LASTPERIOD is overwritten, not added to, so it always holds just the one period that
        // closed.
        nCount[LASTPERIOD] = nCount[THISPERIOD];
        nCount[THISPERIOD] = 0;

        nValue[TOTAL] = getTotalValue();
        nValue[LASTPERIOD] = nValue[THISPERIOD];
        nValue[THISPERIOD] = 0;

        nValueSquared[LASTPERIOD] = nValueSquared[THISPERIOD];
        nValueSquared[THISPERIOD] = 0;
        // This must run after LASTPERIOD receives the period's squares, so the closed period is
        // added to the accumulated sum exactly once.
        nValueSquared[TOTAL] += nValueSquared[LASTPERIOD];

        // The min is moved before TOTAL is updated, because setMinValue reads the LASTPERIOD
        // value.
        nValueMin[LASTPERIOD] = nValueMin[THISPERIOD];
        nValueMin[THISPERIOD] = 0;
        // only adjust TOTAL min when has new LASTPERIOD min
        if (nCount[LASTPERIOD] != 0) {
            // An empty period has min 0, which would look like unset, so TOTAL is only touched
            // when samples exist; TOTAL min 0 and last min 5 give 5, while TOTAL 3 and last 5 keep
            // 3.
            setMinValue(TOTAL, nValueMin[LASTPERIOD]);
        }

        nValueMax[LASTPERIOD] = nValueMax[THISPERIOD];
        nValueMax[THISPERIOD] = 0;
        // only adjust TOTAL max when has new LASTPERIOD max
        if (nCount[LASTPERIOD] != 0) {
            // Same guard for the max; TOTAL 8 and last 12 give 12.
            setMaxValue(TOTAL, nValueMax[LASTPERIOD]);
        }

        // Averages and deviations are snapshots of TOTAL and LASTPERIOD, so they only change when the
        // period is reset.
        computeStdDevValue();
    }

    /**
     * A base that is not a PerfMeasure leaves both percentages unchanged. With values 25 and 200
     * the result is 100 * 25 / 200 = 12.5.
     */
    public synchronized void setPct(PerfEntry base) {
        if (base instanceof PerfMeasure) {
            if (getTotalCount() != 0) {
                nValuePct[TOTAL] = (100.0 * ((double) getTotalValue()))
                        / ((double) ((PerfMeasure) base).getTotalValue());
            } else {
                nValuePct[TOTAL] = 0;
            }

            // The period percentage reads LASTPERIOD on both entries, so it reflects the period
            // closed by the last resetPeriod.
            if (nCount[LASTPERIOD] != 0) {
                nValuePct[LASTPERIOD] = (100.0 * ((double) nValue[LASTPERIOD]))
                        / ((double) ((PerfMeasure) base).nValue[LASTPERIOD]);
            } else {
                nValuePct[LASTPERIOD] = 0;
            }
        }
    }

    /**
     * Zero in the slot counts as unset, so the first sample always replaces it.
     */
    protected void setMinValue(int i, long n) {
        if (nValueMin[i] == 0 || n < nValueMin[i]) {
            nValueMin[i] = n;
        }
    }

    /**
     * Only values above the stored max replace it.
     */
    protected void setMaxValue(int i, long n) {
        if (n > nValueMax[i]) {
            nValueMax[i] = n;
        }
    }

    /**
     * Runs after resetPeriod has folded the closed period into TOTAL, so TOTAL's average already
     * includes it.
     */
    protected void computeAvgValue() {
        if (nCount[TOTAL] != 0) {
            nValueAvg[TOTAL] = (double) nValue[TOTAL] / nCount[TOTAL];
        } else {
            nValueAvg[TOTAL] = 0;
        }

        // An empty closed period gets average 0 rather than a division by zero.
        if (nCount[LASTPERIOD] != 0) {
            nValueAvg[LASTPERIOD] = (double) nValue[LASTPERIOD] / nCount[LASTPERIOD];
        } else {
            nValueAvg[LASTPERIOD] = 0;
        }
    }

    /**
     * Computes the averages first because both deviations below read nValueAvg.
     */
    protected void computeStdDevValue() {
        computeAvgValue();

        if (nCount[TOTAL] != 0) {
            nValueStdDev[TOTAL] = Math.sqrt(((double) nValueSquared[TOTAL]) / nCount[TOTAL]
                    - nValueAvg[TOTAL] * nValueAvg[TOTAL]);
        } else {
            nValueStdDev[TOTAL] = 0;
        }

        // LASTPERIOD with values 2 and 4 has squares 20 and count 2, giving sqrt(10 - 9) = 1.0.
        if (nCount[LASTPERIOD] != 0) {
            nValueStdDev[LASTPERIOD] = Math.sqrt(((double) nValueSquared[LASTPERIOD]) / nCount[LASTPERIOD]
                    - nValueAvg[LASTPERIOD] * nValueAvg[LASTPERIOD]);
        } else {
            nValueStdDev[LASTPERIOD] = 0;
        }
    }
}
