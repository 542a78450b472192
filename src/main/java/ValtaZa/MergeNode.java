package ValtaZa;

import java.util.List;

/**
 * Node to merge two segments using config and filter mappings.
 * 
 */
class MergeNode extends BaseSegmentProcessor
{
  /**
   * Constructor.
   * @param rules The query rules
   * @param cachedSchema The cached schema
   * @param options The processing options
   * @param settings The settings
   * @param isValue indicates that the results are for a 'value' path
   * @param needMap Whether names to defs are needed
   */
  MergeNode(final Rules rules, final Schema cachedSchema,
            final Options options, final Settings settings, 
            final boolean isValue, final boolean needMap)
  {
    super(rules, cachedSchema, options, settings, isValue, needMap);
  }
  
  /**
   * Override checks if supports (returns true for this implementation).
   * @param seg The segment
   * @param isValue indicates that the results are for a 'value' path
   * @return boolean
   */
  @Override
  protected boolean shouldMerge(final Segment seg, final boolean isValue)
  {
    // Every segment is accepted; mergeRows alone decides whether a merge result is produced.
    return true;
  }
  
  /**
   * Override to merge the two segments.
   * @param seg1 The first segment
   * @param seg2 The second segment
   * @param useLeft unused here
   * @param first passed on to the filtered merge
   * @return Result, or null if no filtered merge was made
   * @throws Exception if fail to create or read the result
   */
  @Override
  protected Result mergeRows(final Segment seg1, final Segment seg2, 
                             final boolean useLeft, final boolean first) throws Exception
  {
    List list1;
    List list2;
    
    final MappingRule rule = rules.getMappingRule();

    final MappedSegment left = (MappedSegment)seg1;
    final MappedSegment right = (MappedSegment)seg2;
    
    // First try to get the config mappings
    if (useConfigMappings)
    {
      list1 = left.getConfigMappings(rule, false);
      // Config mappings are used only when the left segment yields exactly one entry, which
      // becomes the processed segments array.
      if ((list1 != null) && (list1.size() == 1))
      {  
        setProcessedSegments((ProcessedSegment[])list1.get(0));
        
        list2 = right.getConfigMappings(rule, false);
        if ((list2 != null) && !list2.isEmpty())
        {
          setMappings(list2);
        }
      }
    }
    // Next try to get filters mappings
    final Object f = rules.getOption(filterSupport.getFilterKey());
    // Anything other than an active Filter under the filter support's key skips the filtered merge
    // and keeps the config mappings set above.
    if ((f instanceof Filter) && ((Filter)f).isActive())
    {
      list1 = left.getFilterMappings(rule, false);
      if ((list1 != null) && (list1.size() == 1))
      {
        list2 = right.getFilterMappings(rule, false);
        if ((list2 != null) && !list2.isEmpty())
        {
          final Result r = filterSupport.mergeFiltered(schema, (Filter)f, 
                                           (Element[])list1.get(0), getLeftPaths(), list2, getRightPaths(), 
                                           first, getOutputPaths(),settings);
          if (r != null)
          {
            return r;
          }
        }
      }
      // Reached when a filtered-merge precondition fails or the merge gives null; the state and
      // config mappings are cleared before null is returned.
      reset();
      setProcessedSegments((ProcessedSegment[])null);
      setMappings((List)null);
    }
    return null;
  }
}
