package ValtaZa;

/**
 * A child keyword that runs in place of a rule's body when the rule does not hold
 */
public interface ChildRule extends Validator {
}
