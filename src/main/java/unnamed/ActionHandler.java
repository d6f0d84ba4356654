package unnamed;

/**
 * Told when a ClickableView is selected, or a dialog button pressed.
 */
public interface ActionHandler {
    void onAction(Widget w);
}
