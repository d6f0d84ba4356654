package unnamed;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.View;

/**
 * Description: Page controller that forces content cells or items into a cell-based
 *              grid style layout with fixed cell locations for each content item row/column
 *              NOTE: Assumes content cell fixed size of 50x45
 */
public final class GridPager
  extends PagerView {

	private int rows;
	private int columns;
	
  public GridPager(int x, int y, int width, int height){
    super(x,y,width,height);
    // For example, width=200 and height=200 give 4 rows and 4 columns, so 16 items per page.
    rows = (height + 4) / 45;
    columns = (width + 3) / 50;
    itemsPerPage = rows*columns;
	index = 0;
	
	// Adjust padding so that our content grid is centered within this pager size
	int paddingLR = (width - ((50*columns)-3)) >> 1;
	// Centres the grid. With those sizes, horizontal padding is (200-197)>>1 = 1 and vertical
	// padding is (200-176)>>1 = 12.
	int paddingTB = (height - ((45*rows)-4)) >> 1;
	setPadding(paddingTB, paddingTB, paddingLR, paddingLR);
  }

  public final void onPageLoad(View screen, int page, int offset){
    // Determine item index offset from current page
    int first = page*itemsPerPage;
	// Determine the last actual sensible focus location limited by actual page size
	int focus = items == null ? 0 : Math.min(offset, items.size-first-1);
    // Clear any existing rows from the grid view
    screen.removeAllChildren();
    // Reset the screen size based on padding
    screen.setSize(getContentWidth(), getContentHeight());
	// The layout is replaced on every page load.
	screen.layoutManager = new NavigationLayout(1, 3, 4);
    if(items != null){
	  // Determine the number of items to add to this page
      int itemsToShow = Math.min(itemsPerPage, items.size-first);
	  // Add the calculated number of content items
      for(int k = 0; k < itemsToShow; k++){
		screen.addChild(new ContentCell((Content)items.get(k+first)));
		if(k == focus){
		  screen.focusChild(focus);
		}
      }
    }
	screen.onShow();
  }
  
  public final boolean hasPrevious(){
	// Previous exists unless pageOffset() falls in the first column.
	if(pageOffset()%columns > 0)
		return true;
	else
      return false;	
  }
  
  public final boolean hasNext(){
	// Next needs both a later item and a position before the last column.
	if(selectedIndex() < items.size-1 && pageOffset()%columns < columns-1)
	  return true;
	else
      return false;	
  }
}
