/*
 * Pager that shows one page of contents as 16 px rows with 1 px gaps, picking a row view for each
 * content by its streaming type. On each page load it sets its height to fit the rows on that
 * page, and when that changes it re-shows itself and has a ChannelView parent re-show and open its
 * panel.
 */
package unnamed;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.View;

public final class ContentRowView extends PagerView {

	public ContentRowView(int x, int y, int width, int height) {
		super(x, y, width, height);

		// each row is 16 pixels high plus a 1 pixel gap
		itemsPerPage = (this.height+1) / 17;
		
		index = 0;
		setPadding(1, 0, 6, 6);
	}

	public final void onPageLoad(View listContainer, int currentPage, int offset) {

		int startIndex = currentPage * itemsPerPage;
		int numToLoad;
		int h;
		Content content = null;
		
		if (items != null) {

			// The last page can hold fewer rows: 12 items at 5 per page leave min(5, 12 - 10) = 2
			// on page 2.
			numToLoad = Math.min(itemsPerPage, items.size - startIndex);
			
			// Two rows give 2 * 17 - 1 = 33 px, with no gap after the last row.
			h = (numToLoad * 17) - 1;
			
			if (height != h) 
			{
				height = h;
				onShow();
				
				//notify the channelview that it's view needs to readjust
				if (parent != null && parent instanceof ChannelView)
				{
					parent.onShow();
						
					((ChannelView)parent).openPanel();
				}
			}

			listContainer.removeAllChildren();
			
			listContainer.setSize(getContentWidth(), getContentHeight());
			
			// Vertical stacking with a 1 px offset gives the gap between rows.
			listContainer.layoutManager = new StackLayout(2, 1);
			int type;
			for (int i = 0; i < numToLoad; i++) 
			{
				content = (Content)items.get(i + startIndex);
				type = content.getStreamingType();
				
				if (type == 48) {
					MenuItem menuItem = new MenuItem(content, listContainer.getContentWidth(),
							16, 2);
					listContainer.addChild(menuItem);
				} else if (type == 32) {
					MediaItemView mediaItem = new MediaItemView(content, listContainer
							.getContentWidth(), 16);
					listContainer.addChild(mediaItem);
				}
				else if (type == 96 || type == 112) {
					BuyContentItem mediaLink = new BuyContentItem(content, listContainer
							.getContentWidth(), 16);
					listContainer.addChild(mediaLink);
				}
			}
		}
		
		// Runs even when there are no items, so the container is still shown.
		listContainer.onShow();
	} 
}
