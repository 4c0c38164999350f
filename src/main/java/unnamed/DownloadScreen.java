/*
 * Lets the user pick a source and a target language from the catalog, then lists the matching
 * dictionaries and opens the chosen one's URL through the platform. activate loads the catalog,
 * builds a two-level language index and fills both pickers. It must run before the pickers or the
 * list are used, since it creates index and the choice vectors. In step 0, keys move focus between
 * the two pickers or change their values, and a change to the source picker refills the target
 * picker from the index. Any command other than 15 or 41 then switches to step 1, which filters
 * the catalog into filteredEntries; getItemText feeds those entries to the scroll list, and
 * command 41 opens the selected one.
 */
package unnamed;

import com.torvibex.GDI.ListListener;
import com.torvibex.uicontroller.Command2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Two-step catalog screen. When step is 0 it shows the source and target language choices. When
 * step is 1 it shows the dictionaries that match the chosen pair.
 */
public final class DownloadScreen extends com.torvibex.GDI.Widget implements com.torvibex.uicontroller.State, com.torvibex.GDI.ItemSource, ListListener
{

    /**
     * Owner screen; it supplies the shared mainView, the command lookup and the command execution
     * used in both steps.
     */
    private MainScreen        app; 
    private com.torvibex.GDI.MenuBar       toolbar;
    private com.torvibex.GDI.TextPanel 	    header;
    private com.torvibex.GDI.Widget		    fieldsPanel;
    private com.torvibex.GDI.Widget		    resultsPanel;

    /**
     * Full catalog from CatalogStore, replaced on each activate and emptied in place by command
     * 15.
     */
    private Vector		    entries;                    // all entries  
    
    /**
     * Rebuilt on each switch to step 1; position i is row i of matchList, and it is what
     * getItemText and the download command read.
     */
    private Vector            filteredEntries  = new Vector(5);         // matched entries  
    private com.torvibex.GDI.ScrollList 		matchList;
    /**
     * Maps each source Language to a Hashtable whose keys are the target languages it pairs with;
     * the stored values are the screen itself, and only the keys are read here.
     */
    private Hashtable         index;	
    private  DemoMenuModel     statusBar;
    /**
     * Index 0 is the source picker and index 1 is the target picker.
     */
    private com.torvibex.GDI.Picker[]     choices = new com.torvibex.GDI.Picker[2];
    private com.torvibex.GDI.TextBox2[]   labels  = new com.torvibex.GDI.TextBox2[2];
    /**
     * choiceTexts[i] holds the displayed names and choiceKeys[i] holds the Language objects at the
     * same positions, so a picker's selected index looks up its Language in choiceKeys[i].
     */
    private Vector            choiceTexts[] = new Vector[2];
    private Vector            choiceKeys[]  = new Vector[2];
    /**
     * Which picker has focus in step 0; refreshFocus restyles both pickers from it.
     */
    private int 		    activeSide;         // [0; 1]
    /**
     * 0 while picking languages and 1 while showing results; activate sets it to 0 and
     * handleCommand sets it to 1.
     */
    private int               step;
 
    /**
     * Returns false after focus moves or when a picker leaves its key unhandled, and true for
     * other step-0 actions; in step 1 the list decides the result.
     */
    public final boolean handleKey( int keyCode, int action ) 
    {
        // In step 0, actions DOWN and UP move focus between the two choices and wrap at either end.
        if( step == 0 ) {
            if( action == Canvas.DOWN ) {
                activeSide++;
                if( activeSide >= choices.length)
                    activeSide = 0;
                refreshFocus();
                invalidate();
                return false;
            } else if( action == Canvas.UP ) {
                activeSide--;
                if( activeSide < 0)
                    activeSide = choices.length-1;
                refreshFocus();
                invalidate();
                return false;
            } else if( action == Canvas.RIGHT || action == Canvas.LEFT ) {
                // When the source picker does not consume the key, the target list is refilled for
                // the new source and redrawn.
                if( !choices[activeSide].keyPressed( keyCode, action ) ) {
                    if( activeSide == 0 ) {
                	  updateTargetChoices();
                  	  choices[ 1].invalidate();
                    }
                    return false;
                }
                return true;
            }
        } else 
           return matchList.processKey( keyCode, action );
                     
        return true;
    }
    
