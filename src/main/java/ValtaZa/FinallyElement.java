package ValtaZa;

import java.util.Enumeration;

public class FinallyElement implements Validator {

	public FinallyElement(ScriptNode element) throws ValidationException {
		name = null;
		this.element = element;
		name = FINALLY_KEYWORD.resolve(element);
		Assert.notNull(this.element.getParent());
		
		if (!TryElement.NAME.matches(this.element.getParent().getTagName()) &&
			!ScriptElement.NAME.matches(this.element.getParent().getTagName()) &&
			!CallElement.NAME.matches(this.element.getParent().getTagName()) &&
			!ForEachElement.NAME.matches(this.element.getParent().getTagName())) 
		{

			throw new ValidationException(getName(), (new StringBuilder())
					.append(getName()).append(
							" is not allowed as a child of ").append(
							this.element.getParent().getDisplayName()).append(".").toString(),
							this.element);
		}
	}

	@Override
	public void execute(EvalContext context) throws HttpException {
		context.setLocation(element.location);
		context.enter(this);
		try {

			for (Enumeration elems = element.getChildren().elements(); elems
					.hasMoreElements();) {
				ScriptNode elem = (ScriptNode) elems.nextElement();
				Validator validator = (Validator) elem.handler;
				if (validator != null)
					validator.execute(context);
			}
		} catch (HttpException ex) {
			context.fail(this, ex);
			throw ex;
		} finally {
			context.exit(this);
		}
	}

	public String getName() {
		return name;
	}

	static final ElementName FINALLY_KEYWORD = new ElementName("finally", "rsb:finally", "api:finally", "arc:finally");
	private String name;
	private ScriptNode element;
}
