/*
 * Holds what a merge shares between this base and its subclass. The rules, schema and settings are
 * fixed at construction. The left, right and output path lists, the processed segments and the
 * mappings are stored as the merge runs. A subclass chooses segments with shouldMerge and combines
 * their rows with mergeRows.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges pairs of segments under a query's rules; a subclass says which to merge and how
 */
public abstract class BaseSegmentProcessor
{
    protected final Rules rules;
    protected final Schema schema;
    protected final Settings settings;
    protected boolean useConfigMappings = true;
    protected final FilterSupport filterSupport = new FilterSupport();
    private ProcessedSegment[] processedSegments;
    private List mappings;
    private List<String> leftPaths = new ArrayList<>();
    private List<String> rightPaths = new ArrayList<>();
    private List<String> outputPaths = new ArrayList<>();

    protected BaseSegmentProcessor(Rules rules, Schema cachedSchema, Options options, Settings settings, boolean isValue, boolean needMap)
    {
        this.rules = rules;
        this.schema = cachedSchema;
        this.settings = settings;
    }

    protected abstract boolean shouldMerge(Segment segment, boolean isValue);

    protected abstract Result mergeRows(Segment left, Segment right, boolean useLeft, boolean first) throws Exception;

    public ProcessedSegment[] getProcessedSegments()
    {
        return processedSegments;
    }

    protected void setProcessedSegments(ProcessedSegment[] processedSegments)
    {
        this.processedSegments = processedSegments;
    }

    public List getMappings()
    {
        return mappings;
    }

    protected void setMappings(List mappings)
    {
        this.mappings = mappings;
    }

    /**
     * The getters return the live lists, so callers add paths directly into them.
     */
    protected List<String> getLeftPaths()
    {
        return leftPaths;
    }

    protected List<String> getRightPaths()
    {
        return rightPaths;
    }

    protected List<String> getOutputPaths()
    {
        return outputPaths;
    }

    /**
     * forgets the paths of the merge
     */
    protected void reset()
    {
        // New lists replace the old ones instead of clearing them, so a list fetched earlier keeps
        // its contents after reset.
        leftPaths = new ArrayList<>();
        rightPaths = new ArrayList<>();
        outputPaths = new ArrayList<>();
    }
}
