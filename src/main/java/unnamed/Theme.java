/*
 * Static styling helpers that screens call on widgets they have just built, such as the menus and
 * titles in their constructors. Each helper takes a font from FontProvider at EvriVo's menu, title
 * or text font size. It derives paddings, margins and border widths from EvriVo.screenWidth and
 * assigns fixed color values. The class holds no fields. styleChoice and styleTextView pass their
 * widget's scroll bar on to styleScrollBar.
 */
package unnamed;

import com.torvibex.GDI.ButtonBar;
import com.torvibex.GDI.Font;
import com.torvibex.GDI.FontProvider;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.Picker;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextBox2;
import com.torvibex.GDI.TextPanel;

/**
 * Shared widget styling. Sizes scale with EvriVo.screenWidth by integer division: for a width of
 * 240, /20 gives 12, /30 gives 8, /60 gives 4 and /120 gives 2. Below 120 pixels the /120 values
 * become 0.
 */
public final class Theme {

  /**
   * The bar gets a bold title-size font, while items get the regular menu-size font. At a width of
   * 240, the button margin, item padding X and padding X are 12, item padding Y is 8 and padding Y
   * is 4. Button padding X is 6 and button padding Y is 2.
   */
  public static void styleMenu(MenuBar menu) {
    final Font menuFont = FontProvider.getFont(EvriVo.menuFontSize, false, false, false);

    menu.setUseLineSpacing(true);
    menu.setLineSpacing(1.4);
    
    menu.setFont(FontProvider.getFont(EvriVo.titleFontSize, true, false, false));
    
    //  Menu button
    menu.setButtonMargin(EvriVo.screenWidth / 20);    
    
    //  Static menu
    menu.setHorizontalBorder(1); 
    menu.setVerticalBorder(1); 
    menu.setItemFont(menuFont);
    menu.setItemPaddingX(EvriVo.screenWidth / 20); 
    menu.setItemPaddingY(EvriVo.screenWidth / 30); 
    menu.setItemBorder(1);
    menu.setItemSpacing(0);

    // Static menu
    menu.setPaddingX(EvriVo.screenWidth / 20);
    menu.setPaddingY(EvriVo.screenWidth / 60);    
    menu.setButtonPaddingX(EvriVo.screenWidth / 40);
    menu.setButtonPaddingY(EvriVo.screenWidth / 120);
    // Items are at least two digit widths wide: with a 7-pixel "9" the minimum is 14.
    menu.setMinItemWidth(menuFont.stringWidth("9") * 2);
    menu.setFloating(true);    
    
    // Menu button
    menu.setButtonColor(0x95E0);              // Normal
    menu.setButtonPressedColor(0x95E0);         // Pressed
    menu.setButtonInactiveColor(0x95E0);         // Inactive
    menu.setButtonSelectedColor(0x95E0);         // Normal (selected)
    
    menu.setButtonTextColor(0xffffff);         // Text (normal)
    menu.setButtonSelectedTextColor(0xcceeff);         // Text (selected)
    menu.setButtonInactiveTextColor(0x95E0);              // Text (inacive)
    menu.setButtonPressedTextColor(0);                   // Text (pressed)

    
    //  Menu item
    menu.setItemColor(0x95E0);           // Normal background
    menu.setItemSelectedColor(0xB5B5B5);            // Selected background
    menu.setItemTextColor(0xFFFFFF);         // Text (normal)
    menu.setItemSelectedTextColor(0xcceeff);            // Text (selected)
    menu.setItemDisabledSelectedColor(0xcceeff);  //   Disabled (selected)
    menu.setItemDisabledColor(0);              // Disabled (normal)
  }
  
  
  /**
   * Border and background share one value, and the font is bold at menu size.
   */
  public static void styleLabel(TextPanel label) {
	label.setBorderColor(0xffffff);
    label.setBackgroundColor(0xffffff);
    label.setTextColor(0);
    label.setFont(FontProvider.getFont(EvriVo.menuFontSize, true, false, false));
  }
  