    public final boolean keyPressed( int keyCode, int action ) 
    {
        return handleKey( keyCode, action );
    }

    public final boolean keyReleased( int keyCode, int action ) 
    {
        // In step 0, only RIGHT and LEFT releases reach the focused picker; other releases return
        // true.
        if( step == 0 ) {
            if( action == Canvas.RIGHT || action == Canvas.LEFT )
                return  (choices[ activeSide ].keyReleased( keyCode, action ) );
        } else 
     	    return   matchList.keyReleased( keyCode, action );
     	
	return true;
    }

    public DownloadScreen( MainScreen owner )
    {
        super( owner.getScreen() );
        // Starts hidden; activate makes it visible once the catalog has loaded.
        setVisible( false );
        app = owner;
       	
	    toolbar = new com.torvibex.GDI.MenuBar( this, 36 );  
	    toolbar.setListener( owner );
		toolbar.requestRepaint();
		toolbar.setDepth( (byte) -2 );
		Theme.styleMenu( toolbar );		

        //set title
        header = new com.torvibex.GDI.TextPanel( this, 0, 0, getWidth(), 10, Strings.get( "shdd.dictionaries" ) );
        Theme.styleTitle(header);
        statusBar = new  DemoMenuModel();

        fieldsPanel = new com.torvibex.GDI.Widget( this );
        resultsPanel = new com.torvibex.GDI.Widget( this );
        fieldsPanel.setVisible( false );
        resultsPanel.setVisible( false );

      	// Initial list placement below three header heights: with height 320, toolbar 40 and
      	// header 20, the list sits at y 60 with height 220; handleCommand later re-places it under
      	// the status view.
      	int listHeight = getHeight()-toolbar.getHeight()-header.getHeight()*3;
      	matchList = new com.torvibex.GDI.ScrollList( resultsPanel, 0, header.getHeight()*3, getWidth(), listHeight, this,
            0, 0, 4 );
		matchList.setCenterSelection( false );
    	matchList.setListener( this );
    	Theme.styleChoice(matchList);		

    	activeSide = 0 ;
    	// Lays out each label with its picker below it, 80 pixels per pair; activate later
    	// recomputes these bounds.
    	for( int i = 0; i < choices.length; i++ ) {
       	     labels[i] = new com.torvibex.GDI.TextBox2(fieldsPanel, 10, 10+i*80, getWidth()-20, 10, "" );
            choices[i] = new com.torvibex.GDI.Picker( fieldsPanel, 
                                                10, 40+i*80,
                                                getWidth()-20, 10,
                                                2 );
            Theme.styleInputOff(labels[i]);
            Theme.styleToggle(choices[i], i == activeSide, true);
    	}
    	labels[0].setText( Strings.get( "shdd.directions.from" ));
        labels[1].setText( Strings.get( "shdd.directions.to" ));
    }

    public final void addCommand( Command2 cmd )
    {
        // The command is cast to MenuButton, so any other Command2 type fails here with a
        // ClassCastException.
        MenuButton.placeItem( (MenuButton) cmd, toolbar );
    }

