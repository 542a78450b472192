package ValtaZa;

import java.util.UUID;

/**
 * Holds runtime information about the current value of a configuration option.
 */
public class ConfigValue
{
	/**
	 * Universally unique identifier for this value.
	 */
	public String uuid = UUID.randomUUID().toString();

	public String title;

	public String subtitle;

	public String alias;

	public String label;

	public String value;

	public String format;

	/**
	 * The value used while the current value is unchanged.
	 */
	public String defaultText;

	/**
	 * Indicates if the current value differs from {@link #defaultText}.
	 */
	public boolean changed;

	/**
	 * The current value of the value.
	 */
	public String currentValue;

	public String defaultValue;

	public String hint;

	public String unit;

	public String category;

	public String source;
	
	/**
	 * Indicates if the value is given by {@link #choices}.
	 */
	public boolean multiValued;

	/**
	 * The choices returned for a multi-valued value.
	 */
	public String[] choices;

	public boolean hidden;

	public boolean required;
	public boolean readOnly;
	public boolean flagged;
	public boolean flag;
	public int rowCount;



	/**
	 * Sets a new current value and updates the {@link #changed} attribute.
	 * @param newValue the new value to set as the current value
	 */
	public void setCurrentValue(String newValue)
	{
		this.currentValue = newValue;
		// changed is measured against defaultText, not defaultValue, so setting the current value
		// back to defaultText clears the flag.
		this.changed = !StringUtil.isEqual(this.currentValue, this.defaultText);
	}
	
	public String getSource()
	{
		return source;
	}

	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * Returns the {@link #currentValue} only when the value has changed or else returns {@link #defaultText}.
	 * @return the effective string configuration value
	 */
	public String getEffectiveValue()
	{
		// While changed is false, defaultText wins even if currentValue was assigned directly
		// without setCurrentValue.
		return this.changed ? this.currentValue : this.defaultText;
	}
	/**
	 * Returns {@link #choices} only when multi-valued is true, or the
	 * default text value otherwise.
	 * @return object holding this configuration value
	 */
	public Object getValueObject()
	{
		if(this.multiValued){
		  return this.choices;
		}		
		// A value that is not multi-valued yields defaultText here, not currentValue.
		return this.defaultText;
	}

}
