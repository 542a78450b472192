/*
 * Models one field of a delimited document that may repeat and may be split into components, each
 * of which is itself a RepeatingElement. Two parallel lists hold one entry per repetition: values
 * keeps the text of a simple repetition and groups keeps the component list of a composite one,
 * and iMaxRepeats counts them. The current repeat index selects which entry getters, setters and
 * component calls act on; validate, validateAgainst and visit step it over every repetition and
 * leave it at zero. An attached schema node supplies the name, label, optional flag and child
 * schemas, and drives validation and output.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RepeatingElement extends DataElement {

	/**
	 * The element starts with one empty repetition, holding one empty component list and one empty
	 * value, so repeat index 0 is valid from the start.
	 */
	public RepeatingElement() {
		name = "";
		label = "";
		schema = null;
		values = new ArrayList();
		groups = new Vector();
		name = "";
		iCurrentComp = 0;
		iMaxRepeats = 1;
		iCurrentRepeat = 0;
		iLine = 0;
		iColumn = 0;
		ItemList list = new ItemList();
		groups.add(list);
		values.add("");
		bQualified = false;
	}

	public RepeatingElement(int line, int column) {
		this();
		iLine = line;
		iColumn = column;
	}

	public void initSchema(SchemaNode schemaNode) {
		initSchemaNamed(schemaNode, "");
	}

	/**
	 * Resets the element to a single repetition whose text is content, dropping all existing
	 * values and components; name and label come from the schema, or become empty when it is null.
	 */
	public void initSchemaNamed(SchemaNode schemaNode, String content) {
		iCurrentComp = 0;
		iMaxRepeats = 1;
		iCurrentRepeat = 0;
		schema = schemaNode;
		if (schema != null) {
			name = schema.getName();
			label = schema.getLabel();
		} else {
			name = "";
			label = "";
		}
		ItemList list = new ItemList();
		values.clear();
		groups.clear();
		groups.add(list);
		values.add(content);
	}

	/**
	 * The label is used only when the element is qualified and the label is non-empty; otherwise
	 * the name is returned.
	 */
	public String getDisplayName() {
		return (bQualified) && (label.length() > 0) ? label : name;
	}

	/**
	 * Preference order: the schema name when qualified and a schema exists, then a non-blank name,
	 * then the label.
	 */
	public String getFullName() {
		if (bQualified && (getSchema() != null))
			return getSchema().getName();
		if (!ConfigUtil.isNullOrWhitespace(name))
			return name;
		return label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public ItemList getCurrentGroup() {
		return (ItemList) groups.get(getRepeatIndex());
	}

	/**
	 * The flag is passed down recursively to every component in every repetition.
	 */
	public void setQualified(boolean state) {
		bQualified = state;
		for (int i = 0; i < groups.size(); i++) {
			ItemList list = (ItemList) groups.get(i);
			for (int j = 0; j < list.size(); j++) {
				RepeatingElement component = list.get(j);
				component.setQualified(bQualified);
			}
		}

	}

	public String getCurrentValue() {
		return (String) values.get(getRepeatIndex());
	}

	/**
	 * Null is stored as an empty string, so a value set here never reads back as null.
	 */
	public void setCurrentValue(String text) {
		if (text == null)
			text = "";
		values.set(getRepeatIndex(), text);
	}

	/**
	 * Returns the NUL character when the current value is null or empty.
	 */
	public char getFirstChar() {
		String value = getCurrentValue();
		if (value != null && value.length() > 0)
			return value.charAt(0);
		else
			return '\0';
	}

	public int getCurrentInt() {
		return Validator2.parseInt(getCurrentValue());
	}

	public String getCurrentText() {
		return getCurrentValue();
	}

	/**
	 * The index is checked against the number of existing components in the current repetition, so
	 * index 2 with two components throws instead of creating one.
	 */
	public String getValueAt(int index) throws ConnectionException {
		if ((index < 0) || (index >= getComponentCount())) {
			throw Validator2.invalidIndex(
					getDisplayName(), index);
		} else {
			RepeatingElement component = getComponent(index);
			return component.getCurrentValue();
		}
	}

	/**
	 * Unlike getValueAt, the index is checked against getMaxRepeats, which is the schema's child
	 * count or a large fixed limit when there is no schema, and a missing component is created on
	 * demand.
	 */
	public void setValueAt(int index, String text) throws ConnectionException {
		if ((index < 0) || (index >= getMaxRepeats())) {
			throw Validator2.invalidIndex(
					getDisplayName(), index);
		} else {
			RepeatingElement component = getOrCreateComponent(index);
			component.setCurrentValue(text);
			return;
		}
	}

	/**
	 * Creates component index if needed, then that component's own setValueAt checks nestedIndex
	 * against its own schema.
	 */
	public void setNestedValueAt(int index, int nestedIndex, String text)
			throws ConnectionException {
		if ((index < 0) || (index >= getMaxRepeats())) {
			throw Validator2.invalidIndex(
					getDisplayName(), index);
		} else {
			RepeatingElement component = getOrCreateComponent(index);
			component.setValueAt(nestedIndex, text);
			return;
		}
	}

	public SchemaNode getSchema() {
		return schema;
	}

	/**
	 * For a composite schema, ensureGroups first wraps any plain repetition text into a first
	 * component; then component j in each repetition receives child schema j, and this applies
	 * recursively.
	 */
	public void setSchema(SchemaNode schema) {
		this.schema = schema;
		if (this.schema != null) {
			name = this.schema.getName();
			label = this.schema.getLabel();
			if (this.schema.isComposite()) {
				ensureGroups();
				GroupNode groupNode = (GroupNode) this.schema;
				int iCount = values.size();
				for (int i = 0; i < iCount; i++) {
					ItemList list = (ItemList) groups.get(i);
					for (int j = 0; j < list.size(); j++) {
						RepeatingElement component = list.get(j);
						component.setSchema(groupNode.childAt(j));
					}

				}

			}
		}
	}

	/**
	 * Returns 0 for a single repetition and the full count otherwise, so 3 repetitions give 3, not
	 * 2.
	 */
	public int getExtraRepeats() {
		return iMaxRepeats <= 1 ? 0 : iMaxRepeats;
	}

	/**
	 * Scans repetitions from last to first and returns one past the last non-empty one; a
	 * composite repetition counts as empty when its trimmed component count is 0. With 3
	 * repetitions where only the second has text, the result is 2. The current repeat index is
	 * restored afterwards.
	 */
	public int findRepeatCount() {
		int number = iMaxRepeats;
		int currentRepeat = getRepeatIndex();
		while (number > 0) {
			setRepeatIndex(number - 1);
			boolean isEmpty = (isComposite()) && (getTrimmedComponentCount() <= 0)
					|| (!isComposite()) && (isEmpty());
			if (!isEmpty)
				break;
			number--;
		}
		setRepeatIndex(currentRepeat);
		return number;
	}

	public int getRepeatIndex() {
		return iCurrentRepeat;
	}

	/**
	 * Changing the repetition also resets the component cursor to 0.
	 */
	public void setRepeatIndex(int index) {
		if ((index < 0) || (index >= iMaxRepeats))
			throw new ConnectionException(1022,
					"Invalid repeat index value.");
		iCurrentRepeat = index;
		iCurrentComp = 0;
	}

	/**
	 * Without a schema, an element is composite exactly when its current repetition has
	 * components.
	 */
	public boolean isComposite() {
		if (schema != null)
			return schema.isComposite();
		else
			return getComponentCount() > 0;
	}

	/**
	 * An index past the end of the current repetition's list returns null.
	 */
	public RepeatingElement getComponent(int index) {
		ItemList list = getCurrentGroup();
		if (list.size() <= index) {
			return null;
		} else {
			RepeatingElement component = list.get(index);
			return component;
		}
	}

	public int getComponentCount() {
		ItemList list = getCurrentGroup();
		return list.size();
	}

	/**
	 * Drops trailing empty components, scanning from the end. The scan stops at the first
	 * non-empty component, or at an empty one when both it and this element are required. With
	 * components [A, "", ""] all optional, the result is 1.
	 */
	public int getTrimmedComponentCount() {
		int iMaxComp;
		RepeatingElement component;
		for (iMaxComp = getComponentCount(); iMaxComp > 0; iMaxComp--) {
			component = getComponent(iMaxComp - 1);
			if (!component.isEmpty())
				break;
			if ((isOptional()) || (component.isOptional()))
				continue;
			break;
		}

		return iMaxComp;
	}

	/**
	 * An element without a schema is treated as optional.
	 */
	public boolean isOptional() {
		return (schema == null) || (schema.isOptional());
	}

	public boolean isEmpty() {
		return Validator2.isEmpty(getCurrentValue());
	}

	/**
	 * Only the first component whose full name matches is checked; the result says whether that
	 * component holds a value.
	 */
	@Override
	public boolean hasComponent(String compName) {
		for (int i = 0; i < getComponentCount(); i++) {
			RepeatingElement comp = getComponent(i);
			if (Validator2.sameName(compName, comp.getFullName())) {
				return !comp.isEmpty();
			}
		}

		return false;
	}

	public int getLine() {
		return iLine;
	}

	public int getColumn() {
		return iColumn;
	}

	/**
	 * Appends an empty repetition and advances the current index by one.
	 */
	public void addRepeat() {
		ItemList comps = new ItemList();
		groups.add(comps);
		values.add("");
		iMaxRepeats++;
		iCurrentRepeat++;
	}

	/**
	 * The first repetition is never removed; if the current index pointed at the removed last
	 * entry, it moves back by one.
	 */
	public void removeRepeat() {
		if (iMaxRepeats > 1) {
			groups.removeElementAt(groups.size() - 1);
			values.remove(values.size() - 1);
			iMaxRepeats--;
			if (iCurrentRepeat == iMaxRepeats)
				iCurrentRepeat--;
		}
	}

	/**
	 * A component without its own schema gets the parent's child schema for its position, so the
	 * third component added gets childAt(2). A simple parent schema rejects components with error
	 * 1099.
	 */
	public void addComponent(RepeatingElement component) {
		ItemList list = getCurrentGroup();
		int segCompNum = list.size();
		if (component.getSchema() == null
				&& schema != null) {
			if (schema.isComposite()) {
				GroupNode groupNode = (GroupNode) schema;
				SchemaNode itemNode = groupNode.childAt(segCompNum);
				component.setSchema(itemNode);
			} else {
				String msg = "Schema says element " + getDisplayName()
						+ " is simple, but document contains composites.";
				throw new ConnectionException(1099, msg);
			}
		}
		list.add(component);
	}

	/**
	 * Composite elements write their components with the component separator between them, and no
	 * separator after the last one. Trailing empty components are dropped unless includeEmpty is
	 * set. Simple elements write their value only when it is required or non-empty.
	 */
	public void appendTo(Delimiters encoding, boolean includeEmpty,
			StringBuilder buffer) {
		if (isComposite()) {
			int comps = 0;
			if (includeEmpty)
				comps = getComponentCount();
			else
				comps = getTrimmedComponentCount();
			for (int c = 0; c < comps; c++) {
				RepeatingElement component = getComponent(c);
				component.appendTo(encoding, includeEmpty, buffer);
				if (c < comps - 1)
					buffer.append(encoding.getComponentSeparator());
			}

		} else if ((!isOptional()) || (!isEmpty()))
			ValueWriter.append((SimpleNode) schema,
					getCurrentValue(), encoding, buffer);
	}

	/**
	 * Does nothing when schema or log is null. Otherwise it reports error 32 when there are more
	 * repetitions than the schema allows, validates each repetition as components or as a simple
	 * value, and leaves the repeat index at 0.
	 */
	public void validate(ValidationContext context, int nAnalysis,
			ErrorLog log) {
		if ((schema == null) || (log == null))
			return;
		if (iMaxRepeats > schema.getMaxRepeats()) {
			log.addError(
					32,
					"Field " + getDisplayName() + " has " + iMaxRepeats
							+ " repetitions, but schema only allows "
							+ schema.getMaxRepeats() + ".", context
							.getSegmentName(), context.getSegmentPosition(), "000", "8", "12",
					nAnalysis, context.getLine(nAnalysis), context
							.getColumn(nAnalysis));
		}
		for (int rptIndex = 0; rptIndex < iMaxRepeats; rptIndex++) {
			setRepeatIndex(rptIndex);
			if (isComposite()) {
				validateComponents(context, nAnalysis, log);
			} else {
				ValidationContext.validateValue(context, log, (SimpleNode) schema, getCurrentValue(),
						nAnalysis, 0);
			}
		}

		setRepeatIndex(0);
	}

	/**
	 * Follows the same steps as validate, but against the given schema node and position. For
	 * composites, getOrCreateGroup wraps a repetition's plain text into a component so the text
	 * can be checked as a group.
	 */
	public void validateAgainst(SchemaNode schemaNode, int segCompNum,
			ValidationContext context, ErrorLog log) {
		if ((schemaNode == null) || (log == null))
			return;
		if (iMaxRepeats > schemaNode.getMaxRepeats()) {
			log.addError(32, "Field "
					+ getDisplayName() + " has " + iMaxRepeats
					+ " repetitions, but schema only allows "
					+ schemaNode.getMaxRepeats() + ".", context.getSegmentName(),
					context.getSegmentPosition(), "000", "8", "12", segCompNum,
					context.getLine(segCompNum), context.getColumn(segCompNum));
		}
		for (int rptIndex = 0; rptIndex < iMaxRepeats; rptIndex++) {
			setRepeatIndex(rptIndex);
			if (schemaNode.isComposite()) {
				ValidationContext.validateGroup(context, log,
						(GroupNode) schemaNode, segCompNum,
						getOrCreateGroup());
			} else {
				ValidationContext.validateValue(context, log, (SimpleNode) schemaNode, getCurrentValue(),
						segCompNum, 0);
			}
		}

		setRepeatIndex(0);
	}

	/**
	 * Fires the composite schema's event once per repetition, with that repetition current; simple
	 * elements fire nothing.
	 */
	public void visit(int line, String segId, int segCompNum, ErrorLog log) {
		if ((schema == null) || (log == null))
			return;
		if (isComposite()) {
			GroupNode compElem = (GroupNode) schema;
			for (int rptIndex = 0; rptIndex < iMaxRepeats; rptIndex++) {
				setRepeatIndex(rptIndex);
				compElem
						.fireEvent(this, line, segId, segCompNum, iLine, iColumn, log);

			}

			setRepeatIndex(0);
		}
	}

	/**
	 * Returns the existing component at index or creates it. A gap is padded with empty components
	 * initialised from the matching child schemas, so index 3 with one existing component adds
	 * components 1 and 2, then 3.
	 */
	private RepeatingElement getOrCreateComponent(int index) {
		ItemList compList = getCurrentGroup();
		GroupNode gn = (GroupNode) schema;
		int comps = compList.size();
		RepeatingElement comp = null;
		if (index < comps)
			comp = compList.get(index);
		if (comp == null) {
			comp = new RepeatingElement();
			fillComponent(comp, gn, index);
			if (index < comps) {
				compList.set(comp, index);
			} else if (index >= comps) {
				for (int c = comps; c < index; c++) {
					RepeatingElement unusedComp = new RepeatingElement();
					fillComponent(unusedComp, gn, c);
					compList.add(unusedComp);
				}

				compList.add(comp);
			}
			comp = compList.get(index);
		}
		return comp;
	}

	/**
	 * Without a schema, any index below a large fixed limit is accepted; with a schema, the limit
	 * is the group's child count.
	 */
	private int getMaxRepeats() {
		if (schema == null)
			return 0x3b9ac9ff;
		GroupNode gn = (GroupNode) schema;
		return gn.childCount();
	}

	private void fillComponent(RepeatingElement comp, GroupNode gn, int index) {
		if (gn != null) {
			SchemaNode itemNode = gn.childAt(index);
			comp.initSchema(itemNode);
		}
	}

	/**
	 * Components are checked only when the element is required or its first component has a value.
	 * Each component with a schema is validated with its 1-based position, and one without a
	 * schema is reported as present but not required. Afterwards only the first missing child
	 * schema is checked, and it produces error 13 when it is required.
	 */
	private void validateComponents(ValidationContext context, int nAnalysis,
			ErrorLog log) {
		ensureGroups();
		if (log == null)
			return;
		SchemaNode compNode = null;
		if (isOptional()) {
			if (getComponentCount() <= 0)
				return;
			RepeatingElement comp0 = getComponent(0);
			if (comp0.isEmpty())
				return;
		}
		for (int compIx = 0; compIx < getComponentCount(); compIx++) {
			RepeatingElement comp = getComponent(compIx);
			SchemaNode compSchema = comp.getSchema();
			if (compSchema != null) {
				comp.validate(context, compIx + 1, log);
			} else {
				log.addError(0, "Component at " + compIx
						+ " is not required, but is present.", context
						.getSegmentName(), context.getSegmentPosition(), "000", "8", "13",
						nAnalysis, context.getLine(nAnalysis), context
								.getColumn(nAnalysis));
			}
		}

		if (schema != null) {
			GroupNode gn = (GroupNode) schema;
			if (gn.childCount() > getComponentCount()) {
				compNode = gn.childAt(getComponentCount());
				if (!compNode.isOptional())
					reportError(
							log,
							13,
							"Component " + compNode.getName() + " is required, but it's missing.",
							context, "1", nAnalysis, iLine, iColumn);
			}
		}
	}

	private void reportError(ErrorLog log, int errNum, String description,
			ValidationContext context, String position, int nAnalysis, int line,
			int column) {
		log.addError(errNum, description, context.getSegmentName(),
				context.getSegmentPosition(), "000", "8", position, nAnalysis, line, column);
	}

	/**
	 * An exception from getCurrentGroup is swallowed and yields null. When the current repetition
	 * has text but no components, that text becomes a single component so group validation can see
	 * it.
	 */
	private ItemList getOrCreateGroup() {
		ItemList list = null;
		try {
			list = getCurrentGroup();
		} catch (Exception ie) {
		}
		if (list != null && list.size() <= 0
				&& !Validator2.isEmpty(getCurrentValue())) {
			RepeatingElement comp = new RepeatingElement();
			comp.setCurrentValue(getCurrentValue());
			list.add(comp);
		}
		return list;
	}

	/**
	 * Adds component lists until groups covers every value. For each repetition that has text but
	 * no components, it wraps the text in a first component bound to the schema's first child.
	 */
	private void ensureGroups() {
		if (!isComposite())
			return;
		GroupNode gNode = (GroupNode) getSchema();
		SchemaNode compNode = gNode.childAt(0);
		int repeats = values.size();
		for (int rpt = 0; rpt < repeats; rpt++) {
			while (groups.size() <= rpt)
				groups.add(new ItemList());
			ItemList list = (ItemList) groups.get(rpt);
			if (list.size() <= 0
					&& !Validator2.isEmpty((String) values.get(rpt))) {
				RepeatingElement comp = new RepeatingElement();
				comp.setCurrentValue((String) values.get(rpt));
				comp.setSchema(compNode);
				list.add(comp);
			}
		}

	}

	/**
	 * Copies only the current repetition: its components are cloned deeply and added through
	 * addComponent, or else its value is copied. Other repetitions are not carried over.
	 */
	@Override
	public Object clone() {
		RepeatingElement c = new RepeatingElement();
		c.schema = schema;
		c.name = name;
		c.label = label;
		c.iLine = iLine;
		c.iColumn = iColumn;
		c.setQualified(bQualified);
		if (isComposite()) {
			for (int i = 0; i < getComponentCount(); i++)
				c.addComponent((RepeatingElement) getComponent(i).clone());

		} else {
			c.setCurrentValue(getCurrentValue());
		}
		return c;
	}

	private SchemaNode schema;
	private String name;
	private String label;
	/**
	 * One text entry per repetition, parallel to groups.
	 */
	private List values;
	private int iCurrentRepeat;
	/**
	 * Number of repetitions, never below 1.
	 */
	private int iMaxRepeats;
	/**
	 * One ItemList of components per repetition, at the same positions as values.
	 */
	private Vector groups;
	private int iCurrentComp;
	private int iLine;
	private int iColumn;
	private boolean bQualified;
}
