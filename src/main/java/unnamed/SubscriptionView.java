/*
 * Shows a media item's header, an optional scrolling description and a signal icon above a sliding
 * list of subscription offers the user can buy. The constructor lays out the fixed parts, and then
 * showSubscriptions builds the list, rebuilding it with a scrollbar when it overflows. fillList
 * puts an optional single-purchase row first, then a no-subscription message for two content
 * types, then one row per offer not already subscribed. The buttons lead to confirmPurchase or to
 * the app's subscribe dialog.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Image;

public final class SubscriptionView extends AppView {
  public SubscriptionView(Media media, ArrayList subscriptions, boolean subscribed, String descriptionText) {
    this.media = media;
    this.subscribed = subscribed;
    // contentType 17 maps to module 1, 18 to module 2 and any other to module 3; fillList compares
    // moduleIndex with app.MENU_CLIPS to decide whether to add the purchase row.
    moduleIndex =
        (media.contentType == 17)
            ? 1
            : ((media.contentType == 18) ? 2 : 3);

    int contentWidth = getContentWidth();

    header = new BackdropPanel(this.media.toString(), contentWidth);

    // Set up the signal icon
    SignalIcon signalIcon = new SignalIcon(media);

    // Set up the description scrolling text (if applicable)
    int descriptionHeight = 0;
    Widget description = null;
    // A blank or whitespace-only description adds no text view, which leaves the signal icon at
    // its default position and the list directly under the 16-pixel header band.
    if (descriptionText.trim().length() > 0) {
      description = new ScrollingView(
          new TextView(descriptionText, (contentWidth - signalIcon.width - 4)),
          (contentWidth - signalIcon.width - 4),
          22,
          ScrollingView.SCROLLING_VERTICAL);
      description.y = 16;
      description.x = 2;
      // The signal icon sits one pixel right of the description, whose width is reduced by the
      // icon width plus 4 to leave room.
      signalIcon.x = (description.x + description.width + 1);
      signalIcon.y = description.y;
      descriptionHeight = description.height;
    }

    // Set up subscription list
    int listHeight = getContentHeight() - 16 - descriptionHeight;
    // The list takes all the height below the header band and description: with content height 200
    // and a 22-pixel description, it starts at 38 and is 162 high.
    list = new SlidingView(0, (16 + descriptionHeight), contentWidth, listHeight);

    // Add all children
    addChild(header);
    if (description != null) {
      addChild(description);
    }
    addChild(signalIcon);
    addChild(list);
    focusDescendant(list);

    showSubscriptions(subscriptions);
  }

  private void showSubscriptions(ArrayList subscriptions) {
    fillList(subscriptions, false);
    // measuredHeight is known only after a fill, so a first pass without a scrollbar detects
    // overflow and a second pass adds the scrollbar.
    if (list.measuredHeight > list.height) fillList(subscriptions, true);
  }

  /**
   * Clears and rebuilds every row, so calling it twice gives the same rows. withScrollBar reserves right
   * padding for a scrollbar equal to its width.
   */
  private void fillList(ArrayList subscriptions, boolean withScrollBar) {
    // Clearing the children and re-creating the layout first is what makes the second pass replace
    // the first one rather than duplicate it.
    list.removeAllChildren();
    list.layoutManager = new StackLayout();

    if (withScrollBar) { // Add scrollbar
      ScrollBar scrollbar = new ScrollBar();
      list.setPadding(2, 2, 1, scrollbar.width);
      list.addSlider(scrollbar);
      list.hideWhenFits = false;
    } else list.setPadding(2, 2, 1, 1);

    Widget focusTarget = null;

    // Special case for sale buttons
    int index = 0;
    // The first offer becomes a direct play-and-pay row; index moves to 1 so the loop below does
    // not list that offer again.
    if (moduleIndex == app.MENU_CLIPS && !subscribed && subscriptions.size > 0) {
      final Subscription subscription = (Subscription) subscriptions.get(0);

      View subscriptionRow = new View(list.getContentWidth(), 18);

      TextButton playButton = new TextButton(app.getString("BUTTON_PLAY"));
      playButton.listener =
          new ActionHandler() {
            public void onAction(Widget button) {
              // Passes the media of the enclosing view, reached through the outer instance.
              SubscriptionView.confirmPurchase(subscription, SubscriptionView.this.media);
            }
          };
      playButton.alignment = Painter.VCENTER;

      TextView priceLabel =
          new TextView(app.getString("PRICE_COST") + " " + app.getPriceString(subscription.price, false));
      priceLabel.font = app.fontDefaultBold;
      priceLabel.setTextColor(0xFF000000);
      priceLabel.x = (playButton.width + 6);
      priceLabel.alignment = Painter.VCENTER;

      subscriptionRow.addChild(playButton);
      subscriptionRow.addChild(priceLabel);

      index++;

      list.addChild(subscriptionRow);

      TextView feesLabel = new TextView(app.getString("PLUS_TRANSPORT_FEE"));
      feesLabel.x = 4;

      list.addChild(feesLabel);

      // Add otherOptions label here.
      list.addChild(new View(4, 4));

      BackdropPanel otherOptions =
          new BackdropPanel(app.getString("CLIP_OTHER_ACCOUNT_OPTIONS"), list.getContentWidth(), true);
      // Marked not selectable so that focus skips the heading.
      otherOptions.selectable = false;
      list.addChild(otherOptions);

      focusTarget = playButton;
    }

    String noSubscriptionMessage = null;

    if (media.contentType == 17) { // TV
      noSubscriptionMessage = app.getString("SERVICE_NO_SUBSCRIPTION_FOR_TV");
    } else if (media.contentType == 18) { // Radio
      noSubscriptionMessage = app.getString("SERVICE_NO_SUBSCRIPTION_FOR_RADIO");
    }

    if (noSubscriptionMessage != null) {
      TextView entitlementMessage =
          new TextView(noSubscriptionMessage, list.getContentWidth() - 4);
      entitlementMessage.x = 4;
      list.addChild(entitlementMessage);
    }

    int len = subscriptions.size;
    // Offers already subscribed are skipped; each offer that is shown gets a divider first, but
    // only when a no-subscription message was added above.
    for (int i = index; i < len; i++) {
      Subscription subscription =
          (Subscription) subscriptions.get(i);
      if (!((Content) subscription).subscribed) {
        if (noSubscriptionMessage != null)
          list.addChild(createDivider(list.getContentWidth(), 7));

        View subscriptionRow =
            buildSubscriptionRow(subscription, list.getContentWidth(), media);
        list.addChild(subscriptionRow);

        // The play button keeps focus if it exists; otherwise the first offer row gets it, and
        // when there is neither, nothing is focused.
        if (focusTarget == null) focusTarget = subscriptionRow;
      }
    }

    // onShow runs on the rebuilt children before focus is set.
    list.onShow();
    if (focusTarget != null) list.focusDescendant(focusTarget);
  }

  public static void confirmPurchase(Subscription subscription, Media media) {
    app.showLoadingMessage(
        app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_PROCESSING_PURCHASE"), false);
    app.userAgent.purchaseClip(subscription, media);
  }

  /**
   * Builds a stacked block of a bold title, plain details and a row holding a Subscribe button
   * with its price beside it; the button opens the app's confirmation dialog for this subscription
   * and media.
   */
  public static View buildSubscriptionRow(
      final Subscription subscription, int width, final Media media) {
    TextView titleLabel = new TextView(subscription.name, (width - 4));
    titleLabel.x = 4;
    titleLabel.font = app.fontDefaultBold;
    titleLabel.setTextColor(0xFF205080);

    TextView descriptionLabel = new TextView(subscription.details, (width - 4));
    descriptionLabel.x = 4;
    descriptionLabel.font = app.fontDefaultPlain;
    descriptionLabel.setTextColor(0xFF000000);

    View subscriptionRow = new View(width, 24);

    TextButton subscribeButton = new TextButton(app.getString("DIALOG_BUTTON_SUBSCRIBE"));
    subscribeButton.listener =
        new ActionHandler() {
          public void onAction(Widget button) {
            app.showConfirmSubscribeDialog(subscription, media);
          }
        };
    subscribeButton.alignment = Painter.VCENTER;

    TextView priceLabel = new TextView(app.getPriceString(subscription.price, true));
    priceLabel.font = app.fontDefaultBold;
    priceLabel.setTextColor(0xFF000000);
    priceLabel.x = (subscribeButton.width + 6);
    priceLabel.alignment = Painter.VCENTER;

    subscriptionRow.addChild(subscribeButton);
    subscriptionRow.addChild(priceLabel);

    View view = new View(width, 0);
    view.layoutManager = new StackLayout();
    view.autoSize = 2;

    view.addChild(titleLabel);
    view.addChild(descriptionLabel);
    view.addChild(subscriptionRow);
    view.focusDescendant(subscribeButton);

    return view;
  }

  /**
   * Stretches the shared dash-line image, centred horizontally, to the given size; fillList places
   * one between offer rows.
   */
  public static ImageView createDivider(int width, int height) {
    ImageView divider = new ImageView(dashLineImage);
    divider.alignment = Painter.HCENTER;
    divider.setSize(width, height);
    return divider;
  }

  private Media media;

  private BackdropPanel header;

  private SlidingView list;

  private boolean subscribed;

  /**
   * Loaded once per class and shared by every divider.
   */
  private static Image dashLineImage =
      QPMMIDlet.loadImage("/images/dashLine.png");
}
