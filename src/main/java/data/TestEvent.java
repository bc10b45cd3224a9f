package data;

/** An event of a test, at its time in microseconds. */
public class TestEvent {

	private long time;
	private EventType event;

	TestEvent() {
	}

	/**
	 * Microseconds, unlike the millisecond press times of Response.
	 */
	public TestEvent(long microseconds, EventType event) {
		this.time = microseconds;
		this.event = event;
	}

	public long getTime() {
		return time;
	}

	public EventType getEvent() {
		return event;
	}
}
