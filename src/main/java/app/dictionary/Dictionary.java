/*
 * Runs a two-way word dictionary on a MIDP phone. The splash screen calls setupUi, which loads the
 * interface strings and builds the commands, forms and list; after that, user events land in the
 * two commandAction methods and itemStateChanged. Words are looked up in text resources, one per
 * first letter, each line holding key=definitions. Typing refreshes the suggestion buttons on the
 * event thread, while the search command reads the file on a worker thread. Both paths share the
 * single dictionaryStream field, so the searching flag keeps them from running at the same time.
 */
package app.dictionary;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class Dictionary
    extends MIDlet
	implements CommandListener, ItemStateListener, ItemCommandListener, Runnable
	{
	/**************************************************************************
	* constants & enumerations                                                *
	**************************************************************************/
	private final static short NR_LINES				= 5;
	/**************************************************************************
	* class data members                                                      *
	**************************************************************************/
	private Display display;
	/**
	 * Interface strings read line by line from a .lng resource. Indices 0 to 20 are used, so a
	 * language file must have at least 21 lines, and no more than that.
	 */
	private String[] labels = new String[21];
	private String statusText;
	private Form mainForm, searchForm;
	private Ticker ticker;
	private TextField searchField;
	private ChoiceGroup languageChoice;
	private StringItem resultText;
	private List resultList;
	private ImageItem startItem;
	/**
	 * Fixed rows of suggestion buttons on the search form, filled from the lines that follow the
	 * typed word.
	 */
	private StringItem[] suggestionItems = new StringItem[NR_LINES];
	private Image[] flagImages = null;
	private String[] choiceLabels = null;
	private Command exitCommand, aboutCommand, searchCommand, languageCommand,
		backCommand, startCommand, pickCommand;
	/**
	 * Path stem to which fileForWord's result is appended, for example "/re/re" + "c.dll" gives
	 * "/re/rec.dll". itemStateChanged switches it between "/re/re" and "/er/er".
	 */
	private String dictionaryPrefix = "/re/re"; // prefix for the first dictionary choice
	/**
	 * One stream shared by the string loaders, lookupWord and updateSuggestions. Each
	 * openDictionary call replaces it, and readLine always reads from whichever was opened last.
	 */
	private InputStream dictionaryStream;
	/**
	 * Set by the search command before the worker thread starts and cleared by run. While it is
	 * set, further searches and item events are ignored, so the worker's open stream is not
	 * replaced under it.
	 */
	private boolean searching = false;
	private SplashScreen splash = new SplashScreen(this);
	/**************************************************************************
	* thread section                                                          *
	**************************************************************************/
	public void run()
		{
		// Worker-thread body started by the search command. Every exit path restores the title and
		// clears searching, otherwise no later search could start.
		final String searchedWord = searchField.getString();
		String fileName;
		if((fileName = fileForWord(searchedWord)) == null)
			{
			// The word has no letter file (empty, or not starting with a-z), so the failure is
			// shown without opening any stream.
			resultText.setText("\n" + labels[5] + ": " + searchedWord + "\n");
			searchForm.setTitle(labels[0]);
			searching = false;
			return;
			}
		openDictionary(dictionaryPrefix + fileName);
		lookupWord(searchedWord);
		searchForm.setTitle(labels[0]);
		searching = false;
		}
	/**************************************************************************
	* userinterface                                                           *
	**************************************************************************/
	protected void startApp()
		{
		display = Display.getDisplay(this);
		display.setCurrent(splash);
		splash.repaint();
		}
	/**
	 * The display is set up by startApp, so the forms can be built only later, from the splash
	 * screen.
	 */
	public Dictionary()
		{
		}
	/**
	 * Must run before the forms are built, because createMainForm and createSearchForm attach
	 * these commands to their items.
	 */
	public final void createCommands()
		{
		exitCommand = new Command(labels[6], Command.EXIT, 1);
		aboutCommand = new Command(labels[7], Command.HELP, 1);
		searchCommand = new Command(labels[8], Command.SCREEN, 1);
		languageCommand = new Command(labels[9], Command.SCREEN, 2);
		backCommand = new Command(labels[10], Command.BACK, 1);
		startCommand = new Command(labels[11], Command.ITEM, 1);
		pickCommand = new Command(labels[12], Command.ITEM, 2);
		}
	public final void createMainForm()
		{
		mainForm = new Form(labels[0]);
		ticker = new Ticker(labels[1]);
		try
			{
			Image reImg = Image.createImage("/icons/re.png");
			Image erImg = Image.createImage("/icons/er.png");
			Image startImg = Image.createImage("/icons/start.png");
			flagImages = new Image[] {reImg, erImg};
			// Start image button; its default command moves to the search form through
			// commandAction(Command, Item).
			startItem = new ImageItem(null, startImg, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null); 
			startItem.setDefaultCommand(startCommand);
			startItem.setItemCommandListener(this);
			}
		catch(java.io.IOException e)
			{
			System.out.println(e.getMessage());
			}
		// Order must match flagImages and itemStateChanged, where index 0 is the "/re/re"
		// direction and index 1 is "/er/er".
		choiceLabels = new String[] {labels[13], labels[14]};
		languageChoice = new ChoiceGroup(labels[9], Choice.EXCLUSIVE,
			choiceLabels, flagImages);
		languageChoice.setSelectedIndex(0, true);
		mainForm.setTicker(ticker);
		mainForm.append(languageChoice);
		mainForm.append(startItem);
		mainForm.addCommand(exitCommand);
		mainForm.setCommandListener(this);
		mainForm.setItemStateListener(this);
		}
	public final void createSearchForm()
		{
		searchForm = new Form(labels[0]);
		searchField = new TextField(labels[15], "", 25, TextField.ANY);
		// Uses mainForm's width, so createMainForm has to run first.
		searchField.setPreferredSize(mainForm.getWidth() - 10, 35);
		resultText = new StringItem("", "");
		resultText.setLayout(Item.LAYOUT_CENTER);
		for(int i = 0; i < NR_LINES; i++)
			{
			suggestionItems[i] = new StringItem("", "", Item.BUTTON);
			suggestionItems[i].setDefaultCommand(pickCommand);
			suggestionItems[i].setItemCommandListener(this);
			}
		searchForm.setTicker(ticker);
		searchForm.append(searchField);
		searchForm.append(resultText);
		for(int i = 0; i < NR_LINES; i++)
			{
			searchForm.append(suggestionItems[i]);
			}
		searchForm.addCommand(languageCommand);
		searchForm.addCommand(searchCommand);
		searchForm.addCommand(aboutCommand);
		searchForm.addCommand(exitCommand);
		searchForm.setCommandListener(this);
		searchForm.setItemStateListener(this);
		}
	public final void createResultList()
		{
		resultList = new List(labels[17], List.IMPLICIT);
		resultList.addCommand(backCommand);
		resultList.addCommand(exitCommand);
		resultList.setCommandListener(this);
		}
	/**
	 * Called from the splash screen once a language is chosen. The labels must be loaded before
	 * anything else, since every command and form takes its text from them.
	 */
	public final void setupUi(boolean useEnglish)
		{
		if(!useEnglish)
			loadRomanianStrings();
		else
			loadEnglishStrings();
		/* create all the userinterface objects */
		createCommands();
		createMainForm();
		createSearchForm();
		createResultList();
		/* show main form */
		display.setCurrent(mainForm);
		display.setCurrentItem(languageChoice);
		}
	public void commandAction(Command c, Displayable s)
		{
		if(c == exitCommand)
			{
			destroyApp(false);
			notifyDestroyed();
			}
		else if(c == aboutCommand)
			{
			Alert aboutAlert = new Alert(labels[7]);
			aboutAlert.setType(AlertType.INFO);
			aboutAlert.setTimeout(5000);
			aboutAlert.setString(labels[2] + "\n" + labels[3]);
			display.setCurrent(aboutAlert);
			}
		else if(c == searchCommand)
			{
			if(!searching)
				{
				searching = true;
				// The search runs off the event thread so the title's busy dots can update while
				// the file is read.
				new Thread(this).start();
				}
			}
		else if(c == languageCommand)
			{
			resetSearch();
			display.setCurrent(mainForm);
			display.setCurrentItem(languageChoice);
			}
		else if(c == backCommand)
			{
			resetSearch();
			display.setCurrent(searchForm);
			display.setCurrentItem(searchField);
			}
		}
	public void commandAction(Command c, Item i)
		{
		if(c == pickCommand)
			useSuggestion((StringItem)i);
		else if(c == startCommand)
			display.setCurrent(searchForm);
		// Runs for both item commands, so the search field gets focus after picking a suggestion
		// as well as after Start.
		display.setCurrentItem(searchField);
		}
	public void itemStateChanged(Item i)
		{
		// Ignored while a search runs, because updateSuggestions would reopen dictionaryStream in
		// the middle of lookupWord.
		if(searching)
			return;
		if(i == languageChoice)
			{
			if(languageChoice.getSelectedIndex() == 0)
				{
				dictionaryPrefix = "/re/re";
				searchField.setLabel(labels[15]);
				}
			else
				{
				dictionaryPrefix = "/er/er";
				searchField.setLabel(labels[16]);
				}
			}
		else if(i == searchField)
			{
			resultText.setText("");
			// Each keystroke rescans the current letter file from its start to refresh the
			// suggestions.
			updateSuggestions();
			}
		}
	protected void pauseApp()
		{
		}
	protected void destroyApp(boolean unconditional)
		{
		}
	/**************************************************************************
	* internationalization                                                    *
	**************************************************************************/
	public final void loadRomanianStrings()
		{
		// The string file is read through the same stream as the dictionaries; each line becomes
		// the next label, in order.
		openDictionary("/menu/rom.lng");
		int i = 0;
		String line;
		while((line = readLine()) != null)
			labels[i++] = line;
		statusText = "Se cauta";
		}
	public final void loadEnglishStrings()
		{
		openDictionary("/menu/eng.lng");
		int i = 0;
		String line;
		while((line = readLine()) != null)
			labels[i++] = line;
		statusText = "Searching";
		}
	/**************************************************************************
	* dictionary                                                              *
	**************************************************************************/
	public static String fileForWord(String word)
		{
		int i;
		// Maps the first character, lower-cased, to a file name, for example "Casa" gives "c.dll".
		// Empty input, a leading digit or any character outside a-z returns null.
		if(word.equals("")) return(null);
		if(Character.isDigit(word.charAt(0))) return(null);
		String relevantFile = null;
		char c = word.toLowerCase().charAt(0);
		for(i = 0; i < 26; i++)
			{
			char k = (char)('a' + i);
			if(c == k)
				relevantFile = k + ".dll";
			}
		return(relevantFile);
		}
	public final void openDictionary(String fileName)
		{
		dictionaryStream = getClass().getResourceAsStream(fileName);
		}
	protected final void lookupWord(String searchedWord)
		{
		int loopN = 0;
		String dots = new String();
		String line;
		String words;
		String definitions = new String();
		/* lookup searched word in the dictionary showing the list of definitions */
		while(true)
			{
			// Every 50 lines read adds a dot, and the fourth dot resets the suffix to empty. The
			// title therefore cycles "", ".", "..", "..." once every 200 lines.
			if(++loopN == 50)
				{
				loopN = 0;
				dots += ".";
				if(dots.length() == 4)
					dots = "";
				}
			/* set busy indicator in search form's title */
			searchForm.setTitle(statusText + dots);
			/* read the next line of text from the file contained in the current input stream */
			if((line = readLine()) == null) /* nothing more to read (end of file reached) => stop searching */
				break;
			// Each line is expected to hold '='. The key before it is compared with the
			// lower-cased search word, so dictionary keys are matched as lower case.
			int position = line.indexOf('=');
			words = line.substring(0, position);
			if(words.equals(searchedWord.toLowerCase())) /* we found a match */
				{
				definitions = line.substring(position + 1);
				/* show definitions in a nice looking list */
				showDefinitions(words, definitions);
				break;
				}
			}
		// definitions keeps its initial empty value when no key matched, and that is what triggers
		// the not-found message.
		if(definitions.equals(""))
			resultText.setText("\n" + labels[4] + ": " + searchedWord + "\n");
		}
	/**
	 * Builds the line one byte at a time, cast straight to char, so only single-byte text is read
	 * as intended. A '\n' that follows '\r' ends the line and the '\r' is cut off. Any other '\n'
	 * is dropped and the line continues. Once the stream ends, or a read fails, it returns null.
	 */
	protected final String readLine()
		{
		String lineRead = new String();
		try
			{
			int ch;
			char c;
			while((ch = dictionaryStream.read()) != -1)
				{
				switch((c = (char)ch))
					{
					case '\n':
						if(lineRead.charAt(lineRead.length() - 1) != '\r')
							{
							break;
							}
						return(lineRead.substring(0, lineRead.length() - 1));
					default:
						lineRead += c;
						break;
					}
				}
			}
		catch (java.io.IOException e)
			{
			System.out.println(e.getMessage());
			return(null);
			}
		return(null);
		}
	public final void showDefinitions(String words, String definitions)
		{
		int lastcomma = 0, position;
		resultList.deleteAll();
		resultList.append(labels[19], null);
		resultList.append("   " + words, null);
		resultList.append(labels[20], null);
		// Definitions are comma-separated; each becomes its own indented row. For example "a,b"
		// adds "   a" and then "   b" after the headers.
		while((position = definitions.indexOf(',', lastcomma)) != -1)
			{
			resultList.append("   " + definitions.substring(lastcomma, position), null);
			lastcomma = position + 1;
			}
		resultList.append("   " + definitions.substring(lastcomma), null);
		display.setCurrent(resultList);
		}
	public final void updateSuggestions()
		{
		int i;
		final String searchedWord = searchField.getString();
		String fileName;
		if((fileName = fileForWord(searchedWord)) == null)
			{
			for(i = 0; i < NR_LINES; i++)
				suggestionItems[i].setText("");
			return;
			}
		openDictionary(dictionaryPrefix + fileName);
		for(i = 0; i < NR_LINES; i++)
			suggestionItems[i].setText("");
		String line, words;
		/* skip lines that sort before searchedWord */
		while((line = readLine()) != null)
			if(line.compareTo(searchedWord) >= 0)
				break;
		if(line == null)
			return;
		words = line.substring(0, line.indexOf('='));
		/* read next lines */
		suggestionItems[0].setText(words);
		// Fills the remaining buttons with the keys of the following lines and stops early at the
		// end of the file.
		for(i = 1; i < NR_LINES; i++)
			{
			if((line = readLine()) == null)
				break;
			words = line.substring(0, line.indexOf('='));
			suggestionItems[i].setText(words);
			}
		}
	public final void useSuggestion(StringItem i)
		{
		searchField.setString(i.getText());
		}
	/**
	 * Clears everything the last search showed, before the user leaves for the language form or
	 * returns from the result list.
	 */
	public final void resetSearch()
		{
		searchForm.setTitle(labels[0]);
		searchField.setString("");
		resultText.setText("");
		for(int i = 0; i < NR_LINES; i++)
			suggestionItems[i].setText("");
		}
	}