  /**
   * Differs from styleInputAlt only in the font: bold title size here, regular text size there. At
   * width 240, padding is 2 vertically and 12 horizontally, with a 2-pixel border.
   */
  public static void styleInput(TextBox2 input) {
    input.setUseLineSpacing(true);                                
    input.setLineSpacing(1.4);
    
    input.setFont(FontProvider.getFont(EvriVo.titleFontSize, true, false, false));
    
    input.setPaddingY(EvriVo.screenWidth / 120);
    input.setPaddingX(EvriVo.screenWidth / 20);
    input.setBorderWidth(EvriVo.screenWidth / 120);
    

    input.setOuterBorderColor(0xFFFFFF);          //  Border (outer)
    input.setInnerBorderColor(0xB5B5B5);             //  Border (inner)
    input.setTextColor(0);
    

    input.setFocusedOuterBorderColor(0x95E0);                
    input.setFocusedInnerBorderColor(0x95E0);   
    input.setFocusedBackgroundColor(0xffffff);                
    input.setFocusedTextColor(0);                     
    input.setCursorColor(0xffffff);              
  }
  
  
  /**
   * Same padding, border width and colors as styleInput; only the regular text-size font differs.
   */
  public static void styleInputAlt(TextBox2 input) {
	    input.setUseLineSpacing(true);                                
	    input.setLineSpacing(1.4);
	    
	    input.setFont(FontProvider.getFont(EvriVo.textFontSize, false, false, false));
	    
	    input.setPaddingY(EvriVo.screenWidth / 120);
	    input.setPaddingX(EvriVo.screenWidth / 20);
	    input.setBorderWidth(EvriVo.screenWidth / 120);
	    

	    input.setOuterBorderColor(0xFFFFFF);          //  Border (outer)
	    input.setInnerBorderColor(0xB5B5B5);             //  Border (inner)
	    input.setTextColor(0);
	    

	    input.setFocusedOuterBorderColor(0x95E0);                
	    input.setFocusedInnerBorderColor(0x95E0);   
	    input.setFocusedBackgroundColor(0xffffff);                
	    input.setFocusedTextColor(0);                     
	    input.setCursorColor(0xffffff);              
	  }
  
  /**
   * At width 240, buttons get horizontal padding 12, vertical padding 4, inner and outer borders
   * of 2 and margins of 4, with one-pixel gaps between rows and columns.
   */
  public static void styleKeypad(ButtonBar buttons) {    
    buttons.setUseLineSpacing(true);                                
    buttons.setLineSpacing(1.4);
    
    buttons.setFont(FontProvider.getFont(EvriVo.textFontSize, false, false, false)); 
    
    buttons.setHorizontalPadding(EvriVo.screenWidth / 20);
    buttons.setVerticalPadding(EvriVo.screenWidth / 60);
    buttons.setInnerBorderWidth(EvriVo.screenWidth / 120);
    buttons.setOuterBorderWidth(EvriVo.screenWidth / 120);
    
    buttons.setColumnGap(1);
    buttons.setRowGap(1);
    
    buttons.setMarginY(EvriVo.screenWidth / 60);
    buttons.setMarginX(EvriVo.screenWidth / 60);

    buttons.setButtonColor(0x95E0);                
    buttons.setButtonPressedColor(0x95E0);   
    buttons.setButtonSelectedColor(0x95E0);                
    buttons.setBorderColor(0xB5B5B5);                     
    buttons.setBackgroundColor(0xffffff);

    buttons.setTextColor(0);
    buttons.setSelectedTextColor(0xffffff);
    buttons.setPressedTextColor(0xffffff);   
  }
  
  public static void styleChoice(ScrollList list) {
    list.setNormalFont(FontProvider.getFont(EvriVo.textFontSize, false, false, false));
    list.setSelectedFont(FontProvider.getFont(EvriVo.textFontSize, false, false, false));
    
    // Width/34 truncates: 240 gives 7 for the text margin and right padding, and item spacing at
    // /30 gives 8.
    list.setTextMargin(EvriVo.screenWidth / 34);
    list.setItemPaddingRight(EvriVo.screenWidth / 34);

    list.setItemPaddingY(EvriVo.screenWidth / 120);
    list.setItemSpacing(EvriVo.screenWidth / 30);
    list.setItemColor(0xffffff);
    list.setCursorColor(0xffffff);
    list.setRowColor(0);

    list.setSelectionBorder(0x95E0);//right top
    list.setSelectionBorder(0x95E0);//right bottom
    list.setSelectedColor(0x95E0);//middle
    list.setBackColor(0xf0f0f0);//background
    
    // 240/24 gives a 10-pixel scroll bar, the same width styleTextView uses.
    list.setScrollbarWidth(EvriVo.screenWidth / 24);
    
    styleScrollBar(list.getScrollBar());
  }


