/*
 * Growable stack of names, each paired with a counter that starts at zero when pushed; peek,
 * setCount and incrementCount all act on the top entry.
 */
package ValtaZa;

class NameStack {
	public NameStack() {
		names = new String[16];
		counts = new int[16];
		max = 16;
		size = 0;
		mode = 0;
	}

	public void push(String element) {
		// When the stack is full, both arrays double together, for example from 16 to 32, so names
		// and counts stay aligned index by index.
		if (size == max) {
			max *= 2;
			String temp[] = new String[max];
			System.arraycopy(names, 0, temp, 0, size);
			names = temp;
			int temp1[] = new int[max];
			System.arraycopy(counts, 0, temp1, 0, size);
			counts = temp1;
		}
		names[size] = element;
		counts[size] = 0;
		size++;
	}

	public void pop() {
		size--;
	}

	public void setMode(int value) {
		mode = value;
	}

	public String peek() {
		return names[size - 1];
	}

	public void setCount(int index) {
		counts[size - 1] = index;
	}

	public void incrementCount() {
		counts[size - 1]++;
	}

	public int size() {
		return size;
	}

	private String names[];
	private int counts[];
	private int max;
	private int size;
	private int mode;
}
