/*
 * Keeps one recording context per thread, holding a recording flag and an id, and hands out timers
 * named under that id. With recording off, getTimer gives a timer that measures nothing and the
 * wrapping overload returns the caller's timer unchanged; with recording on, counters are fetched
 * from PerfMonitor under a benchmark name. The state stays on the thread until reset or
 * setRecording(false) is called.
 */
package com.norbevia.perfMonitor;

import com.norbevia.perfMonitor.impl.PerfTimerImpl;

import java.lang.reflect.Method;

/* 
 * Perf Monitor per-thread context for benchmark recording
 *
 */
public class PerfContext
{
    protected PerfContext() {}
    /**
     * initialValue gives each thread its own fresh context on the first get, so no context is ever
     * shared between threads.
     */
    private static ThreadLocal<PerfContext> data = new ThreadLocal<PerfContext>() {
        @Override
        protected PerfContext initialValue() {
            return new PerfContext();
        }
    };
    
    public static PerfContext get() {
        return data.get();
    }
    
    public void setRecording(boolean b) {
        bRecording = b;
    }
    
    public boolean isRecording() {
        return bRecording;
    }
    
    public void setId(String s) {
        id = s;
    }
    
    public String getId() {
        return id;
    }

    public PerfTimer getTimer(PerfTimer otherTimer, Class<?> clazz, Method method) {
    	return getTimer(otherTimer, clazz.getName() + "." + method.getName());
    }

    public PerfTimer getTimer(PerfTimer otherTimer, String counterName) {
    	PerfTimer timer;
        if (isRecording()) {
        	// The benchmark timer is fetched only for its measure; the wrapper is built on
        	// otherTimer's measure and also adds each stop result to this benchmark measure.
        	PerfMeasure altMeasure = getTimer(counterName).getMeasure();
            timer = new PerfTimerWrapper(otherTimer, altMeasure);
        } else {
        	timer = otherTimer;
        }
        return timer;
    }

    public PerfTimer getTimer(Class<?> clazz, Method method) {
        return getTimer(clazz.getName() + "." + method.getName());
    }
    
    public PerfTimer getTimer(Class<?> clazz, String methodName) {
        return getTimer(clazz.getName() + "." + methodName);
    }

    public PerfTimer getTimer(String counterName) {
        PerfTimer timer;
        if (isRecording()) {
            // For id run1 and counter Foo.bar the name is BENCHMARK(run1)!Foo.bar; a null id reads
            // as BENCHMARK(null) through string concatenation.
            String fqn = "BENCHMARK(" + id + ")!" + counterName;
            timer = PerfMonitor.getTimer(fqn);
        } else {
            timer = new PerfTimerNoOp();
        }
        return timer;
    }
    
    /**
     * Resets the measurement state
     */
    public void reset() {
        bRecording = false;
        id = null;
    }
    
    private boolean bRecording = false;
    private String id = null;

    
    // Timer that measures nothing
    private static class PerfTimerNoOp implements PerfTimer {
        /**
         * One measure is shared by every no-op timer, and nothing in this class ever adds to it.
         */
        private final static PerfMeasure NULL_MEASURE = new PerfMeasure("Time", "", "", PerfOptions.DEFAULT);

        @Override
        public boolean isStarted() {
            return false;
        }
    
        @Override
        public void start() {
            return;
        }
    
        @Override
        public long stop() {
            return 0;
        }
    
        @Override
        public PerfMeasure getMeasure() {
            return NULL_MEASURE;
        }
    }
    
    // Timer that also adds its result to an alternate measure
    private static class PerfTimerWrapper extends PerfTimerImpl {
        
        public PerfTimerWrapper(PerfTimer realTimer, PerfMeasure altMeasure) {
            super(realTimer.getMeasure());
            this.altMeasure = altMeasure;
        }
        
        @Override
        public long stop() {
            // The value from the inherited stop is added to altMeasure and still returned, so
            // callers get the same result as from the plain timer.
            long timerResult = super.stop();
            altMeasure.incr(timerResult);
            return timerResult;
        }
        
        @Override
        public PerfMeasure getMeasure() {
            return altMeasure;
        }
        
        private PerfMeasure altMeasure;
    }
}
