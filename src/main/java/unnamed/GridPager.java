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

	private int columns;
	private int rows;
	
  public GridPager(int i, int j, int k, int l){
    super(i,j,k,l);
    // For example, k=200 and l=200 give 4 rows and 4 columns, so 16 items per page.
    columns = (l + 4) / 45;
    rows = (k + 3) / 50;
    itemsPerPage = rows*columns;
	index = 0;
	
	// Adjust padding so that our content grid is centered within this pager size
	int paddingLR = (k - ((50*rows)-3)) >> 1;
	// Centres the grid. With those sizes, horizontal padding is (200-197)>>1 = 1 and vertical
	// padding is (200-176)>>1 = 12.
	int paddingTB = (l - ((45*columns)-4)) >> 1;
	setPadding(paddingTB, paddingTB, paddingLR, paddingLR);
  }

  public final void onPageLoad(View screen, int r, int f){
    // Determine item index offset from current page
    int i = r*itemsPerPage;
	// Determine the last actual sensible focus location limited by actual page size
	int l = items == null ? 0 : Math.min(f, items.size-i-1);
    // Clear any existing rows from the grid view
    screen.removeAllChildren();
    // Reset the screen size based on padding
    screen.setSize(getContentWidth(), getContentHeight());
	// The layout is replaced on every page load.
	screen.layoutManager = new NavigationLayout(1, 3, 4);
    if(items != null){
	  // Determine the number of items to add to this page
      int itemsToShow = Math.min(itemsPerPage, items.size-i);
	  // Add the calculated number of content items
      for(int k = 0; k < itemsToShow; k++){
		screen.addChild(new ContentCell((Content)items.get(k+i)));
		if(k == l){
		  screen.focusChild(l);
		}
      }
    }
	screen.onShow();
  }
  
  public final boolean hasPrevious(){
	// Previous exists unless pageOffset() falls in the first row.
	if(pageOffset()%rows > 0)
		return true;
	else
      return false;	
  }
  
  public final boolean hasNext(){
	// Next needs both a later item and a position before the last row.
	if(selectedIndex() < items.size-1 && pageOffset()%rows < rows-1)
	  return true;
	else
      return false;	
  }
}
