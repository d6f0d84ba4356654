package unnamed;

/**
 * Marks a widget that takes keys; View.isSelectable counts such children as focusable.
 */
public interface KeyHandler {
}
