/*
 * Builds a help screen from the tab elements in /help.xml. Each tab's name attribute becomes a
 * label in a horizontal tab bar, and its inner text becomes the body shown beneath it. The
 * constructor parses sections with loadSections, drops tabs for disabled TV, radio or clip
 * modules, and fills tabItems and tabTexts in step, so one index picks both a label and its text.
 * The tab bar's LEFT and RIGHT handling moves the shared selected index, and each change calls
 * showSection to rebuild the scrolling content area. The first tab can gain a call button and the
 * last an about block.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends AppView {
    
    /**
     * One row per tab element, in file order: [0] is the name attribute and [1] the element's
     * inner text.
     */
    private String sections[][];
    /**
     * Index into tabItems and tabTexts of the shown tab. showSection reads it, and the tab bar's
     * key handler changes it.
     */
    private int selected;
    private TitledListView tabBar;
    private ListItem[] tabItems;
    private String[] tabTexts;
    private int tabCount;
    private SlidingView contentView;
    private int contentHeight;
    
    public HelpScreen() {
        super();
        this.selected = 0;
        moduleIndex = app.MENU_HELP;
        sections = loadSections("/help.xml");                  //<tab> sections from help.xml
        // Starts from all parsed sections and subtracts one for each of bits 0 to 2 that is clear
        // in app.onOffState. For example, 5 sections with only bits 0 and 2 set give 4 tabs.
        tabCount = sections.length;                             //# of sections
        for (int i = 0; i < 3; ++i) {                      
            if ((app.onOffState & 1 << i) == 0) {               //This checks if radio,tv,clips is on/off
                --tabCount;                                     //If it is not on, skip the tab for it
            }
        }
        tabItems = new ListItem[tabCount];
        tabTexts = new String[tabCount];
        // The tab bar is 18 pixels tall across the full content width, and the content view is
        // placed below it at y 18.
        tabBar = new TitledListView("", 0, 0, getContentWidth(), 18) {
            private final HelpScreen screen; //this is outer class reference for navigation
            
            {
                this.screen = HelpScreen.this;
            }
            
            // LEFT and RIGHT move selected by one within 0 to tabItems.length - 1 and rebuild the
            // content. Both are consumed as -9999 even at either end, and any other key is
            // returned unchanged.
            public final int handleKey(final int key) {
                int result = key;
                switch (key) {
                    case Canvas.LEFT: {
                        if (this.screen.selected > 0) {
                            this.screen.selected--;
                            this.screen.showSection();
                        }
                        result = -9999;
                        break;
                    }
                    case Canvas.RIGHT: {
                        if (this.screen.selected < this.screen.tabItems.length - 1) {
                            this.screen.selected++;
                            this.screen.showSection();
                        }
                        result = -9999;
                        break;
                    }
                }
                return result;
            }
        };
        
        int tabCounter = 0;                                                             //Counting # of displayed tabs
        // tabCounter advances only for kept sections, so tabItems and tabTexts fill from index 0
        // with no gaps.
        for (int i = 0; i < sections.length; ++i) {
            final String name = sections[i][0];                                         //Get tab name from sections index
            // A section is dropped only when its name equals the localized title of a module that
            // is currently disabled.
            if ((!app.tvDisabled() || !name.equals(app.getString("HELP_TV"))) &&        //Checks if TV or Radio or clips tabs should be removed
                    (!app.radioDisabled() || !name.equals(app.getString("HELP_RADIO"))) &&
                    (!app.clipDisabled() || !name.equals(app.getString("HELP_CLIPS")))) {
                // For example, a name 30 pixels wide gives a 46-pixel tab, and any name under 24
                // pixels is held at 40.
                tabItems[tabCounter] = new ListItem(tabBar, name, Math.max(40, app.fontDefaultPlain.stringWidth(name) + 16)); //Width of the tab
                tabBar.addItem(tabItems[tabCounter]);
                tabTexts[tabCounter] = sections[i][1];                                  //Get contents out for tab from sections index
                ++tabCounter;
            }
        }
        
        // Height left under the 18-pixel tab bar.
        contentHeight = this.getContentHeight() - 18;
        contentView = new SlidingView(0, 18, this.getContentWidth(), contentHeight);
        contentView.layoutManager = new StackLayout(2, 2);
        this.addChild(tabBar);
        this.addChild(contentView);
        // Shows tab 0 at once so the screen opens with content.
        this.showSection();
    }
    
    /**
     * Rebuilds the content area for the selected tab. It clears the area, adds the wrapped text,
     * adds a scroll bar only when that text overflows, adds extras for the first or last tab, and
     * finally returns focus to the tab bar.
     */
    private void showSection() {
        // Scrolls the tab bar so the chosen tab is fully visible and updates its arrows.
        tabBar.revealItem(tabItems[selected]);
        contentView.removeAllChildren();
        contentView.clearChildren();
        contentView.setPadding(2, 2, 2, 2);
        // The text wraps to the content width, so its height after setText decides whether a
        // scroll bar is needed.
        final TextView textView = new TextView("", contentView.getContentWidth());            //new TextView
        textView.setPadding(2, 2, 4, 0);                                            //padding
        textView.setText(tabTexts[selected]);                                       //set text
        
        // With a scroll bar, the last padding argument becomes the bar's width, so the text is
        // rewrapped to the narrower area.
        if (textView.height > contentView.height) {                                 //Scrollbar part
            final ScrollBar child = new ScrollBar();
            contentView.addSlider(child);
            contentView.hideWhenFits = false;
            contentView.setPadding(2, 2, 2, child.width);
            textView.setWidth(contentView.getContentWidth());
        }
        
        contentView.onShow();
        contentView.addChild(textView);
        
        final int selected = this.selected;
        
        // The call button is added only when the MIDlet property Customer-Service is set. Its
        // value is the number passed to app.call when the button fires.
        if (selected == 0) {                                                        //Add "Call Customer Service" button
            final String customerService;
            if ((customerService = app.getMIDlet().getAppProperty("Customer-Service")) != null) {
                final TextButton button = new TextButton(app.getString("HELP_BUTTON_CALL"));
                Widget widget = button;
                button.listener = new ActionHandler() {
                    private final String number;
                    
                    {
                        this.number = customerService;
                    }
                    
                    public final void onAction(final Widget widget) {
                        app.call(this.number);
                    }
                };
                // The button sits in a holder 20 pixels taller than itself, which leaves space
                // below it.
                final View view = new View(widget.width, widget.height + 20);
                widget.alignment = Painter.VCENTER;
                view.addChild(widget);
                contentView.addChild(view);
            }
        }
        else if (selected == tabCount - 1){                                          //Add product information under about
            // The name falls back from Application-Name to MIDlet-Name, then to fixed text.
            String text = app.getMIDlet().getAppProperty("Application-Name");
            if (text == null) {
                text = app.getMIDlet().getAppProperty("MIDlet-Name");
                if (text == null) {
                    text = "Mobile TV Player";
                }
            }
            
            final TextLine nameLine;
            (nameLine = new TextLine(text)).x = 10;                                //Adds app info under Help-About Tab
            contentView.addChild(nameLine);
            
            final String version;
            // The version line is added only when the property exists, and reads the localized
            // version label, a space, then the value.
            if ((version = app.getMIDlet().getAppProperty("Application-Version")) != null) {  // Get version #
                final TextLine versionLine;
                (versionLine = new TextLine(new StringBuffer().append(app.getString("HELP_VERSION")).append(" ").append(version).toString())).x = 10;
                contentView.addChild(versionLine);
            }
            
            final Image image;
            if ((image = QPMMIDlet.loadImage("/images/QuickPlay.png")) != null) {//Logo for Help-About Tab
                final ImageView imageView;
                (imageView = new ImageView(image)).height += 40;
                imageView.alignment = Painter.HCENTER;
                contentView.addChild(imageView);
            }
        }
        
        // A second onShow runs after all children are in place, and scrollTo then resets the view
        // to the top on every tab switch.
        contentView.onShow();
        contentView.scrollTo(0, 0);                           
        final Widget firstFocusable;
        if ((firstFocusable = contentView.findFirstFocusable()) != null) {
            this.focusDescendant(firstFocusable);
        }
        // The content area can take focus only when it is taller than its view or holds a
        // focusable widget, such as the call button.
        contentView.selectable = (contentView.measuredHeight > contentView.height || firstFocusable != null);
        // Focusing the tab bar last leaves it focused, so LEFT and RIGHT keep switching tabs.
        this.focusDescendant(tabBar);
    }
    
    /**
     * LEFT and RIGHT always go to the tab bar and reach the superclass as -9999, while other keys
     * pass through unchanged.
     */
    public final int handleKey(int key) {                                      //Left/Right to navigate tabs
        switch (key) {
            case Canvas.LEFT:
            case Canvas.RIGHT: {
                tabBar.handleKey(key);
                key = -9999;
                break;
            }
            default: {
                break;
            }
        }
        return super.handleKey(key);
    }
    
    /**
     * Returns the quoted value of name="..." in s, or "" when absent. A match at index 0 counts as
     * absent.
     */
    private static String attrValue(final String s, final String name) {
        String substring = "";
        final String key = new StringBuffer().append(name).append("=\"").toString();
        int index;
        if ((index = s.indexOf(key)) > 0) {
            final int start = index + key.length();
            if ((index = s.indexOf("\"", start)) > 0) {
                substring = s.substring(start, index);
            }
        }
        return substring;
    }
    
    /**
     * Returns the text between the first '>' and the last '<' of s, or "" when either is missing
     * or at index 0. On a tab span this is everything inside the outer tags, including any nested
     * markup.
     */
    private static String elementText(final String s) {
        String substring = "";
        final String string = ">";
        int index;
        if ((index = s.indexOf(string)) > 0) {
            final int start = index + string.length();
            if ((index = s.lastIndexOf('<', s.length() - 1)) > 0) {
                substring = s.substring(start, index);
            }
        }
        return substring;
    }
    
    /**
     * Searches the whole string, with the last index of s as the end bound.
     */
    private Vector findElements(final String s, final String name) {
        return scanElements(s, name, 0, s.length() - 1);
    }
    
    /**
     * Collects each "<name" ... "</name>" span in order. It stops at a missing opening or closing
     * tag, or when a span ends outside from..to. Same-name nesting isn't handled.
     */
    private static Vector scanElements(final String s, final String name, final int from, final int to) {
        final Vector vector = new Vector();
        final String openTag = new StringBuffer().append("<").append(name).toString();
        final String closeTag = new StringBuffer().append("</").append(name).append(">").toString();
        int start = from;
        while (true) {
            int end;
            // When either tag is missing, end is -1, which the bound check below turns into a
            // return.
            if ((end = s.indexOf(openTag, start)) > 0) {
                start = end;
                if ((end = s.indexOf(closeTag, start)) > 0) {
                    end += closeTag.length();
                }
            }
            if (end <= from || end > to) {
                return vector;
            }
            vector.addElement(s.substring(start, end));
            start = end;
        }
    }
    
    /**
     * Returns null when the resource can't be loaded or holds no tab elements; otherwise it
     * returns one [name, text] row per tab span.
     */
    private String[][] loadSections(final String path) {
        String[][] array = null;
        final String resourceText;
        final Vector elements;
        int size;
        if ((resourceText = QPMMIDlet.loadResourceText(path)) != null && (size = (elements = findElements(resourceText, "tab")).size()) > 0) {
            array = new String[size][2];
            for (int i = 0; i < size; ++i) {
                array[i][0] = attrValue((String) elements.elementAt(i), "name");
                array[i][1] = elementText((String) elements.elementAt(i));
            }
        }
        return array;
    }
    
}
