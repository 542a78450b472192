package ValtaZa;

import java.util.List;

/**
 * A segment with its mappings: from the configuration (lists of ProcessedSegment[]) and from filters (lists of Element[])
 */
public class MappedSegment extends Segment
{
    private final List configMappings;
    private final List filterMappings;

    public MappedSegment(String path, List configMappings, List filterMappings)
    {
        super(path);
        this.configMappings = configMappings;
        this.filterMappings = filterMappings;
    }

    public List getConfigMappings(MappingRule rule, boolean all)
    {
        return configMappings;
    }

    public List getFilterMappings(MappingRule rule, boolean all)
    {
        return filterMappings;
    }
}
