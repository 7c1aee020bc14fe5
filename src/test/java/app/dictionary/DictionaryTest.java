/*
 * Drives the dictionary MIDlet inside MicroEmulator's headless launcher, pressing keys and firing
 * commands as a handset would, then reads the screens back to check titles, labels, suggestions
 * and translation lists. Each test launches a fresh MIDlet through start(), which stores the
 * midlet, its display access and the splash canvas in fields that the helpers share. key() needs
 * that splash canvas to turn game actions into key codes. The MIDlet reacts on its own threads, so
 * a step that changes the screen is followed by until(), which polls a condition for up to five
 * seconds. Commands and item default commands are reached through declared lcdui members made
 * accessible by reflection.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Runs the MIDlet in MicroEmulator, in-process and headless, and drives it as the phone does. */
public class DictionaryTest
	{
	private MIDlet midlet;
	private DisplayAccess phone;
	/**
	 * kept after the splash is gone so that key() can still map game actions with this canvas's
	 * key codes
	 */
	private Canvas splash;
	/**************************************************************************
	* start & language forms                                                  *
	**************************************************************************/
	@Test
	public void splashPicksTheInterfaceLanguage() throws Exception
		{
		start();
		// the first pass confirms with FIRE and the second with the Start command, so both ways of
		// leaving the splash are checked
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertMainForm("Dictionary", "Romanian-English", "English-Romanian");
		start();
		key(Canvas.UP);
		key(Canvas.DOWN);
		command("Start");
		assertMainForm("Dictionar", "Romana-Engleza", "Engleza-Romana");
		}
	@Test
	public void directionChoiceSetsTheSearchFieldLabel() throws Exception
		{
		// item 0 of the main form is the direction choice, so DOWN then FIRE picks the second
		// direction, which gives the English word label
		Form main = mainForm(true);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertEquals("English word", searchField(openSearch(main)).getLabel());
		command("Language");
		// Language brings back the same main form object, so the wait compares by identity
		until(() -> phone.getCurrent() == main);
		key(Canvas.UP);
		key(Canvas.FIRE);
		assertEquals("Romanian word", searchField(openSearch(main)).getLabel());
		}
	@Test
	public void startImageOpensTheSearchForm() throws Exception
		{
		// without LEFT on the splash the interface stays Romanian; labels() sorts the command
		// labels, so the expected order is alphabetical, not screen order
		Form search = openSearch(mainForm(false));
		assertEquals("Dictionar", search.getTitle());
		assertEquals("Cuvant romanesc", searchField(search).getLabel());
		assertEquals("[Cauta, Despre, Iesire, Limba]", labels(search));
		}
	@Test
	public void aboutShowsTheAlertAndExitEndsTheMidlet() throws Exception
		{
		Form search = openSearch(mainForm(true));
		command("About");
		until(() -> phone.getCurrent() instanceof Alert);
		Alert about = (Alert) phone.getCurrent();
		assertEquals("About", about.getTitle());
		assertEquals("Dictionary v1.7\nRomanian <-> English", about.getString());
		command("OK");
		until(() -> phone.getCurrent() == search);
		command("Exit");
		// Exit hands the emulator back to its launcher, which then becomes the current MIDlet
		until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
		}
	/**************************************************************************
	* search form & results                                                   *
	**************************************************************************/
	@Test
	public void typingFillsTheSuggestionsAndPickTakesOne() throws Exception
		{
		Form search = openSearch(mainForm(true));
		type(search, "ca");
		assertEquals("[caine, cal, carte, casa, cer]", suggestions(search));
		type(search, "ce");
		// there are five suggestion slots, and the ones without a match are blank strings
		assertEquals("[cer, , , , ]", suggestions(search));
		type(search, "9");
		assertEquals("[, , , , ]", suggestions(search));
		type(search, "ca");
		// suggestion slots start at item 2, so item 4 is the third slot, which for ca holds carte
		itemCommand(search.get(4));
		assertEquals("carte", searchField(search).getString());
		}
	@Test
	public void searchListsTheTranslationsInBothDirections() throws Exception
		{
		search(openSearch(mainForm(true)), "casa");
		assertEquals("[Word:,    casa, Translations:,    house,    home]", results());
		// a second mainForm call launches a new MIDlet, so the direction starts again from its
		// default
		Form main = mainForm(true);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		search(openSearch(main), "Tree");
		// the capitalised Tree comes back as tree in the list
		assertEquals("[Word:,    tree, Translations:,    copac,    pom,    arbore]", results());
		}
	@Test
	public void unknownAndInvalidWordsShowTheirMessages() throws Exception
		{
		Form search = openSearch(mainForm(true));
		search(search, "cas");
		// messages go to the StringItem at item 1, framed by newlines; an empty word or one
		// starting with a digit or # counts as invalid, while a valid but unknown word counts as
		// not found
		assertEquals("\nWord not found: cas\n", result(search));
		search(search, "");
		assertEquals("\nInvalid word: \n", result(search));
		search(search, "1abc");
		assertEquals("\nInvalid word: 1abc\n", result(search));
		search(search, "#abc");
		assertEquals("\nInvalid word: #abc\n", result(search));
		}
	@Test
	public void backAndLanguageClearTheSearchForm() throws Exception
		{
		Form main = mainForm(true);
		Form search = openSearch(main);
		search(search, "casa");
		command("Back");
		until(() -> phone.getCurrent() == search);
		assertCleared(search);
		search(search, "cas");
		command("Language");
		until(() -> phone.getCurrent() == main);
		assertCleared(search);
		}
	/**************************************************************************
	* helpers                                                                 *
	**************************************************************************/
	private void start() throws Exception
		{
		// the launcher runs the named MIDlet class in this JVM, and getCurrentMIDlet then returns
		// that instance
		Headless.main(new String[] {"app.dictionary.Dictionary"});
		midlet = MIDletBridge.getCurrentMIDlet();
		phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		until(() -> phone.getCurrent() instanceof Canvas);
		splash = (Canvas) phone.getCurrent();
		}
	private Form mainForm(boolean english) throws Exception
		{
		start();
		// LEFT before FIRE chooses English; with FIRE alone the interface is Romanian
		if(english)
			key(Canvas.LEFT);
		key(Canvas.FIRE);
		until(() -> phone.getCurrent() instanceof Form);
		return((Form) phone.getCurrent());
		}
	private Form openSearch(Form main) throws Exception
		{
		// item 1 of the main form is the start image, and its default command opens the search
		// form
		itemCommand(main.get(1));
		until(() -> phone.getCurrent() != main);
		return((Form) phone.getCurrent());
		}
	private static TextField searchField(Form search)
		{
		return((TextField) search.get(0));
		}
	/* the text typed into the search field, with the item-state change that the phone sends */
	private static void type(Form search, String text)
		{
		// setString alone notifies no listener, so the state change that the phone sends after
		// typing is sent by hand, and the suggestions refresh on it
		searchField(search).setString(text);
		searchField(search).notifyStateChanged();
		}
	/* Search, then wait until it ends with the result list or a message on the form */
	private void search(Form search, String word) throws Exception
		{
		type(search, word);
		command("Search");
		// the outcome is either a List on screen or a non-empty message on the form
		until(() -> phone.getCurrent() instanceof List || !result(search).equals(""));
		// this wait needs the title to read Dictionary, so search() only works with the English
		// interface
		until(() -> search.getTitle().equals("Dictionary"));
		}
	private static String result(Form search)
		{
		return(((StringItem) search.get(1)).getText());
		}
	private static String suggestions(Form search)
		{
		java.util.List<String> words = new java.util.ArrayList<String>();
		// items 0 and 1 are the field and the message, so suggestions run from item 2 to the end,
		// joined as in [cer, , , , ]
		for(int i = 2; i < search.size(); i++)
			words.add(((StringItem) search.get(i)).getText());
		return(words.toString());
		}
	private String results()
		{
		// only valid while the results List is current; any other screen fails the cast
		List list = (List) phone.getCurrent();
		java.util.List<String> lines = new java.util.ArrayList<String>();
		for(int i = 0; i < list.size(); i++)
			lines.add(list.getString(i));
		return(lines.toString());
		}
	private static void assertCleared(Form search)
		{
		assertEquals("", searchField(search).getString());
		assertEquals("", result(search));
		assertEquals("[, , , , ]", suggestions(search));
		}
	private void assertMainForm(String title, String first, String second) throws Exception
		{
		until(() -> phone.getCurrent() instanceof Form);
		Form main = (Form) phone.getCurrent();
		ChoiceGroup direction = (ChoiceGroup) main.get(0);
		assertEquals(title, main.getTitle());
		assertEquals(first, direction.getString(0));
		assertEquals(second, direction.getString(1));
		}
	/* a key press, waited for until the phone has handled it */
	private void key(int gameAction) throws Exception
		{
		CountDownLatch handled = new CountDownLatch(1);
		// the key code comes from the splash canvas's game-action mapping
		phone.keyPressed(splash.getKeyCode(gameAction));
		// callSerially runs after the events already queued on the display thread, so the latch
		// only counts down once the key press has been handled
		phone.getDisplay().callSerially(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
		}
	/* a command of the current screen, handed to its listener */
	private void command(String label) throws Exception
		{
		Displayable screen = phone.getCurrent();
		// the first command whose label matches is handed to the screen's listener through the
		// display access
		for(Object c : commands(screen))
			if(((Command) c).getLabel().equals(label))
				{
				phone.commandAction((Command) c, screen);
				return;
				}
		throw new AssertionError("no command " + label + " on " + screen);
		}
	/* an item's default command, handed to its ItemCommandListener */
	private static void itemCommand(Item item) throws Exception
		{
		// the default command and the listener are read from declared Item members and joined
		// here, as pressing select on a focused item would
		Field defaultCommand = Item.class.getDeclaredField("defaultCommand");
		defaultCommand.setAccessible(true);
		Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
		listener.setAccessible(true);
		((ItemCommandListener) listener.invoke(item)).commandAction((Command) defaultCommand.get(item), item);
		}
	private static Vector<?> commands(Displayable screen) throws Exception
		{
		// getCommands is declared on Displayable and made accessible; its Vector holds the
		// screen's Command objects
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return((Vector<?>) commands.invoke(screen));
		}
	private static String labels(Displayable screen) throws Exception
		{
		// a TreeSet sorts the labels and drops duplicates, giving a stable string to compare
		java.util.TreeSet<String> labels = new java.util.TreeSet<String>();
		for(Object c : commands(screen))
			labels.add(((Command) c).getLabel());
		return(labels.toString());
		}
	private static void until(Callable<Boolean> condition) throws Exception
		{
		long end = System.currentTimeMillis() + 5000;
		// the condition is checked before the deadline, so one that is already true returns at
		// once; an exception from the condition ends the wait
		while(!condition.call())
			{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// polls every 10 ms until the condition holds or the five-second deadline passes
			Thread.sleep(10);
			}
		}
	}
