/*
 * Represents a duration as one count of milliseconds held in _ticks. The constructors fold hours,
 * minutes and seconds into that count, and the getters divide it back into coarser units with
 * truncation. Comparison, equality and hashing all work on that single value. No shown method
 * changes _ticks after construction; add, subtract and multiply return new instances.
 */
package com.quamevel.utilities;

public class TimeSpan implements Comparable<TimeSpan> {
	
	private long _ticks;
	
	public TimeSpan(int hours, int minutes, int seconds) {
		
		// Each part is widened to long before multiplying so large inputs do not overflow int; for
		// example (1, 30, 15) gives 90 minutes, then 5415 seconds, then 5,415,000 ticks.
		long tempHours = (long)hours;
		long tempMinutes = (long)minutes;
		long tempSeconds = (long)seconds;
		
		tempMinutes += (tempHours * 60);
		tempSeconds += (tempMinutes * 60);
		
		_ticks = tempSeconds * 1000;
	}
	
	public TimeSpan(int hours, int minutes, int seconds, int milliseconds) {

		long tempHours = (long)hours;
		long tempMinutes = (long)minutes;
		long tempSeconds = (long)seconds;
		long tempMilliseconds = (long)milliseconds;
		
		tempMinutes += (tempHours * 60);
		tempSeconds += (tempMinutes * 60);
		// Milliseconds are added after the seconds are scaled, so (0, 0, 2, 500) gives 2500 ticks.
		tempMilliseconds += (tempSeconds * 1000);
		
		_ticks = tempMilliseconds;
	}

	/**
	 * The value is taken as milliseconds with no range check, so negative durations are allowed.
	 */
	public TimeSpan(long ticks){
		_ticks = ticks;
	}

	public long getTicks() {
		return _ticks;
	}

	/**
	 * Because a tick is one millisecond here, this returns the same value as getTicks.
	 */
	public long getTotalMilliseconds(){
		return _ticks;
	}
	
	public long getTotalSeconds(){
		// Integer division truncates toward zero, so 5,415,000 gives 5415 seconds, and -1500 gives
		// -1.
		return _ticks / 1000;
	}
	
	public long getTotalMinutes(){
		return _ticks / 60000;
	}
	
	public long getTotalHours(){
		return _ticks / 3600000;
	}

	@Override
	public int compareTo(TimeSpan another) {
		if (this._ticks < another._ticks) return -1;
		else if (this._ticks > another._ticks) return 1;
		else return 0;
	}
	
	@Override
	public int hashCode(){
		// Combines the low and high 32 bits so that values differing only above bit 31 still hash
		// differently; equal ticks always give equal hashes, as equals requires.
		return (int) _ticks ^ (int)(_ticks >> 32);
	}
	
	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof TimeSpan)) return false;
		TimeSpan t = (TimeSpan)obj;
		return t._ticks == this._ticks;
	}
	
	public boolean lessThan(TimeSpan time){
		return _ticks < time._ticks;
	}
	
	public boolean lessThanEqualTo(TimeSpan time){
		return _ticks <= time._ticks;
	}
	
	public boolean greaterThan(TimeSpan time){
		return _ticks > time._ticks;
	}
	
	public boolean greaterThanEqualTo(TimeSpan time){
		return _ticks >= time._ticks;
	}
	
	public TimeSpan add(TimeSpan time){
		return new TimeSpan(_ticks + time._ticks);
	}
	
	public TimeSpan subtract(TimeSpan time){
		return new TimeSpan(_ticks - time._ticks);
	}
	
	public TimeSpan multiply(int amount){
		// A product outside the long range wraps around, as Java long arithmetic does.
		return new TimeSpan(_ticks * amount);
	}
}
