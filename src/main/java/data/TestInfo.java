/*
 * Records a test session's settings (tester, timings in milliseconds, test type, body measures,
 * medications, errors) and converts between a raw timestamped event list and one Response per ISI.
 * Events are the stored form. getResponses builds responses from them on first use and caches the
 * result. setEvents, which setResponses also goes through, drops that cache. responsesToEvents and
 * the public findEvent read static event types shared by every instance, so loadEventTypes or
 * setEventTypes must run before them. getTypes then classifies each cached response against the
 * test pattern.
 */
package data;

import db.Transactional;
import db.TransactionalAspect;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class TestInfo extends SessionInfo {
	
	/**
	 * Codes stored in testType; setVisual only ever stores VISUAL or AUDITORY, so AV is reached
	 * only through setTestType.
	 */
	public static short AUDITORY = 0; 
	public static short VISUAL = 1; 
	public static short AV = 2; 
	
	private String tester;
	private String serial;
	private String version;	
	private int format;
	/**
	 * Timing values in milliseconds; both conversion methods multiply them by 1000 and work in
	 * microseconds.
	 */
	private int isi;
	private int onTime;
	private int offTime;
	private double height;
	private double weight;
	private short testType;
	private String comments;
	/**
	 * medications and errors start as empty lists, but events starts null, so tookTest is false
	 * until events are set.
	 */
	private List<Medication> medications = new ArrayList<Medication>();
	private List<TestEvent> events;
	private List<String> errors =  new ArrayList<String>();

	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getComments() {
		return comments;
	}
	
	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
	public List<String> getErrors() {
		return errors;
	}
	
	public void setFormat(int format) {
		this.format = format;
	}

	public int getFormat() {
		return format;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}

	public double getHeight() {
		return height;
	}
	
	public void setIsi(int isi) {
		this.isi = isi;
	}

	public int getIsi() {
		return isi;
	}

	public void setMedications(List<Medication> medications) {
		this.medications = medications;
	}

	public List<Medication> getMedications() {
		return medications;
	}

	public void setOnTime(int onTime) {
		this.onTime = onTime;
	}

	public int getOnTime() {
		return onTime;
	}

	public void setOffTime(int offTime) {
		this.offTime = offTime;
	}

	public int getOffTime() {
		return offTime;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	public void setTester(String tester) {
		this.tester = tester;
	}

	public String getTester() {
		return tester;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	/** 
	 * @param testType Any of TestInfo.AUDITORY, TestInfo.VISUAL, or TestInfo.AV.  
 	 */
	public void setTestType(short testType) {
		this.testType = testType;
	}
	public short getTestType() {
		return testType;
	}
	
	/** 
	 * True if this is a visual test, false otherwise. 
	 * If true, getTestType() will return TestInfo.VISUAL, otherwise
	 * it will return TestInfo.AUDITORY.
	 * @param visual 
	 */
	public void setVisual(boolean visual) {
		// isVisual is false for both AUDITORY and AV, so every non-visual type takes the auditory
		// event codes in the conversions.
		setTestType(visual ? VISUAL : AUDITORY);
	}
	public boolean isVisual() {
		return getTestType() == VISUAL ? true : false;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getWeight() {
		return weight;
	}
		
	public void setEvents(List<TestEvent> events) {
		this.events = events;
		
		/* Clear out the cached response set since we'll need 
		 * to call eventsToResponses again.
		 */
		responses = null;
	}
	public List<TestEvent> getEvents() {
		return events;
	}

	public boolean tookTest() {
		List<TestEvent> events = getEvents();
		if (events != null && events.size() > 0) return true;
		else return false;
	}
	
	/** 
	 * Use this to set responses instead of explicitly setting events.
	 */
	public void setResponses(List<Response> responses) {
		// The conversion reads this object's ISI, on/off times, test type and pattern, so set
		// those before calling this.
		setEvents(responsesToEvents(responses));
	}
	
	/**
	 * Linear search by code over the loaded types; returns null when nothing matches, and throws
	 * NullPointerException if the types were never loaded.
	 */
	public static EventType findEvent(String eventCode) {
		for (EventType e: eventTypes) {
			if (e.getCode().equals(eventCode)) return e;
		}	
		return null;
	}
	
	/**
	 * Throwing here makes setEventTypes fail at once when any of the ten required event types is
	 * absent from the list.
	 */
	private static EventType findEvent(List<EventType> events, TovaEvent t) {
		for (EventType e: events) {
			if (e.equals(t))
				return e;
		}
		throw new RuntimeException("Unknown test event: " + t.getCode() + " - " + t.getDescription());
	}
	
	/**
	 * Static, so one loaded set serves all instances; the named fields below are resolved once in
	 * setEventTypes for responsesToEvents.
	 */
	private static List<EventType> eventTypes;
	private static EventType start;
	private static EventType v_off;
	private static EventType v_target;
	private static EventType v_nonTarget;
	private static EventType a_off;
	private static EventType a_target;
	private static EventType a_nonTarget;
	private static EventType response;
	private static EventType error;
	private static EventType interrupt;
	
	@Transactional
	public static void loadEventTypes() {
		setEventTypes(TransactionalAspect.query(EventType.class));
	}
	
	public static void setEventTypes(List<EventType> events) {
		eventTypes = events;		
		start = findEvent(events, TovaEvent.TOVA_START);
		v_off = findEvent(events, TovaEvent.TOVA_VISUAL_FOCUS);
		v_target = findEvent(events, TovaEvent.TOVA_VISUAL_TARGET);
		v_nonTarget = findEvent(events, TovaEvent.TOVA_VISUAL_NONTARGET);
		a_off = findEvent(events, TovaEvent.TOVA_AUDITORY_OFF);
		a_target = findEvent(events, TovaEvent.TOVA_AUDITORY_TARGET);
		a_nonTarget = findEvent(events, TovaEvent.TOVA_AUDITORY_NONTARGET);
		response = findEvent(events, TovaEvent.TOVA_SWITCH1_DOWN);
		error = findEvent(events, TovaEvent.TOVA_ERROR);
		interrupt = findEvent(events, TovaEvent.TOVA_STOP);
	}
	
    /**
     * Cache for getResponses; null means it must be rebuilt from the current events.
     */
    private List<Response> responses = null;
    
    public List<Response> getResponses() {
    	// A null or empty event list yields an empty list, which is cached as well until setEvents
    	// resets it.
    	if (responses == null) responses = eventsToResponses(getEvents());
        return responses;
    }
    
    public List<Response> eventsToResponses(List<TestEvent> events) {
        List<Response> responses = new ArrayList<Response>();
        if (events == null || events.isEmpty()) return responses;
        
        /* Scan through the events until we find the TOVA_START.  	  
         * This is our reference point for all other events.
         */
        Iterator<TestEvent> it = events.iterator();
        // If no TOVA_START is present this stays 0, so the raw event times are used unshifted.
        long startEventTime = 0;
        TestEvent e;
        while (it.hasNext()) {
            e = it.next();
            if (e.getEvent().equals(TovaEvent.TOVA_START)) {
                startEventTime = e.getTime();
                break;
            }
        }
        
        // Now process the events into response patterns
        it = events.iterator();
        long time;
        long isiTime = getIsi() * 1000L;		// Convert from millis to micros
        long onTime = getOnTime() * 1000L;	// Convert from millis to micros
        // time tracks the expected stimulus onset of the current ISI in microseconds; each
        // interval closes at time + (isiTime - onTime), one ISI after its own start.
        time = onTime;						// Set initial time to onTime
        int isi = 0;	 					// This is the ISI index (starts at isi 0)
        boolean interrupt = false;
        boolean error = false;
        
        /** 
         * This is the event that we will see marking the beginning of each 
         * strike.    
         */
        TovaEvent target = isVisual() ? 
        		TovaEvent.TOVA_VISUAL_TARGET : TovaEvent.TOVA_AUDITORY_TARGET;
        
        /** 
         * This is the event that we will see marking the beginning of a 
         * non-target period.
         */
        TovaEvent nontarget = isVisual() ? 
        		TovaEvent.TOVA_VISUAL_NONTARGET : TovaEvent.TOVA_AUDITORY_NONTARGET;

        // List of response times (in millis) for the current response.
        List<Integer> times = new ArrayList<Integer>();
        
        // For debugging ONLY
        long drift = 0;
        // drift and count only feed the average printed after the loop; they do not affect the
        // result.
        int count = 0;
        
        while (it.hasNext()) {
            e = it.next();

            // Times become relative to TOVA_START, so events before it go negative and are
            // dropped, while events at the same instant are kept.
            long eventTime = e.getTime() - startEventTime;
            
            // If we haven't seen an TOVA_START event yet, skip this one
            if (eventTime < 0) continue;
            
            // Start a new response once we're past the end of the current ISI.
            if (eventTime >= time + (isiTime - onTime)) {
            	// Example: isi 2000 ms and onTime 100 ms give a first boundary at 2,000,000 µs. An
            	// event at 2,050,000 closes ISI 0, and time moves to 2,100,000. A fresh list
            	// follows so each Response keeps its own times.
            	responses.add(new Response(interrupt, error, times));
                error = false;
                interrupt = false;
                times = new ArrayList<Integer>();
                isi++;
                time += isiTime;
            }
            
            EventType t = e.getEvent();
            if (t.equals(target) || t.equals(nontarget)) {
            	
                // Debug checking for accuracy.  For now we'll just print some stats
               drift += eventTime - time;
               count += 1;
               // Re-anchoring to the actual stimulus time makes later reaction times relative to
               // the real onset. A target at 2,103,000 adds 3000 µs of drift.
               time = eventTime;
            	
            } else if (t.equals(TovaEvent.TOVA_SWITCH1_DOWN)) {
            	
            	// Continuing the example, a press at 2,503,000 gives (2,503,000 - 2,103,000) /
            	// 1000 = 400 ms. Integer division truncates, and a press before the stimulus gives
            	// a negative value.
            	int rtTime = (int)((eventTime - time) / 1000);
            	times.add(rtTime);
            	
            } else if (t.equals(TovaEvent.TOVA_STOP)) {
            	
            	interrupt = true;
            	
            } else if (t.equals(TovaEvent.TOVA_ERROR)) {
            	
            	error = true;
            }
        }
        // The last interval is added after the loop, so any non-empty event list yields at least
        // one response.
        responses.add(new Response(interrupt, error, times));
        // drift / count is integer division, printed in microseconds.
        if (count > 0) System.out.println(" Avg response drift: " + drift/count + "µs over " + count + " responses.");
        return responses;
    }
    
    /**
     * Limits a time to the range 0 to isi - 1.
     */
    private static long clamp(long time, long isi) {
    	// With isi 2,000,000 µs, a time of 2,500,000 becomes 1,999,999 and a negative time becomes
    	// 0, keeping every press inside its own ISI.
    	return Math.min(Math.max(time, 0), isi-1);
    }
    
    /**
     * Builds a synthetic stream in microseconds: start and off at 0, then for each response i a
     * target or non-target at i*isi + onTime, an off at i*isi + offTime, and the presses. Example:
     * isi 2000 and onTime 100 put a 400 ms press in ISI 1 at 2,000,000 + clamp(500,000) =
     * 2,500,000.
     */
    public List<TestEvent> responsesToEvents(List<Response> responses) {
    	TestPattern pattern = TestPattern.getForTest(this);
    	long isi = getIsi() * 1000L;
    	long onTime = getOnTime() * 1000L;
    	long offTime = getOffTime() * 1000L;
    	long time = 0;
    	
    	EventType off = isVisual() ? v_off : a_off;
    	EventType target = isVisual() ? v_target : a_target;
    	EventType nonTarget = isVisual() ? v_nonTarget : a_nonTarget;

    	// Only an initial capacity; the list grows past it when responses hold several presses.
    	List<TestEvent> testEvents = new ArrayList<TestEvent>(responses.size() + 2 * pattern.size() + 2);

    	testEvents.add(new TestEvent(time, start));
    	testEvents.add(new TestEvent(time, off));
    	for (int i = 0; i < responses.size(); i++) {
    		testEvents.add(new TestEvent(time + onTime,  
    				pattern.isTarget(i) ? target : nonTarget));
    		testEvents.add(new TestEvent(time + offTime, off));
    		Response r = responses.get(i);
    		for (int responseTime: r.getTime()) {
    			testEvents.add(new TestEvent(time + clamp(onTime + responseTime * 1000L, isi), response));
    		}
    		// Placed at the last microsecond of the ISI, just before the (i+1)*isi boundary
    		// eventsToResponses uses, so the flags fall in the same interval when read back.
    		if (r.isError()) testEvents.add(new TestEvent(time+isi-1, error));
    		if (r.isInterrupt()) testEvents.add(new TestEvent(time+isi-1, interrupt));
    		time += isi;
    	}
    	
    	return testEvents;
    }

    /**
     * Returns one set per cached response, in order. The ISI index picks target or non-target from
     * the pattern, and POSTCOMMISSION is added whenever the iterator flags the current response.
     */
    public List<EnumSet<Response.Type>> getTypes(int anticipatoryTime) {
		TestPattern pattern = TestPattern.getForTest(this);
    	List<EnumSet<Response.Type>> errs = new ArrayList<EnumSet<Response.Type>>();
    	PostCommissionIterator responses = new PostCommissionIterator(getResponses().iterator(), pattern, anticipatoryTime);
    	int isi = 0;
    	while (responses.hasNext()) {
    		Response r = responses.next();
    		EnumSet<Response.Type> e = r.errors(anticipatoryTime, pattern.isTarget(isi));
    		if (responses.isPostCommission()) e.add(Response.Type.POSTCOMMISSION);
    		errs.add(e);
    		isi++;
    	}
    	return errs;
    }    
}
