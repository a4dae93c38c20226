/*
 * A model provider with a checked state that it writes into a holder's checkbox.
 */
package unnamed;

public interface Checkable extends ModelProvider {
    boolean isChecked();
    void bindCheckbox(DropResolver.Holder holder);
}
