/*
 * An abstract focusable component that, when fired, hands itself to its optional ButtonAction
 * listener; with no listener set, firing does nothing.
 */
package unnamed;

public abstract class CommandItem extends Component implements Focusable {

	public ButtonAction action;

	public CommandItem() {
		this(0, 0, 0, 0);
	}
	
	public CommandItem(int pWidth, int pHeight) {
		this(0, 0, pWidth, pHeight);
	}
	
	public CommandItem(int pX, int pY, int pWidth, int pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
	
	public final void fireAction() {
		if (action != null) {
			action.onAction(this);
		}
	}
}
