/*
 * Represents a finally block in a script tree. The constructor checks that the node's parent is a
 * try, body, call or for-each element and rejects any other placement with a ValidationException
 * naming the parent. At run time it records the line number, enters the context, runs each child's
 * validator in order, reports any HttpException to the context before rethrowing it, and exits the
 * context in every case.
 */
package ValtaZa;

import java.util.Enumeration;

public class FinallyElement implements Validator {

	public FinallyElement(Node element) throws ValidationException {
		name = null;
		this.element = element;
		name = FINALLY_KEYWORD.resolveName(element);
		Assert.assertValid(this.element.getParent());
		
		if (!TryElement.TYPE.matches(this.element.getParent().getLocalName()) &&
			!ElementBody.TYPE.matches(this.element.getParent().getLocalName()) &&
			!CallElement.TYPE.matches(this.element.getParent().getLocalName()) &&
			!ForEachElement.TYPE.matches(this.element.getParent().getLocalName())) 
		{

			throw new ValidationException(getName(), (new StringBuilder())
					.append(getName()).append(
							" is not allowed as a child of ").append(
							this.element.getParent().getQualifiedName()).append(".").toString(),
							this.element);
		}
	}

	@Override
	public void execute(EvalContext context) throws HttpException {
		context.setLineNumber(element.lineNumber);
		context.enter(this);
		try {

			for (Enumeration elems = element.getChildren().elements(); elems
					.hasMoreElements();) {
				Node elem = (Node) elems.nextElement();
				// Children with no attached validator (null content) are skipped.
				Validator validator = (Validator) elem.content;
				if (validator != null)
					validator.execute(context);
			}
		} catch (HttpException ex) {
			context.onError(this, ex);
			throw ex;
		} finally {
			// Exiting in finally keeps enter and exit paired even when a child throws.
			context.exit(this);
		}
	}

	public String getName() {
		return name;
	}

	static final ElementName FINALLY_KEYWORD = new ElementName("finally", "rsb:finally", "api:finally", "arc:finally");
	private String name;
	private Node element;
}
