/*
 * Holds per-request timing and byte counters together with one ByteBuffer per kind of database
 * object. Construction and reset zero the counters and clear every buffer. Cloning gives the copy
 * its own buffers.
 */
package ValtaZa;

public class RequestStats implements Cloneable {
	private long startTime;
	
	/**
	 * Buffers are created at declaration because the constructor's reset() calls clear() on them,
	 * and field initializers run before the constructor body.
	 */
	private ByteBuffer tableBuffer = new ByteBuffer();
	private int tableCount;
	
	private ByteBuffer viewBuffer = new ByteBuffer();
	private int viewCount;
	
	private ByteBuffer indexBuffer = new ByteBuffer();
	private ByteBuffer constraintBuffer = new ByteBuffer();
	private ByteBuffer eventBuffer = new ByteBuffer();
	private ByteBuffer functionBuffer = new ByteBuffer();
	private ByteBuffer procedureBuffer = new ByteBuffer();
	private ByteBuffer triggerBuffer = new ByteBuffer();
	private ByteBuffer sequenceBuffer = new ByteBuffer();
	private long bytesIn;
	private long bytesOut;
	
	public RequestStats() {
		reset();
	}
	
	/**
	 * Resets this object.
	 */
	public void reset() {
		this.startTime = 0;
		
		this.tableCount = 0;
		this.viewCount = 0;
		this.bytesIn = 0;
		this.bytesOut = 0;

		// The buffers are cleared in place rather than reallocated, so references to them stay
		// valid.
		this.tableBuffer.clear();
		this.viewBuffer.clear();
		this.indexBuffer.clear();
		this.constraintBuffer.clear();
		this.eventBuffer.clear();
		this.functionBuffer.clear();
		this.procedureBuffer.clear();
		this.triggerBuffer.clear();
		this.sequenceBuffer.clear();
	}

	public long getStartTime() {
	    return this.startTime;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the primitive counters, but on its own it would leave both objects
		// referring to the same buffer instances. Each buffer field below is therefore replaced
		// with its own copy.
		Object cloneObject = super.clone();
		RequestStats copy = (RequestStats) cloneObject;
		copy.tableBuffer = tableBuffer.copy();
		copy.viewBuffer = viewBuffer.copy();
		copy.indexBuffer = indexBuffer.copy();
		copy.constraintBuffer = constraintBuffer.copy();
		copy.eventBuffer = eventBuffer.copy();
		copy.functionBuffer = functionBuffer.copy();
		copy.procedureBuffer = procedureBuffer.copy();
		copy.triggerBuffer = triggerBuffer.copy();
		copy.sequenceBuffer = sequenceBuffer.copy();
		return cloneObject;
	}
}
