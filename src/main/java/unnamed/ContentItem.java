/*
 * Shows one data object as a focusable row and turns menu actions on it into app-level operations.
 * onAction passes any MenuAction to the static handleMenuAction, which compares the action by
 * reference against the AppContentMenu entries and casts the item to the type each branch needs.
 * The static images and colour tables are shared with subclasses such as MenuItem, which paint
 * with them.
 */
package unnamed;

import com.ixletor.j2me.AppContentMenu;
import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.BuyContent;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public class ContentItem extends BaseItem implements ActionHandler {

  // images
  public static Image triangleMenuImage = QPMMIDlet.loadImage("/images/triangleMenu.png");
  public static Image triangleRightImage = QPMMIDlet.loadImage("/images/triangleRight.png");
  public static Image triangleDownImage = QPMMIDlet.loadImage("/images/triangleDown.png");
  // colors
  public static int[]	highlightColors		= { -3750202, -3223858, -2697514, -1907998, -1513240, -1513240, -1513240, -1118482, -460552, -460552, -1, -1, -460552, -460552 };
  /**
   * Eight entries; MenuItem reads indices 0 to 7 and back again across a 16-pixel-tall selected
   * row.
   */
  public static int[]	gradientColors		= { -13674867, -13410671, -13080423, -12750944, -12355160, -12090961, -11892299, -11563334 };
  public static int[]	shadowColors		= { -6904900, -3943453, -3351316, -3614488, -3943453, -4404004, -4798762, -4996141, -5456692, -5851450, -6246208, -6509380, -6904138, -4800308 };
  /**
   * Seven entries; MenuItem reads indices 0 to 6 and back again across a 14-pixel unselected band.
   */
  public static int[]	smallGradientColors = { -3750202, -3223858, -2697514, -1907998, -1513240, -1513240, -1513240 };
  public static int[]	smallGradientColorsAlt = { -13674867, -13410671, -13080423, -12750944, -12355160, -12090961, -11892299, -11563334 };

	public ContentItem(Object _object, int _w, int _h) {
		super(_object, _w, _h);
	}

	public final Widget asComponent() {
		return this;
	}

	public void onFocusChanged(boolean _focused) {
		// The old focus flag is read before super updates it, so the sound plays only when focus
		// goes from off to on, not when an already focused row gets focus again.
		if (!super.focused && _focused) {
			app.playFocusedSound();
		}
		super.onFocusChanged(_focused);
	}

	public final void onAction(Widget _action) {
		if (_action instanceof MenuAction) {
			handleMenuAction((MenuAction) _action, data);
		}
	}

	/**
	 * Precondition: the item must match the cast in the chosen branch (Media for play, Content for
	 * info and favourites, Category for select and view-all, BuyContent for preview, buy and
	 * detail), or a ClassCastException is thrown. An unmatched action does nothing.
	 */
	static void handleMenuAction(MenuAction action, Object item) {
		if (action == AppContentMenu.playItem) {
			// Any open media is closed before the URL of the new item is requested.
			app.closeMedia();
			app.getUrl((Media) item);
		} else if (action == AppContentMenu.infoItem) {
			app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_INFO_TEXT_LOADING"), true);
			app.pauseMedia();
			app.userAgent.fetchContentInfo((Content) item);
		} else if (action == AppContentMenu.selectItem) {
			// The current view is saved to history before the new view replaces it, so it can be
			// returned to.
			AppView current = (AppView) app.getCanvas().currentView;
			app.saveToHistory(current);
			Category category = (Category) item;
			// Categories of type 2 open a ChannelListView; every other type opens a CategoryView.
			if (category.getType() == 2) {
				app.getCanvas().setCurrentView(new ChannelListView(category));
			} else {
				app.getCanvas().setCurrentView(new CategoryView(category));
			}
		} else if (action == AppContentMenu.viewAllItem) {
			AppView current = (AppView) app.getCanvas().currentView;
			app.saveToHistory(current);

			Category category = (Category) item;
			// Outside the clips module, the new view gets a fresh Category built only from the id
			// and display text, not the original object; the current view's step is passed on.
			if (current.moduleIndex != app.MENU_CLIPS) {
				category = new Category(category.getId(), category.toString());
			}
			app.getCanvas().setCurrentView(new CategoryView(category, current.step));
		} else if (action == AppContentMenu.addFavouriteItem) {
			String message = app.getString("DIALOG_ADD_TO_FAVOURITES");
			app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"), message, true);
			app.userAgent.setFavourite((Content)item, true);
		} else if (action == AppContentMenu.removeFavouriteItem) {
			String message = app.getString("DIALOG_REMOVE_FROM_FAVOURITES");
			app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"), message, true);
			app.userAgent.setFavourite((Content)item, false);
		} else if (action == AppContentMenu.previewItem) {
			// Preview and buy open the same dialog; the boolean is false for preview and true for
			// buy.
			app.showBuyOrPreviewDialog((BuyContent) item, false);
		} else if (action == AppContentMenu.buyItem) {
			app.showBuyOrPreviewDialog((BuyContent) item, true);
		} else if (action == AppContentMenu.detailItem) {
			String message = ((BuyContent) item).details;
			app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), message);
		}
	}

}
