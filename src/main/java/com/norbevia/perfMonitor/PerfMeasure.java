package com.norbevia.perfMonitor;

import com.norbevia.perfMonitor.impl.PerfOutputFormatUtil;

import java.io.PrintStream;

public class PerfMeasure extends PerfCounter {
    // [0]: accumulated earlier periods, [1]: last period, [2]: this period
    protected long[] nValue = new long[3];
    protected long[] nValueSquared = new long[3];

    protected long[] nValueMin = new long[3];
    protected long[] nValueMax = new long[3];

    // [0]: accumulated earlier periods, [1]: last period
    protected double[] nValueAvg = new double[2];
    protected double[] nValueStdDev = new double[2];

    protected double[] nValuePct = new double[2];

    private String measurement = null;

    protected PerfMeasure(String measurement, String sName, String sDescription, int flag) {
        super(sName, sDescription, flag);
        this.measurement = measurement;
    }

    public long getTotalValue() {
        // Index 2 is the running period and index 0 holds every finished period, so their sum
        // covers everything; index 1 is already folded into index 0.
        return nValue[1 - 1] + nValue[2 + 1 - 1];
    }

    public long getTotalMinValue() {
        // The period is non-empty only when its count is non-zero, so an empty period never lowers
        // the accumulated minimum below its stored value.
        if (nCount[2 + 1 - 1] != 0) {
            // total min value = smaller(accumulated min, this period min)
            if (nValueMin[1 - 1] == 0 || nValueMin[2 + 1 - 1] < nValueMin[1 - 1]) {
                return nValueMin[2 + 1 - 1];
            } else {
                return nValueMin[1 - 1];
            }
        } else {
            return nValueMin[1 - 1];
        }
    }

    public long getTotalMaxValue() {
        // Max slots start at 0, so if every sample is negative the reported maximum stays 0.
        if (nCount[2 + 1 - 1] != 0) {
            // total max value = bigger(accumulated max, this period max)
            if (nValueMax[2 + 1 - 1] > nValueMax[1 - 1]) {
                return nValueMax[2 + 1 - 1];
            } else {
                return nValueMax[1 - 1];
            }
        } else {
            return nValueMax[1 - 1];
        }
    }

    public double getTotalAvgValue() {
        if (getTotalCount() != 0) {
            // Dividing as double avoids integer truncation, e.g. a total of 7 over a count of 2
            // gives 3.5 rather than 3.
            return ((double) getTotalValue()) / getTotalCount();
        } else {
            return 0;
        }
    }

    public double getTotalStdValue() {
        if (getTotalCount() != 0) {
            double totAvg = getTotalAvgValue();
            // Population variance as E[x²] − mean². With samples 2 and 4: (4+16)/2 − 3² = 1, so
            // the result is 1. Rounding can push the difference slightly below zero, and the
            // square root then returns NaN.
            return Math.sqrt(((double) nValueSquared[1 - 1] + (double) nValueSquared[2 + 1 - 1]) / getTotalCount()
                    - totAvg * totAvg);
        } else {
            return 0;
        }
    }

    public synchronized void incr() {
        incr(1);
    }

    public synchronized void incr(long n) {
        nCount[2 + 1 - 1]++;
        nValue[2 + 1 - 1] += n;
        // n*n is a long multiply and wraps for |n| above about 3.04e9.
        nValueSquared[2 + 1 - 1] += n * n;

        setMinValue(2 + 1 - 1, n);
        setMaxValue(2 + 1 - 1, n);
    }

    public synchronized void decr() {
        decr(1);
    }

    public synchronized void decr(long n) {
        // decr still counts as one sample and adds n² and n to min/max, so squared sums and
        // min/max reflect magnitude while the value drops.
        nCount[2 + 1 - 1]++;
        nValue[2 + 1 - 1] -= n;
        nValueSquared[2 + 1 - 1] += n * n;

        setMinValue(2 + 1 - 1, n);
        setMaxValue(2 + 1 - 1, n);
    }

