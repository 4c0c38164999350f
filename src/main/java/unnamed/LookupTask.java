package unnamed;

import com.evrivo.engine.CharUtils;
import com.evrivo.engine.EngineException;

/**
 * Runs one lookup in the background from Settings. setApp must be called before doWork, since app
 * is static and starts null.
 */
public final class LookupTask extends BackgroundTask {
  private static LookupTask instance = null;


  private static MainScreen app = null;

  /**
   * The dictionaries render into these: open articles into article, the ones the unregistered
   * state locks into demo. Each sets itself as Settings.currentModel, which the dictionary screen
   * shows.
   */
  private final LineBreaker article = new LineBreaker();
  private final DemoMenuModel demo = new DemoMenuModel();


  /**
   * Lazily created single instance; creation is not synchronized.
   */
  public final static LookupTask getInstance() {
    if (null == instance)
      instance = new LookupTask();

    return instance;
  }


  final protected void doWork() {
      com.evrivo.engine.Dictionary dict = app.getEvriVo().dictionary;

		Span pair = new Span(dict.getSourceLangCode(), dict.getTargetLangCode());
		if(Settings.getSearchDirection().equals(pair) == false) {
			dict = dict.getReverse();
		}

      // Only the reverse dictionary can be null here, because the forward one is dereferenced
      // above.
      if(dict == null) {
        app.executeById(4);
      }else {	
          dict.setHandlers(article, demo);
          String result = null;
 	     if (Settings.getSearchMode() == 1) {
 	    	 try {
				result = dict.getEntryText(Settings.getSearchIndex(), 1);
			} catch (EngineException e) {
				e.printStackTrace();
				app.executeById(4);
				return;
			}
 	     } else if (Settings.getSearchMode() == 0) {
            String key = Settings.getSearchText();
            char[] keyChars = new char[key.length() + 1];
            key.getChars(0, key.length(), keyChars, 0);

            try {
	             int articleIndex = dict.find(keyChars);

	             char[] nearest = dict.getWordChars(articleIndex, 0);

	             //  No matching entry: remember the query and report it
	             if (dict.compare(nearest, keyChars) != 0) {            
	            	 Settings.setNotFoundDirection(Settings.getSearchDirection());
	            	 Settings.setNotFoundText(Settings.getSearchText());
	            	 
	            	 app.executeById(4);
	            	 return;
	             } 
	             
	             // Among this entry and the following ones that compare treats as equal, the
	             // first that CharUtils.compare finds identical wins. Failing that, the entry
	             // found first is used.
	             int originalIndex = articleIndex;
	             boolean exactMatchFound = false;

	             //  Look for an exact match among the following matching entries
	             do {
	               if (0 == CharUtils.compare(nearest, keyChars)) {
	                 exactMatchFound = true;
	                 break;
	               }

	               articleIndex++;

	               // Stops so getWordChars is never asked for an index at or past the word count.
	               if (articleIndex >= dict.getEntryCount())  break;

	               nearest = dict.getWordChars(articleIndex, 0);
	             } while (dict.compare(nearest, keyChars) == 0);

	             if (!exactMatchFound)
	               articleIndex = originalIndex;

	             result = dict.getEntryText(articleIndex, 1);
            } catch (EngineException e) {
				e.printStackTrace();
				app.executeById(4);
				return;
			}

          } else {
        	  try {
				dict.openArticle(Settings.getSearchIndex());
			} catch (EngineException e) {
				e.printStackTrace();
				app.executeById(4);
				return;
			}
          }

          
          // A stopped task neither records history nor posts command 23. An engine failure above
          // posts Stop (4) instead, as a word not found does.
          if (this.isStopRequested()) {
            return;
          }

          //  Commit change to history
          if (Settings.getSearchMode() != 2) {
        	  if(result != null) {
        		  HistoryStore.add(result, Settings.getSearchDirection());
        	  }
          }
          
          app.queueById(23);
      
      }  
  }

  private LookupTask() {
	  
  }

  public static void setApp(MainScreen app) {
    LookupTask.app = app;
  }
}