  private static void styleScrollBar(ScrollBar bar) {
    // Skips a widget whose getScrollBar() returns null.
    if (null == bar)
      return;
    
    // At width 240, all four margins are 4 and the thumb padding is 2 each way.
    bar.setMarginLeft(EvriVo.screenWidth / 60);
    bar.setMarginRight(EvriVo.screenWidth / 60);
    
    bar.setMarginTop(EvriVo.screenWidth / 60);
    bar.setMarginBottom(EvriVo.screenWidth / 60);
    bar.setThumbPaddingX(EvriVo.screenWidth / 120);
    bar.setThumbPaddingY(EvriVo.screenWidth / 120);

    bar.setBackgroundColor(0xffffff);
    
    bar.setThumbColor(0xB5B5B5);
    bar.setBorderColor(0xB5B5B5);
    bar.setArrowColor(0xB5B5B5);    
  }
  
  /**
   * Only the selection and line colors and the scroll bar are set; the view's fonts are not
   * touched.
   */
  public static void styleTextView(TextListView view) {    
    view.setSelectionColor(0x95E0);                
    view.setLineColor(0x95E0);   
    view.setScrollBarWidth(EvriVo.screenWidth / 24);
    
    styleScrollBar(view.getScrollBar());

  }
  
  /**
   * active chooses between two color sets, and only the active set assigns a highlight color.
   * bordered adds line spacing, a bold title-size font and padding; without it those are not set.
   */
  public static void styleToggle(Picker toggle, boolean active, boolean bordered) {
    if (!active) {
      toggle.setOuterBorderColor(0xffffff);          //  Border (outer)
      toggle.setInnerBorderColor(0xB5B5B5);             //  Border (inner)
      toggle.setTextColor(0);
      toggle.setMarkColor(0x95E0);                
      toggle.setMarkBackgroundColor(0xffffff);
    } else {
      toggle.setOuterBorderColor(0x95E0);                
      toggle.setInnerBorderColor(0x95E0);   
      toggle.setTextColor(0xffffff);  
      toggle.setMarkColor(0xffffff);
      toggle.setMarkBackgroundColor(0x95E0) ;               
      toggle.setHighlightColor(0xcceeff);
    }
    

    if (bordered) {
      toggle.setUseLineSpacing(true);
      toggle.setLineSpacing(1.4);
      
      toggle.setFont(FontProvider.getFont(EvriVo.titleFontSize, true, false, false));
      
      toggle.setPaddingY(EvriVo.screenWidth / 120);
      toggle.setPaddingX(EvriVo.screenWidth / 20);
    }

  }
  
  /**
   * Sets only borders, text color, line spacing and a regular text-size font. Padding, border
   * width and focused colors are not set here, so values from an earlier style call stay on the
   * widget.
   */
  public static void styleInputOff(TextBox2 input) {
	input.setOuterBorderColor(0xffffff);          //  Border (outer)
	input.setInnerBorderColor(0xffffff);             //  Border (inner)
    input.setTextColor(0); 
	input.setUseLineSpacing(true);           
	input.setLineSpacing(1.4);
	input.setFont(FontProvider.getFont(EvriVo.textFontSize, false, false, false));
  }
  
  /**
   * Same colors as styleLabel, but with a bold text-size font and auto height scaled by 1.4.
   */
  public static void styleButtonAlt(TextPanel label) {
	label.setBorderColor(0xffffff);          //  Border (outer)
	label.setBackgroundColor(0xffffff);             //  Border (inner)
    label.setTextColor(0); 
    label.setAutoHeight(true);
    label.setHeightScale(1.4);
	label.setFont(FontProvider.getFont(EvriVo.textFontSize, true, false, false));
  }
  
  
  /**
   * Auto height replaces the height passed to the TextPanel constructor. Callers must therefore
   * read getHeight() after this call when placing widgets below the title.
   */
  public static void styleTitle(TextPanel label) {
    label.setAutoHeight(true);                                
    label.setHeightScale(1.4);
    
    label.setFont(FontProvider.getFont(EvriVo.titleFontSize, true, false, false));
	label.setBorderColor(0x95E0);                
    label.setBackgroundColor(0x95E0);       
    label.setTextColor(0xffffff); 
  }

}
