/*
 * Validates one case element. The constructor checks the element's parent and attributes, stores a
 * value template and a match mode, and compiles a regex early when the template is static. execute
 * walks the element's children in order, running each child's Validator content while the context
 * records entry, exit and errors. matches compares a given attribute string with the evaluated
 * template by exact equality, glob pattern or regex search, and reuses the cached pattern when it
 * can.
 */
package ValtaZa;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Element acting as a validator for an attribute (case).
 */
public class AttributeMatcher implements Validator
{
    /**
     * The accepted spellings of the element name; the constructor resolves the one this node uses
     * into the name field.
     */
    static final ElementName CASE_NAME = new ElementName("case", "rsb:case", "api:case", "arc:case");

    private Node elem;
    private String name;
    private ValueTemplate value;
    private int matchMode;
    /**
     * Cached compiled pattern for regex mode; it stays null until compilePattern or matches
     * compiles it.
     */
    private Pattern regex;

    /**
     * Constructor.
     *
     * @param elem
     * @throws ValidationException
     */
    public AttributeMatcher(Node elem) throws ValidationException
    {
        this.name = null;

        this.elem = elem;
        name = CASE_NAME.resolveName(this.elem);

        // 0 = exact, 1 = glob, 2 = regex
        this.matchMode = 0;

        // The parent must exist before its local name is looked up in
        // ResourceCheck.ALLOWED_PARENTS; a case element under any other parent is rejected, and
        // the message names the parent's qualified name.
        Assert.assertValid(this.elem.getParent());
        if (!ResourceCheck.ALLOWED_PARENTS.contains(this.elem.getParent().getLocalName()))
        {
            throw new ValidationException(
                this.getName(),
                this.getName() + " cannot be within " + this.elem.getParent().getQualifiedName() + ".",
                this.elem);
        }

        int count = 0;
        // Only value and match are accepted; any other attribute name throws here, so a misspelled
        // attribute fails at construction instead of being ignored.
        for (Enumeration attrs = this.elem.attributes.elements(); attrs.hasMoreElements();)
        {
            Attribute attr = (Attribute)attrs.nextElement();
            // This local shadows the name field: the error message below uses the attribute name,
            // while getName() still returns the element name.
            String name = attr.getName();
            String val = attr.getValue();
            if (name.equals("value"))
            {
                this.value = new ValueTemplate(val, this.elem);
            }
            else if (name.equals("match"))
            {
                // The comparison is case-sensitive, so a value such as "Glob" falls through to the
                // error.
                if (val.equals("exact"))
                {
                    this.matchMode = 0;
                }
                else if (val.equals("glob"))
                {
                    this.matchMode = 1;
                }
                else if (val.equals("regex"))
                {
                    this.matchMode = 2;
                }
                else
                {
                    throw new ValidationException(
                        this.getName(),
                        "The attribute match can only take the values exact, glob and regex.",
                        this.elem);
                }
            }
            else
            {
                throw new ValidationException(
                    this.getName(),
                    "Unknown attribute " + name + ".",
                    this.elem);
            }
            ++count;
        }

        // value is required, while match is optional and keeps the exact mode set above.
        if (this.value == null)
        {
            throw new ValidationException(
                this.getName(),
                "Attribute value must be specified.",
                this.elem);
        }

        // The pattern is compiled only after the loop because match may come before or after value
        // in the attribute order.
        compilePattern();
    }

    private void compilePattern() throws ValidationException
    {
        // Only a static template is compiled here, evaluated with a null context; a dynamic one
        // needs a runtime context, so its compilation waits for matches.
        if (matchMode == 2 && !value.isDynamic())
        {
            try
            {
                regex = Pattern.compile(value.evaluate((EvalContext)null));
            }
            catch (ConfigException e)
            {
                // A failure while evaluating the template is rethrown as a ValidationException
                // tied to this element.
                throw new ValidationException(getName(), e.getMessage(), this.elem);
            }
        }
    }

    /**
     * Validates this element and all descendants.<br>
     *
     * @param context the context for error reporting etc.
     * @throws ConfigException
     */
    @Override
    public void execute(EvalContext context) throws HttpException
    {
        context.setLineNumber(this.elem.lineNumber);
        context.enter(this);
        try
        {
            // The finally block below calls exit even when a child throws, so each enter stays
            // paired with an exit.
            for (Enumeration children = this.elem.getChildren().elements(); children.hasMoreElements();)
            {
                // A child node with null content is skipped; any non-null content is cast to
                // Validator.
                Validator child = (Validator)((Node)children.nextElement()).content;
                if (child != null)
                {
                    child.execute(context);
                }
            }
        }
        catch (HttpException e)
        {
            // The error is reported against this matcher and then rethrown, so enclosing
            // validators also see it.
            context.onError(this, e);
            throw e;
        }
        finally
        {
            context.exit(this);
        }
    }

    /**
     * Returns true when the attribute value given matches the value of the value element of this case element.
     *
     * @param attrValue the value returned by the attribute to compare
     * @param context
     * @return true when the value given matches the value specified in the value element
     * @throws ConfigException
     */
    public boolean matches(String attrValue, EvalContext context) throws ConfigException
    {
        switch (matchMode)
        {
            case 0 :
                // Exact mode uses case-sensitive String.equals, so attrValue must not be null
                // here.
                if (attrValue.equals(value.evaluate(context)))
                {
                    return true;
                }
                return false;
            case 1 :
                return PathResolver.matchesPattern(attrValue, value.evaluate(context));
            case 2 :
                // A dynamic template is recompiled on every call and replaces the cached pattern;
                // a static one is compiled at most once. Because find() searches anywhere in the
                // string, template "ab" matches "xabc", while "^ab" does not.
                if (value.isDynamic() || regex == null)
                {
                    regex = Pattern.compile(value.evaluate(context));
                }
                    // find the pattern within the attribute string
                    return regex.matcher(attrValue).find();
            // The constructor only ever sets modes 0, 1 or 2, so this branch is reached only if
            // matchMode changes some other way.
            default :
                    return false;
        }
    }

    public String getName()
    {
        return name;
    }
}