    /**
     * Note: should _not_ be called from outside.
     */
    public synchronized void outputToCsv(PrintStream out) {
        // Important: keep these entries in expected order!
        out.print("\"" + sDescription + "\"" + ",");
        out.print(",");
        out.print(PerfOutputFormatUtil.formatNumber(nCount[2 - 1]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValue[2 - 1]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMin[2 - 1]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(nValueMax[2 - 1]) + ",");

        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueAvg[2 - 1]) + ",");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueStdDev[2 - 1]) + ",");

        // A zero percentage is written as an empty field, so 0% and "no base" look the same.
        if (nValuePct[2 - 1] != 0) {
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[2 - 1]) + ",");
        } else {
            out.print(",");
        }

        out.print(",");

        out.print(PerfOutputFormatUtil.formatNumber(getTotalCount()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMinValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber(getTotalMaxValue()) + ",");

        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalAvgValue()) + ",");
        out.print(PerfOutputFormatUtil.formatNumber_3Decimals(getTotalStdValue()) + ",");

        if (nValuePct[1 - 1] != 0) {
            out.println(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[1 - 1]));
        } else {
            out.println("");
        }
    }

    /**
     * Note: should _not_ be called from outside.
     */
    public synchronized void outputToXml(PrintStream out, boolean bOutputLastPeriod) {
        // Index 2 is the running period, index 1 the last closed one; avg, std and pct are written
        // only for the closed period because they are computed at period reset.
        int period = 2;
        String sPeriod = "ThisPeriod";
        if (bOutputLastPeriod) {
            period = 1;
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

        if (bOutputLastPeriod) {
            out.print("<" + measurement + "Avg>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueAvg[1]));
            out.println("</" + measurement + "Avg>");

            out.print("<" + measurement + "Std>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValueStdDev[1]));
            out.println("</" + measurement + "Std>");

            if (nValuePct[1] != 0) {
                out.print("<" + measurement + "Pct>");
                out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[1]));
                out.println("</" + measurement + "Pct>");
            }
        }

        out.println("</" + sPeriod + ">");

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

        // Pct elements appear only when non-zero, so consumers must treat the element as optional.
        if (nValuePct[1 - 1] != 0) {
            out.print("<" + measurement + "Pct>");
            out.print(PerfOutputFormatUtil.formatNumber_3Decimals(nValuePct[1 - 1]));
            out.println("</" + measurement + "Pct>");
        }

        out.println("</Total>");
    }

    public synchronized void resetAll() {
        // Mandatory measures keep all statistics across a full reset.
        if (!isMandatory()) {
            nCount[1 - 1] = 0;
            nCount[2 - 1] = 0;
            nCount[2 + 1 - 1] = 0;

            nValue[1 - 1] = 0;
            nValue[2 - 1] = 0;
            nValue[2 + 1 - 1] = 0;

            nValueSquared[1 - 1] = 0;
            nValueSquared[2 - 1] = 0;
            nValueSquared[2 + 1 - 1] = 0;

            nValueMin[1 - 1] = 0;
            nValueMin[2 - 1] = 0;
            nValueMin[2 + 1 - 1] = 0;

            nValueMax[1 - 1] = 0;
            nValueMax[2 - 1] = 0;
            nValueMax[2 + 1 - 1] = 0;

            nValueAvg[1 - 1] = 0;
            nValueAvg[1 + 1 - 1] = 0;

            nValueStdDev[1 - 1] = 0;
            nValueStdDev[1 + 1 - 1] = 0;

            nValuePct[1 - 1] = 0;
            nValuePct[1 + 1 - 1] = 0;
        }
    }

    public synchronized void resetPeriod() {
        // Order matters: getTotalCount and getTotalValue read indices 0 and 2 before index 2 is
        // cleared, folding the current period into the accumulated slot.
        nCount[1 - 1] = getTotalCount();
        nCount[2 - 1] = nCount[2 + 1 - 1];
        nCount[2 + 1 - 1] = 0;

        nValue[1 - 1] = getTotalValue();
        nValue[2 - 1] = nValue[2 + 1 - 1];
        nValue[2 + 1 - 1] = 0;

        nValueSquared[2 - 1] = nValueSquared[2 + 1 - 1];
        nValueSquared[2 + 1 - 1] = 0;
        // This must run after index 1 receives the period's squares, so the closed period is added
        // to the accumulated sum exactly once.
        nValueSquared[1 - 1] += nValueSquared[2 - 1];

        nValueMin[2 - 1] = nValueMin[2 + 1 - 1];
        nValueMin[2 + 1 - 1] = 0;
        // only adjust period0 min when has new period1 min
        if (nCount[2 - 1] != 0) {
            setMinValue(1 - 1, nValueMin[2 - 1]);
        }

        nValueMax[2 - 1] = nValueMax[2 + 1 - 1];
        nValueMax[2 + 1 - 1] = 0;
        // only adjust period0 max when has new period1 max
        if (nCount[2 - 1] != 0) {
            setMaxValue(1 - 1, nValueMax[2 - 1]);
        }

        // Averages and deviations are snapshots of indices 0 and 1, so they only change when the
        // period is reset.
        computeStdDevValue();
    }

    public synchronized void setPct(PerfEntry base) {
        if (base instanceof PerfMeasure) {
            // Only this entry's count is checked; a base total of zero yields Infinity or NaN.
            if (getTotalCount() != 0) {
                nValuePct[1 - 1] = (100.0 * ((double) getTotalValue()))
                        / ((double) ((PerfMeasure) base).getTotalValue());
            } else {
                nValuePct[1 - 1] = 0;
            }

            if (nCount[2 - 1] != 0) {
                nValuePct[2 - 1] = (100.0 * ((double) nValue[2 - 1]))
                        / ((double) ((PerfMeasure) base).nValue[2 - 1]);
            } else {
                nValuePct[2 - 1] = 0;
            }
        }
    }

    protected void setMinValue(int i, long n) {
        // Zero is the "unset" marker, see getTotalMinValue.
        if (nValueMin[i] == 0 || n < nValueMin[i]) {
            nValueMin[i] = n;
        }
    }

    protected void setMaxValue(int i, long n) {
        if (n > nValueMax[i]) {
            nValueMax[i] = n;
        }
    }

    /**
     * Called only from computeStdDevValue, so averages are refreshed together with deviations.
     */
    protected void computeAvgValue() {
        if (nCount[1 - 1] != 0) {
            nValueAvg[1 - 1] = (double) nValue[1 - 1] / nCount[1 - 1];
        } else {
            nValueAvg[1 - 1] = 0;
        }

        if (nCount[2 - 1] != 0) {
            nValueAvg[2 - 1] = (double) nValue[2 - 1] / nCount[2 - 1];
        } else {
            nValueAvg[2 - 1] = 0;
        }
    }

    protected void computeStdDevValue() {
        computeAvgValue();

        if (nCount[1 - 1] != 0) {
            nValueStdDev[1 - 1] = Math.sqrt(((double) nValueSquared[1 - 1]) / nCount[1 - 1]
                    - nValueAvg[1 - 1] * nValueAvg[1 - 1]);
        } else {
            nValueStdDev[1 - 1] = 0;
        }

        if (nCount[2 - 1] != 0) {
            nValueStdDev[2 - 1] = Math.sqrt(((double) nValueSquared[2 - 1]) / nCount[2 - 1]
                    - nValueAvg[2 - 1] * nValueAvg[2 - 1]);
        } else {
            nValueStdDev[2 - 1] = 0;
        }
    }
}
