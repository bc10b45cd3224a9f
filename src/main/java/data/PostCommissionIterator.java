package data;

import java.util.Iterator;

/**
 * Iterates responses and tells whether the one just returned follows a
 * commission error.
 */
public class PostCommissionIterator implements Iterator<Response> {

	private final Iterator<Response> responses;
	private final TestPattern pattern;
	private final int anticipatoryTime;
	private int isi = 0;
	private boolean lastCommission = false;
	private boolean postCommission = false;

	public PostCommissionIterator(Iterator<Response> responses, TestPattern pattern, int anticipatoryTime) {
		this.responses = responses;
		this.pattern = pattern;
		this.anticipatoryTime = anticipatoryTime;
	}

	public boolean hasNext() {
		return responses.hasNext();
	}

	public Response next() {
		Response r = responses.next();
		// Shifts the flag by one response, so the first response is never post-commission.
		postCommission = lastCommission;
		// isi counts the responses returned, so the iterator must start at the test's first ISI
		// for the pattern to line up.
		lastCommission = r.errors(anticipatoryTime, pattern.isTarget(isi++)).contains(Response.Type.COMMISSION);
		return r;
	}

	/** Whether the response last returned follows a commission error. */
	public boolean isPostCommission() {
		return postCommission;
	}
}
