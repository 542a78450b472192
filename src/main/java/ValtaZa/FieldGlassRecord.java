/*
 * Wraps one RecordData with the fixed code "FG" and kind 4, using it as both the primary and
 * secondary record.
 */
package ValtaZa;

class FieldGlassRecord extends RecordBase
{
	private RecordData _record;

	public FieldGlassRecord(RecordData record)
	{	
		_record = record;
	}

	@Override
	public String getCode()
	{
		return "FG";
	}

	@Override
	public String getText()
	{
		return _record.getName();
	}

	@Override
	public int getKind()
	{
		return 4;
	}

	@Override
	public RecordData getPrimaryRecord()
	{
		return _record;
	}

	@Override
	public RecordData getSecondaryRecord()
	{
		return _record;
	}

}
