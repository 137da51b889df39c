package com.norbevia.perfMonitor;

import com.norbevia.perfMonitor.impl.PerfException;
import com.norbevia.perfMonitor.impl.PerfOutput;
import com.norbevia.perfMonitor.impl.PerfOutputFactory;
import com.norbevia.perfMonitor.impl.PerfOutputFormatEnum;
import com.norbevia.perfMonitor.impl.PerfTimerImpl;
import com.norbevia.perfMonitor.impl.PerfTimerThreadLocalImpl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerfMonitor {

    /**
     * Holds every registered entry; mEnabledEntries is the subset matching mCategories and is
     * swapped as a whole in enableCategory, which is why it is volatile.
     */
    private static ConcurrentHashMap<String, PerfEntry> mEntries = new ConcurrentHashMap<String, PerfEntry>();
    private static volatile ConcurrentHashMap<String, PerfEntry> mEnabledEntries = new ConcurrentHashMap<String, PerfEntry>();

    // no categories are enabled by default
    private static String[] mCategories = new String[0];

    private static PerfMeasure mBaseEntry = null;

    private static PerfOutputThread mOutputThread = null;
    private static PerfOutput mOutput = null;

    protected static Class<? extends PerfTimerImpl> timerImpl = null;
    protected static Class<? extends PerfTimerThreadLocalImpl> threadLocalTimerImpl = null;

    public static PerfCategory getCategory(String sName, String sDescription, int flags) {
        // Throws ClassCastException if the name is already registered as another entry type.
        PerfCategory category = (PerfCategory) getEntry(sName);
        if (category == null) {
            category = createCategory(sName, sDescription, flags);
        }
        return category;
    }

    public static PerfTimer getThreadLocalTimer(String sEntry, int flags) {
        return getThreadLocalTimer(sEntry, "", flags);
    }

    public static PerfTimer getThreadLocalTimer(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        // Unsynchronized fast path; the create* methods re-check under the class lock so two
        // racing callers end up sharing one entry.
        if (entry == null) {
            entry = createTimerEntry(sEntry, sDescription, flags);
        }

        return newPerfTimerThreadLocalImpl((PerfMeasure) entry);
    }

    private static PerfTimer newPerfTimerThreadLocalImpl(PerfMeasure measure) {
        if (threadLocalTimerImpl == null) {
            return new PerfTimerThreadLocalImpl(measure);
        }
        // A replacement class must have a public constructor taking a PerfMeasure; reflection
        // failures are rethrown unchecked.
        return newInstance(threadLocalTimerImpl, measure);
    }

    public static PerfTimer getTimer(String sEntry) {
        return getTimer(sEntry, "");
    }

    public static PerfTimer getTimer(String sEntry, String sDescription) {
        return getTimer(sEntry, sDescription, PerfOptions.DEFAULT);
    }

    public static PerfTimer getTimer(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            entry = createTimerEntry(sEntry, sDescription, flags);
        }

        return newPerfTimerImpl((PerfMeasure) entry);
    }

    private static PerfTimer newPerfTimerImpl(PerfMeasure entry) {
        PerfTimer timer;
        if (timerImpl == null) {
            timer = new PerfTimerImpl(entry);
        } else {
            timer = newInstance(timerImpl, entry);
        }
        return timer;
    }

    /**
     * Creates a timer of the given class through its constructor taking a {@link PerfMeasure}.
     */
    private static PerfTimer newInstance(@SuppressWarnings("rawtypes") Class clazz, PerfMeasure entry) {
        try {
            Class<?>[] args = {PerfMeasure.class};
            Constructor<?> constructor = clazz.getConstructor(args);
            return (PerfTimer) constructor.newInstance(entry);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized PerfCategory createCategory(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            boolean bEnabled = true;

            // Entries created before their category is enabled start disabled and are left out of
            // mEnabledEntries.
            if (!isCategoryEnabled(sEntry)) {
                bEnabled = false;
            }

            entry = newEntry(PerfEntryTypeEnum.CATEGORY, flags, bEnabled, sEntry, sDescription);

            addEntry(sEntry, entry);
        }

        return (PerfCategory) entry;
    }

    private static synchronized PerfEntry createTimerEntry(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            boolean bEnabled = true;

            if (!isCategoryEnabled(sEntry)) {
                bEnabled = false;
            }

            entry = newEntry(PerfEntryTypeEnum.TIME, flags, bEnabled, sEntry, sDescription);

            addEntry(sEntry, entry);
        }
        return entry;
    }

    public static PerfCounter getCounter(String sEntry) {
        return getCounter(sEntry, "", PerfOptions.DEFAULT);
    }

    public static PerfCounter getCounter(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            entry = createCounterEntry(sEntry, sDescription, flags);
        }

        return (PerfCounter) entry;
    }

    private static synchronized PerfEntry createCounterEntry(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            boolean bEnabled = true;

            if (!isCategoryEnabled(sEntry)) {
                bEnabled = false;
            }

            entry = newEntry(PerfEntryTypeEnum.COUNT, flags, bEnabled, sEntry, sDescription);

            addEntry(sEntry, entry);
        }
        return entry;
    }

    public static PerfMeasure getMeasure(String sEntry, int flags) {
        return getMeasure(sEntry, "", flags);
    }

    public static PerfMeasure getMeasure(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            entry = createMeasureEntry(sEntry, sDescription, flags);
        }

        return (PerfMeasure) entry;
    }

    private static synchronized PerfEntry createMeasureEntry(String sEntry, String sDescription, int flags) {
        PerfEntry entry = getEntry(sEntry);
        if (entry == null) {
            boolean bEnabled = true;

            if (!isCategoryEnabled(sEntry)) {
                bEnabled = false;
            }

            entry = newEntry(PerfEntryTypeEnum.SIZE, flags, bEnabled, sEntry, sDescription);

            addEntry(sEntry, entry);
        }
        return entry;
    }

    /**
     * TIME and SIZE both become PerfMeasure, and the enum name becomes the XML element name of the
     * measured value.
     */
    public static PerfEntry newEntry(PerfEntryTypeEnum type, int flags, boolean bEnabled, String sName,
            String sDescription) {
        PerfEntry entry;
        if (type == PerfEntryTypeEnum.CATEGORY) {
            entry = new PerfCategory(sName, sDescription, flags);
        } else if (type == PerfEntryTypeEnum.COUNT) {
            entry = new PerfCounter(sName, sDescription, flags);
        } else if ((type == PerfEntryTypeEnum.TIME) || (type == PerfEntryTypeEnum.SIZE)) {
            entry = new PerfMeasure(type.toString(), sName, sDescription, flags);
        } else {
            throw new RuntimeException("Unknown counter type: " + type);
        }

        entry.setEnabled(bEnabled);
        return entry;
    }

    public static PerfEntry getEntry(String sEntry) {
        // Lookup is case-sensitive; the key is used exactly as given.
        return mEntries.get(sEntry);
    }

    public static void addEntry(String sEntry, PerfEntry entry) {
        mEntries.put(sEntry, entry);
        // Entries registered outside the current categories are stored but never output until
        // enableCategory is called again.
        if (isCategoryEnabled(sEntry)) {
            mEnabledEntries.put(sEntry, entry);
        }
    }

    public static void removeEntry(String sEntry) {
        mEntries.remove(sEntry);
        mEnabledEntries.remove(sEntry);
    }

    public static int getNumber() {
        return mEntries.size();
    }

    public static ArrayList<String> getEnabledEntryKeys() {
        ArrayList<String> entryNames = new ArrayList<String>();

        for (Iterator<String> e = mEnabledEntries.keySet().iterator(); e.hasNext();) {
            entryNames.add(e.next());
        }
        return entryNames;
    }

    /**
     * @param category
     *            the single category prefix to enable; the period is reset
     */
    public static void enableCategory(String category) {
        enableCategory(new String[] {category}, true);
    }

    /**
     * Enables the specified categories and disables all other categories. Prefix matching is used and no exact match is required
     * (e.g. when category "CQE" is used it also enables "CQE.Cache" and "CQE.Cache.LRU").
     *
     * @param categories
     *            the categories to enable
     * @param bResetPeriod
     *            true if statistics shall be reset to the "current period" to prevent strange output
     */
    public synchronized static void enableCategory(String[] categories, boolean bResetPeriod) {
        // The array is replaced rather than edited, so callers keep no reference into it.
        mCategories = new String[categories.length];

        // we do not need to check for duplicates etc because the filter will
        // filter a category multiple times if it's there twice
        for (int i = 0; i < categories.length; i++) {
            mCategories[i] = categories[i];
        }

        ConcurrentHashMap<String, PerfEntry> newEnabledEntries = new ConcurrentHashMap<String, PerfEntry>();

        Iterator<String> iter = mEntries.keySet().iterator();
        while (iter.hasNext()) {
            String sEntry = iter.next();
            PerfEntry entry = mEntries.get(sEntry);
            boolean bEnabled = isCategoryEnabled(sEntry);

            if (bEnabled) {
                entry.enable();
                newEnabledEntries.put(sEntry, entry);
            } else if (!entry.isPermanent()) {
                iter.remove();
                entry.disable();
            }
        }

        // The new enabled set is swapped in before the reset, so newly enabled entries are reset
        // too.
        mEnabledEntries = newEnabledEntries;

        if (bResetPeriod) {
            resetPeriod();
        }
    }

    private synchronized static boolean isCategoryEnabled(String sCategory) {
        boolean bEnabled = false;
        for (int i = 0; i < mCategories.length; i++) {
            // Plain prefix test: "CQE" also enables "CQEX", not just "CQE.*". An empty category
            // enables everything.
            if (sCategory.startsWith(mCategories[i])) {
                bEnabled = true;
            }
        }
        return bEnabled;
    }

    public static PerfMeasure getBaseEntry() {
        return mBaseEntry;
    }

    public static void setBaseEntry(PerfMeasure measure) {
        mBaseEntry = measure;
    }

    /**
     * Resets absolute statistics as well as period statistics.
     */
    public static void resetAll() {
        Iterator<Map.Entry<String, PerfEntry>> it = mEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PerfEntry> me = it.next();
            PerfEntry entry = me.getValue();
            // Mandatory entries are skipped here and also guard themselves inside resetAll.
            if (!entry.isMandatory()) {
                entry.resetAll();
            }
        }
    }

    /**
     * Resets all period statistics. Absolute statistics are not affected.
     */
    public static void resetPeriod() {
        Iterator<Map.Entry<String, PerfEntry>> it = mEnabledEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PerfEntry> me = it.next();
            me.getValue().resetPeriod();
        }
    }

    /**
     * Starts writing out the enabled entries periodically.
     *
     * @param nInterval
     *            interval (in ms) to write-out stats
     * @param sFormat
     *            the output format name, compared ignoring case
     * @param sOutputLocation
     *            the output location
     * @param sFilter
     *            only entries whose name starts with this prefix are output
     * @return true if recording was started, false if it was already running
     * @throws PerfException
     *             if the output format is unknown
     */
    public static synchronized boolean startRecording(int nInterval, String sFormat, String sOutputLocation, String sFilter)
            throws PerfException {

        boolean bStartRecording = false;

        // start recording only if not already doing so
        if (!isRecording()) {
            PerfOutputFormatEnum format = getOutputFormat(sFormat);

            if (format == null) {
                throw new PerfException("Illegal output format \"" + sFormat + "\" specified");
            }

            mOutput = PerfOutputFactory.newOutput(format, sOutputLocation);

            mOutputThread = new PerfOutputThread(nInterval, sFilter);
            mOutputThread.start();

            // interval 0: only one execution
            if (nInterval <= 0) {
                stopRecording();
            }

            bStartRecording = true;
        }
        return bStartRecording;
    }

    /**
     * Flag to check if outputting perf data is turned on.
     */
    public synchronized static boolean isRecording() {
        // A thread that has ended, for example through an error, records nothing.
        if (mOutputThread == null || !mOutputThread.isAlive()) {
            return false;
        }
        return true;
    }

    public synchronized static boolean stopRecording() {
        boolean bStopRecording = false;

        if (mOutputThread != null) {
            mOutputThread.stopOutputing();
            // Waits for the last output and close, so a new recording never shares mOutput with
            // this thread.
            try {
                mOutputThread.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            mOutputThread = null;
            bStopRecording = true;
        }

        return bStopRecording;
    }

    public static void outputEntries(OutputStream o, String sFilter, boolean bResetPeriod) {
        if (bResetPeriod) {
            resetPeriod();
        }

        // A non-null stream gets an output of its own for this call; the recording's mOutput
        // stays as it is.
        PerfOutput output = mOutput;
        if (o != null) {
            output = PerfOutputFactory.newOutput(PerfOutputFormatEnum.OUTPUT_FORMAT_XML, o);
        }
        for (Iterator<String> e = mEnabledEntries.keySet().iterator(); e.hasNext();) {
            String sEntry = e.next();

            // skip if does not start with filter
            if (!sEntry.startsWith(sFilter)) {
                continue;
            }

            PerfEntry entry = getEntry(sEntry);

            // be safe, check if timer is still enabled
            if (entry == null || !entry.isEnabled()) {
                continue;
            }

            if (entry instanceof PerfCategory) {
                continue;
            }

            PerfEntry baseEntry = getBaseEntry();
            // The percentage is set only for entries of the same class as the base, so counters
            // are never divided by a measure.
            if (baseEntry != null && baseEntry.getClass().isInstance(entry)) {
                // set the value calculate percent
                entry.setPct(baseEntry);
            }

            // bResetPeriod selects last-period output, matching the data that resetPeriod has just
            // closed.
            output.outputToSystem(sEntry, entry, bResetPeriod);
        }
    }

    private static PerfOutputFormatEnum getOutputFormat(String sConst) {
        if (PerfOutputFormatEnum.OUTPUT_FORMAT_XML.toString().equalsIgnoreCase(sConst)) {
            return PerfOutputFormatEnum.OUTPUT_FORMAT_XML;
        } else if (PerfOutputFormatEnum.OUTPUT_FORMAT_CSV.toString().equalsIgnoreCase(sConst)) {
            return PerfOutputFormatEnum.OUTPUT_FORMAT_CSV;
        } else {
            return null;
        }
    }

    protected static void dump(PrintStream out) {
        Iterator<Map.Entry<String, PerfEntry>> it = mEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PerfEntry> me = it.next();
            PerfEntry entry = me.getValue();
            out.println("entry=" + entry + " => " + System.identityHashCode(entry));
        }
    }

    private static class PerfOutputThread extends Thread {
        private volatile boolean bRun;
        private int nInterval;
        private String sFilter;

        public PerfOutputThread(int interval, String filter) {
            bRun = true;
            nInterval = interval;
            sFilter = filter;

            // interval 0: then run only once
            if (nInterval <= 0) {
                bRun = false;
            }
        }

        public void run() {

            // Output is set up once per thread; close runs however the loop ends.
            mOutput.initialize();

            try {
                do {
                    try {
                        mOutput.beforeOutput();
                        outputEntries(null, sFilter, true);
                        mOutput.afterOutput();

                        if (nInterval > 0) {
                            sleep(nInterval);
                        }
                    } catch (InterruptedException ie) {
                    }
                } while (bRun);
            } finally {
                mOutput.close();
            }
        }

        public void stopOutputing() {
            bRun = false;
            // wakes the thread from its sleep
            interrupt();
        }
    }
}
