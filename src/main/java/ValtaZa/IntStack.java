/*
 * A growable stack of ints backed by an array that doubles in size whenever it fills.
 */
package ValtaZa;

class IntStack
{
    private int[] items = new int[16];
    private int capacity = 16;
    private int size = 0;

    /**
     * Constructor
     */
    public IntStack()
    {
    }

    public void
    clear()
    {
        size = 0;
    }

    public void
    push(int value)
    {
        // Growth happens right after the last free slot is filled, so a free slot always waits for
        // the next push; the 16th push grows the array to 32.
        items[size++] = value;

        if (size == capacity)
        {
            capacity *= 2;

            int[] newArray = new int[capacity];

            System.arraycopy(items, 0, newArray, 0, size);

            items = newArray;
        }
    }

    public int
    pop()
    {
        // On an empty stack, pop and peek index -1 and throw ArrayIndexOutOfBoundsException. clear
        // only resets the size.
        return items[--size];
    }

    public int
    peek()
    {
        return this.items[size - 1];
    }

    public int
    depth()
    {
        return size;
    }
}