    public final void activate()
    {
        step = 0;

        MenuButton downloadButton = (MenuButton) app.findCommand( 41 );
        MenuButton cancelButton = (MenuButton) app.findCommand( 15 );
        MenuButton selectButton = (MenuButton) app.findCommand( 21 );
        // All three buttons are removed and only cancel and select are placed back, in that order,
        // so step 0 shows no download button.
        MenuButton.removeItem( downloadButton, toolbar );
        MenuButton.removeItem( cancelButton, toolbar );
        MenuButton.removeItem( selectButton, toolbar );
        
        MenuButton.placeItem( cancelButton, toolbar );
        MenuButton.placeItem( selectButton, toolbar );

        //statistics bar
        int contentHeight;
        statusBar.clear();
        statusBar.addParagraph( Strings.get( "IDS_SELECT_PRODUCT_FOR_DOWNLOAD" ), 0, false, false, 0, true, false, false, false, null, true );
        // The shared mainView is detached from its old document, moved onto fieldsPanel and given
        // no listener before it shows the status text.
        app.mainView.setDocument( null );
        app.mainView.setParent( fieldsPanel );
        app.mainView.setBounds( 0, header.getHeight(), getWidth(), header.getHeight()*2 );
        app.mainView.setListener( null );
        app.mainView.setDocument(statusBar);
        // The view is first given two header heights so that getContentHeight can compute its height.
        // The view is then resized to that height.
        contentHeight = app.mainView.getContentHeight();
        app.mainView.setBounds( 0, header.getHeight(), getWidth(), contentHeight );

        {
            // Each label and picker pair sits y = 1.2*h0 + h1 below the previous pair; with h0 10
            // and h1 20, y is 32, so label 1 is at y0+32 and picker 1 is at y0+44, each picker 2
            // pixels below its label.
            int margin =  EvriVo.screenWidth/30;
            int h0 = labels[0].getHeight();
            int h1 = choices[0].getHeight();
            int y0 = app.mainView.getY() + app.mainView.getHeight();
            int y = (int) (1.2*h0)+h1;
            for( int i = 0; i < labels.length; i++ ) {
                labels[i].setBounds( margin, y0+y*i,
                                 width - 2 * margin, h0 );
                choices[i].setBounds( margin, y0+h0+2+y*i, 
                                   width - 2 * margin, h1 );
            }
        }

        activeSide = 0 ;
        refreshFocus();
        fieldsPanel.setVisible( true );
        resultsPanel.setVisible( false );
        
    	// A missing or empty catalog runs command 15 and returns, so the screen stays hidden.
    	entries = CatalogStore.loadCatalog().items;
        if( entries == null || entries.size() == 0) {
            app.executeById( 15 );
            return;
        }
        
        // Each key files its end language under its start language, so a key from A to B makes A
        // selectable as a source and B as one of its targets; repeated pairs collapse into one
        // Hashtable entry.
        index = new Hashtable();
        for( int i = entries.size()-1; i >= 0; i-- ) {
            DictionaryDescriptor entry = ( DictionaryDescriptor ) entries.elementAt( i );
            // Entry 3628 is skipped here and in the results filter, so it never appears.
            if( entry.id == 3628 ) {
                continue;
            }
            Hashtable subIndex;
            if( entry.primaryKey != null ) {
                subIndex = ( Hashtable ) index.get( entry.primaryKey.getStart() );
                if( subIndex == null ) {
                    subIndex = new Hashtable();
                    index.put( entry.primaryKey.getStart(), subIndex );
                }
                subIndex.put( entry.primaryKey.getEnd(), this );
            }

            if ( entry.secondaryKey != null ) {
                subIndex = ( Hashtable ) index.get( entry.secondaryKey.getStart() );
                if( subIndex == null ) {
                    subIndex = new Hashtable();
                    index.put( entry.secondaryKey.getStart(), subIndex );
                }
                subIndex.put( entry.secondaryKey.getEnd(), this );
            }
        }
        

    	choiceTexts[ 0 ] = new Vector(5, 5);
    	choiceKeys[ 0 ] = new Vector(5, 5);

	// Hashtable key order is unspecified, and each name is inserted at the front, so the picker
	// order is the enumeration reversed; texts and keys stay aligned because both are inserted at
	// position 0.
	Enumeration e = index.keys();
	while( e.hasMoreElements() ) {
    	     Language lang = (Language) e.nextElement();
    	     choiceTexts[ 0 ].insertElementAt( lang.getLocalizedName(), 0 );
    	     choiceKeys[ 0 ].insertElementAt( lang, 0 );
	}
	
	choices[ 0 ].setItems( choiceTexts[ 0 ] );
    	
    	// Fills the target picker for whichever source is selected after setItems.
    	updateTargetChoices();

        toolbar.requestRepaint();
	    setVisible( true );
	    invalidate();
    }
	
