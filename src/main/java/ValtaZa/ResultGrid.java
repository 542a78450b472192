package ValtaZa;

public class ResultGrid extends Filter
{
	private String[][]	rows;

	/**
	 * Constructs result grid
	 */
	public ResultGrid()
	{
	}

	/**
	 * Gets the rows of this grid.
	 */
	String[][] getRows()
	{
		// Returns the internal array itself, or null until it has been assigned.
		return this.rows;
	}

}
