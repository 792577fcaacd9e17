/*
 * Plays the game end to end through its Swing dialogs. play starts mainMenu on a daemon thread;
 * click polls the open windows for a showing JDialog that carries a given button, optionally fills
 * its text fields, and clicks the button on the event thread; quit leaves through "Save and quit"
 * and checks that the menu thread ended. Each test builds a Game from the bundled dictionary,
 * scripts its clicks, then asserts on coins, learned lists and priority queues. Since quit writes
 * saveFile.ser in the working folder, later loads there see that save; the Lexicator test instead
 * runs a child JVM in a new temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Plays Han-dle through its real dialogs, so it needs a display (xvfb-run).
 */
public class HandleTest {

	/** Starts the main menu on its own thread, as Handle.main does. */
	static Thread play(Game game) {
		Thread menu = new Thread(() -> Handle.mainMenu(game));
		// As a daemon, a menu left waiting on a dialog after a failed assertion cannot keep the
		// test JVM running.
		menu.setDaemon(true);
		menu.start();
		return menu;
	}

	/**
	 * Waits for a showing dialog with the button, types into its text field when typed isn't null,
	 * clicks the button and returns the texts of all the dialog's buttons.
	 */
	static List<String> click(String button, String typed) throws Exception {
		// Up to 200 polls 50 ms apart, about ten seconds, before the dialog counts as missing.
		for (int wait = 0; wait < 200; wait++) {
			for (Window window : Window.getWindows()) {
				List<Component> parts = new ArrayList<Component>();
				// Windows that aren't showing dialogs leave parts empty, so they offer no buttons
				// and are skipped.
				if (window instanceof JDialog && window.isShowing())
					collect(window, parts);
				List<String> buttons = new ArrayList<String>();
				for (Component part : parts)
					if (part instanceof JButton)
						buttons.add(((JButton) part).getText());
				// The first showing dialog that has a button with this exact text is the one used.
				if (!buttons.contains(button))
					continue;
				// show() posts the shown event, which resets the dialog's value, under this lock.
				// Taking it queues the click after that event, so the click isn't lost.
				synchronized (window.getTreeLock()) {
				}
				for (Component part : parts) {
					if (part instanceof JTextField && typed != null)
						((JTextField) part).setText(typed);
					if (part instanceof JButton && ((JButton) part).getText().equals(button))
						SwingUtilities.invokeAndWait(((JButton) part)::doClick);
				}
				// The returned texts let a test count the offered choices or check which buttons a
				// dialog had.
				return buttons;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog shows " + button);
	}

	static List<String> click(String button) throws Exception {
		return click(button, null);
	}

	/**
	 * Depth-first: each component is added before its own children.
	 */
	static void collect(Container container, List<Component> parts) {
		for (Component part : container.getComponents()) {
			parts.add(part);
			if (part instanceof Container)
				collect((Container) part, parts);
		}
	}

	static void quit(Thread menu) throws Exception {
		click("Save and quit");
		// Waits at most five seconds; isAlive then shows whether the menu loop really ended.
		menu.join(5000);
		assertFalse(menu.isAlive());
	}

	static HanCi word(Game game, String trad) {
		// get throws NoSuchElementException when no word has this traditional form.
		return game.words.stream().filter(w -> w.trad.equals(trad)).findFirst().get();
	}

	@Test
	public void newGameFollowsTheDictionaryAndResumesAfterSaveAndQuit() throws Exception {
		new File("saveFile.ser").delete();
		Game game = Handle.load();
		assertEquals(27, game.chars.size());
		assertEquals('的', game.chars.get(0).trad);
		assertEquals('这', game.chars.get(9).simp);
		// 12 means the later of its two characters is the twelfth bought; 說話 is 0 because 話 never
		// appears in chars.
		assertEquals(12, word(game, "我們").count);
		assertEquals(0, word(game, "說話").count);
		for (int i = 1; i < game.words.size(); i++)
			assertTrue(game.words.get(i - 1).count <= game.words.get(i).count);

		// Buying every character releases every word but the one with 話
		game.coins = 300;
		Thread menu = play(game);
		click("Buy characters");
		click("Buy ten ($100)");
		click("Buy ten ($100)");
		click("Buy ten ($100)");
		click("Back to main menu");
		click("Learn new words");
		click("Next>>");
		click("Quit");
		quit(menu);
		// 300 minus 27 characters at $10 each leaves 30, so the test expects the third ten-pack to
		// charge only for the seven left.
		assertEquals(30, game.coins);
		assertEquals(game.words.size() - 1, game.learnedWords.size());
		assertFalse(game.learnedWords.contains(word(game, "說話")));

		Game resumed = Handle.load();
		assertEquals(30, resumed.coins);
		assertEquals(27, resumed.learnedChars.size());
		assertEquals(game.learnedWords.size(), resumed.learnedWords.size());
		assertEquals(2, resumed.superHighPrio.size());
		assertEquals("不是", resumed.learnedWords.get(4).trad);
		// The whole Game goes through one writeObject, so the queued word comes back as the same
		// object that sits in words.
		assertTrue(resumed.words.contains(resumed.superHighPrio.peek()));
	}

	@Test
	public void buyingFiveReleasesTheWordsMadeOfThemAndNeedsTenCoins() throws Exception {
		Game game = Handle.newGame();
		Thread menu = play(game);
		click("Buy characters");
		click("Buy five ($50)");
		click("Back to main menu");
		quit(menu);
		// Starting from 100 coins, five characters cost 50.
		assertEquals(50, game.coins);
		assertEquals(game.chars.subList(0, 5), game.learnedChars);
		List<String> released = new ArrayList<String>();
		for (HanCi word : game.learnedWords)
			released.add(word.trad);
		// 不是 is released right after 不 because both its characters are among the first five
		// bought.
		assertEquals(List.of("的", "一", "是", "不", "不是", "在"), released);

		// Nine coins is one short of the $10 price, so this purchase must change nothing.
		game.coins = 9;
		menu = play(game);
		click("Buy characters");
		click("Buy one ($10)");
		click("Back to main menu");
		quit(menu);
		assertEquals(9, game.coins);
		assertEquals(5, game.learnedChars.size());
	}

	@Test
	public void learningQueuesEachNewWordOnce() throws Exception {
		Game game = Handle.newGame();
		Thread menu = play(game);
		// With no learned words the menu comes straight back
		click("Learn new words");
		quit(menu);
		game.learnedWords.addAll(game.words.subList(1, 4));
		menu = play(game);
		click("Learn new words");
		click("Next>>");
		click("<<Previous");
		click("Next>>");
		click("Next>>");
		click("Next>>");
		click("Quit");
		quit(menu);
		// Paging back and forth revisits words, yet each must end up queued exactly once, in
		// learned order.
		assertEquals(game.learnedWords, new ArrayList<HanCi>(game.superHighPrio));
	}

	@Test
	public void fillInScoresAndMovesTheWord() throws Exception {
		Game game = Handle.newGame();
		HanCi word = word(game, "學生");
		Thread menu = play(game);
		// With nothing queued the test ends before any card
		click("Fill-in test");
		click("Characters to English");
		quit(menu);
		game.superHighPrio.add(word);
		game.learnedWords.add(word);
		menu = play(game);
		click("Fill-in test");
		click("Characters to English");
		click("OK", "student");
		click("Quit");
		// A right English answer adds 2 coins to the starting 100 and moves the word from
		// superHighPrio to highPrio.
		assertEquals(102, game.coins);
		assertEquals(word, game.highPrio.peek());

		click("Fill-in test");
		click("Characters to Pronounciation");
		click("OK", "xue2");
		// The partial answer gets a hint dialog with only OK; the full answer then earns 1 coin,
		// 103, and moves the word to medPrio.
		assertEquals(List.of("OK"), click("OK")); // the hint
		click("OK", "xue2 sheng5");
		click("Quit");
		assertEquals(103, game.coins);
		assertEquals(word, game.medPrio.peek());

		click("Fill-in test");
		click("English to Characters");
		click("OK", "學");
		click("OK");
		click("OK", "学生");
		click("Quit");
		// A simplified-form answer earns nothing, resets numCorrect to 0 and sends the word back
		// to superHighPrio.
		assertEquals(103, game.coins);
		assertEquals(word, game.superHighPrio.peek());
		assertEquals(0, word.numCorrect);

		// A cancelled card counts as a miss
		click("Fill-in test");
		click("Characters to English");
		click("Cancel");
		click("Quit");
		quit(menu);
		assertEquals(103, game.coins);
		assertEquals(word, game.superHighPrio.peek());
		assertEquals(0, word.numCorrect);
	}

	@Test
	public void multipleChoiceScoresAPickFromTheCard() throws Exception {
		Game game = Handle.newGame();
		game.learnedWords.addAll(game.words.subList(0, 6));
		HanCi word = game.learnedWords.get(2);
		game.superHighPrio.add(word);
		Thread menu = play(game);
		click("Multiple choice test");
		click("Characters to English");
		// The first meaning is the right pick, so the click scores the card.
		List<String> choices = click(word.meanings[0]);
		click("Quit");
		quit(menu);
		assertTrue(choices.size() <= 4);
		assertEquals(102, game.coins);
		assertEquals(word, game.highPrio.peek());
	}

	@Test
	public void lexicatorListsNewWordsAndSavesThem() throws Exception {
		File folder = Files.createTempDirectory("lexicator").toFile();
		ProcessBuilder lexicator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "Lexicator").directory(folder);
		// With no saveFile.ser in the new folder, Lexicator must print the same error text as
		// Handle.main.
		Process missing = lexicator.start();
		String said = new String(missing.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(said.contains("Error in reading file!"));

		Game game = Handle.newGame();
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(folder, "saveFile.ser")));
		oos.writeObject(game);
		oos.close();
		String text = "Hi, 我們是學生. OK\n";
		Files.writeString(new File(folder, "text.txt").toPath(), text);
		assertEquals(0, lexicator.start().waitFor());

		String output = Files.readString(new File(folder, "output.txt").toPath());
		// The expected output echoes the input text, then a new words header, with \r\n line
		// endings.
		assertTrue(output.startsWith(text + "\r\n\r\n--New Words--\r\n"));
		assertTrue(output.contains(Lexicator.writeEntry(word(game, "我們"))));
		assertTrue(output.contains(Lexicator.writeEntry(word(game, "學生"))));
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(folder, "saveFile.ser")));
		Game saved = (Game) ois.readObject();
		ois.close();
		// Listing a word also records it as learned in the save file.
		assertTrue(saved.learnedWords.contains(word(saved, "我們")));
		assertTrue(saved.learnedWords.contains(word(saved, "學生")));
	}
}
