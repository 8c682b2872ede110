/*
 * Holds two ints set in the constructor and exposed only through getters.
 */
package app.topics;

public final class IntPair {

	private int first;
	private int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public final int getFirst() {
		return this.first;
	}

	public final int getSecond() {
		return this.second;
	}
}
