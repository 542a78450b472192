package ValtaZa;

/**
 * A segment once processed
 */
public class ProcessedSegment extends Segment
{
    public ProcessedSegment(String path)
    {
        super(path);
    }
}