	private void updateTargetChoices() 
	{
       	// The selected index is used directly in choiceKeys[0], which activate filled in the same
       	// order as the picker's texts; if no subindex is found, the target picker keeps its
       	// previous items.
       	int activeFrom = choices[ 0 ].getSelectedIndex();
    	Language fromKey = (Language) choiceKeys[ 0 ].elementAt( activeFrom );
    	Hashtable subindex = (Hashtable) index.get( fromKey );
    	if( subindex == null ) return;
    	
    	choiceTexts[ 1 ] = new Vector(5, 5);
    	choiceKeys[ 1 ] = new Vector(5, 5);
    	
    	Enumeration e = subindex.keys();
    	while( e.hasMoreElements() ) {
    	    Language lang = (Language) e.nextElement();
    	    choiceTexts[ 1 ].insertElementAt( lang.getLocalizedName(), 0 );
    	    choiceKeys[ 1 ].insertElementAt( lang, 0 );
    	}
    	
    	choices[ 1 ].setItems( choiceTexts[ 1 ] );
    }
    
    public final boolean handleCommand( Command2 cmd)
    { 
        int commandId = cmd.getId();
        // Command 15 empties entries in place (none before the first activate), drops the index and
        // hides the screen. activate rebuilds all of them.
        if( commandId == 15 )
        {
            //reset all
            if( entries != null ) entries.removeAllElements();
            filteredEntries.removeAllElements();
            index = null;
    	    setVisible( false );
            return true;
        }
        else if( step == 1 && commandId == 41 )
        {
            // The list's selected row indexes filteredEntries; the entry's URL is encoded and
            // handed to the platform, and if either exception is thrown its stack trace is printed
            // and false is returned.
            DictionaryDescriptor entry = (DictionaryDescriptor)filteredEntries.elementAt(matchList.getSelectedIndex());
            try
            {
                String url = com.torvibex.GDI.StringUtils.encodeUrl(entry.url);
                app.getEvriVo().platformRequest(url);
                return true;
            }
            catch(javax.microedition.io.ConnectionNotFoundException ne)
            {
                ne.printStackTrace();
            }
            catch(SecurityException se)
            {
                se.printStackTrace();
            }
            return false;
        }
        else if( commandId == 41 )
        {
            // Command 41 is not handled outside step 1.
            return false;
        }
        // Any other command moves step 0 to the results list. In step 1 it closes the screen.
        if( step == 0 )
        {
            step = 1;
        }
        else 
        {
            setVisible( false );
            return true;          
        }
              
        //statistics bar
        int contentHeight;
        // Uses the same two-pass sizing as activate, but the view moves onto resultsPanel.
        statusBar.clear();
        statusBar.addParagraph( Strings.get( "IDS_DOWNLOADABLE_DICTIONARIES" ), 0, false, false, 0, true, false, false, false, null, true );
        app.mainView.setDocument( null );
        app.mainView.setParent( resultsPanel );
        app.mainView.setBounds( 0, header.getHeight(), getWidth(), header.getHeight()*2 );
        app.mainView.setListener( null );
        app.mainView.setDocument(statusBar);
        contentHeight = app.mainView.getContentHeight();
        app.mainView.setBounds( 0, header.getHeight(), getWidth(), contentHeight );
        
        //calculate menu size
      	int listHeight = getHeight() - toolbar.getHeight() - (app.mainView.getY() + app.mainView.getHeight());  
     	    // The list fills the space between the bottom of the status view and the toolbar.
     	    matchList.setBounds( 0, app.mainView.getY() + app.mainView.getHeight(), getWidth(), listHeight );

    	//commands
            MenuButton downloadButton = (MenuButton) app.findCommand( 41 );
            MenuButton cancelButton = (MenuButton) app.findCommand( 15 );
            MenuButton selectButton = (MenuButton) app.findCommand( 21 );
            // For step 1 the toolbar gets the download and cancel buttons, in that order, and no
            // select button.
            MenuButton.removeItem( downloadButton, toolbar );
            MenuButton.removeItem( cancelButton, toolbar );
            MenuButton.removeItem( selectButton, toolbar );
            MenuButton.placeItem( downloadButton, toolbar );
            MenuButton.placeItem( cancelButton, toolbar );
	  
	  	//filter
          	int activeFrom  = choices[ 0 ].getSelectedIndex();
          	int activeTo  = choices[ 1 ].getSelectedIndex();

          	Language langFrom = (Language) choiceKeys[ 0 ].elementAt( activeFrom );
        	Language langTo = (Language) choiceKeys[ 1 ].elementAt( activeTo );
        	Span   span = new Span( langFrom, langTo );

                filteredEntries.removeAllElements();
                // Entries are scanned from the end, so matches appear in reverse catalog order. An
                // entry matches when its primary key contains the pair, when both ends of its
                // primary key are the source language, when both are the target language, or when
                // its secondary key contains the pair. An entry may lack either key.
                for( int i = entries.size()-1; i >= 0; i-- ) {
                        DictionaryDescriptor entry = (DictionaryDescriptor) entries.elementAt( i );
                        if( entry.id == 3628 )
                            continue;
                        
                        if( entry.primaryKey != null && entry.primaryKey.matches( span ) )
                            filteredEntries.addElement( entry ); 
                        else if( entry.primaryKey != null && entry.primaryKey.getStart().isSameLanguage( span.getStart() ) &&
                            entry.primaryKey.getEnd().isSameLanguage( span.getStart() ) )
                            filteredEntries.addElement( entry );
                        else if( entry.primaryKey != null && entry.primaryKey.getStart().isSameLanguage( span.getEnd() ) &&
                            entry.primaryKey.getEnd().isSameLanguage( span.getEnd() ) )
                            filteredEntries.addElement( entry );
                        else if( entry.secondaryKey != null ) {
                            if( entry.secondaryKey.matches( span ) )
                                filteredEntries.addElement( entry );
                        }
                }
                
	        // The range ends at size-1, so with no matches it runs from 0 to -1.
	        matchList.setRange( 0, filteredEntries.size()-1 ); 
	        matchList.setSelectedIndex( 0 );
	        fieldsPanel.setVisible( false );
	        resultsPanel.setVisible( true );
	        resultsPanel.invalidate();
	        
        // Returns false after switching to step 1.
        return false;
    }
        
    public final String getItemText( int index ) 
    {               
	    // Row text is the entry's name for the current UI language followed by its formatted size
	    // in parentheses.
	    DictionaryDescriptor descr = (DictionaryDescriptor) filteredEntries.elementAt( index );
            return descr.getName(Strings.currentLanguage().getName()) + " (" + CatalogStore.formatSize( descr.size ) + ")";
    }

    public final void selectionChanged( int item )
    {
    }
    
    public final void itemSelected()
    {
		// Confirming a row issues the command found under 41, the same one handleCommand uses to
		// open the entry in step 1.
		app.executeCommand( app.findCommand( 41 ) );
    }


    /**
     * Only the picker at activeSide is styled as focused.
     */
    private final void refreshFocus() {
        for (int i = 0; i < choices.length; i++)
            Theme.styleToggle( choices[i], i == activeSide, false);
    }
}
