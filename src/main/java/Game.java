import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds all learner state. Lexicator loads and saves the whole object through Java serialization,
 * so every field here is part of the save file.
 */
public class Game implements Serializable{
	ArrayList<HanChar> chars = new ArrayList<HanChar>();
	ArrayList<HanCi> words = new ArrayList<HanCi>();
	ArrayList<HanChar> learnedChars = new ArrayList<HanChar>();
	ArrayList<HanCi> learnedWords = new ArrayList<HanCi>();
	int learnedWordsCount = 0;
	/**
	 * Position in words of the next word not yet released by a purchase. It only ever moves
	 * forward.
	 */
	int wordNum = 0;
	int index = 0;
	int coins = 100;
	
	// Priority lists for flashcards
	Queue<HanCi> superHighPrio = new LinkedList<HanCi>();
	Queue<HanCi> highPrio = new LinkedList<HanCi>();
	Queue<HanCi> medPrio = new LinkedList<HanCi>();
	Queue<HanCi> lowPrio = new LinkedList<HanCi>();
	Queue<HanCi> superLowPrio = new LinkedList<HanCi>();
	
	// Set while multipleChoice runs, so testFillinCard asks with buttons. Not part of the save file.
	transient boolean choosing = false;
	
	
	public void buyCharacters() {
		int choice = 0;
		JFrame frame = new JFrame();
		while (choice != 3) {
			Object[] options = {"Buy one ($10)", "Buy five ($50)", "Buy ten ($100)", "Back to main menu"};
			String s = "Buying Characters ($" + coins + ")\n";
			int charIndex;
			// Previews up to the next ten characters that have not been bought yet.
			for (charIndex = learnedChars.size(); charIndex < chars.size() && charIndex < (learnedChars.size() + 10); charIndex++) {
				s += chars.get(charIndex).trad + " ";
			}
			choice = JOptionPane.showOptionDialog(frame,
					s ,
					"Han-dle: Buying ($" + coins + ")",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null,
				    options,
				    options[3]);
			
			
			// Purchases always resume at learnedChars.size(), so characters are bought strictly in
			// list order.
			charIndex = learnedChars.size();
			int startIndex = charIndex;
			switch (choice) {
			// Add more characters into learnedChars list
			case 0:
				// Add one character
				while (coins >= 10 && charIndex < chars.size() && charIndex < (startIndex + 1)) {
					learnedChars.add(chars.get(charIndex));
					coins -= 10;
					
					// Add corresponding words if applicable (i.e. where the learned character appeared for the first time)
					for (int i = wordNum; i < words.size() && words.get(i).count < (charIndex + 2); i++) {
						// A count-0 word is still passed over by wordNum, so it is never released.
						if (words.get(i).count != 0)
							learnedWords.add(words.get(i));
						wordNum++;
					}
					
					charIndex++;
				}
				break;
			case 1:
				// Add five characters
				while (coins >= 10 && charIndex < chars.size() && charIndex < (startIndex + 5)) {
					learnedChars.add(chars.get(charIndex));
					coins -= 10;
					
					// Add corresponding words if applicable (i.e. where the learned character appeared for the first time)
					for (int i = wordNum; i < words.size() && words.get(i).count < (charIndex + 2); i++) {
						if (words.get(i).count != 0)
							learnedWords.add(words.get(i));
						wordNum++;
					}
					
					charIndex++;
				}
				break;
			case 2:
				// Add ten characters
				while (coins >= 10 && charIndex < chars.size() && charIndex < (startIndex + 10)) {
					learnedChars.add(chars.get(charIndex));
					coins -= 10;
					
					// Add corresponding words if applicable (i.e. where the learned character appeared for the first time)
					for (int i = wordNum; i < words.size() && words.get(i).count < (charIndex + 2); i++) {
						if (words.get(i).count != 0)
							learnedWords.add(words.get(i));
						wordNum++;
					}
					
					charIndex++;
				}
				break;
			case 3:
			default:
				
			}
		}
	}
	
	public void learnNewWords() {
		// Without this check, learnedWords.get(index) would fail on an empty list.
		if (learnedWords.isEmpty())
			return;
		int choice = 0;
		JFrame frame = new JFrame();
		while (choice != 1) {
			// Words seen for the first time go into the highest priority queue
			if (index >= learnedWordsCount) {
				learnedWordsCount++;
				superHighPrio.add(learnedWords.get(index));
			}
			Object[] options = {"<<Previous", "Quit", "Next>>"};
			String s = learnedWords.get(index).trad + " " + learnedWords.get(index).prnc + "\n"; 
			for (int i = 0; i < learnedWords.get(index).meanings.length; i++) {
				s += "\t" + learnedWords.get(index).meanings[i] + "\n";
			}
			choice = JOptionPane.showOptionDialog(frame,
					s ,
					"Han-dle: Learning ($" + coins + ")",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null,
				    options,
				    options[1]);
			// Closing the dialog returns -1. The default case ignores it and the same word is
			// shown again.
			switch (choice) {
			case 0:
				if (index > 0)
					index--;
				break;
			case 1:
				break;
			case 2:
				if (index < learnedWords.size() - 1)
					index++;
				break;
			default:
			}
		}
	}
	
	/**
	 * Runs the fill-in test with the answer picked from buttons instead of typed.
	 */
	public void multipleChoice() {
		System.out.println("Multiple Choice Test");
		choosing = true;
		fillInTest();
		choosing = false;
	}
	
	/**
	 * Offers the word's answer and those of up to three other learned words in random order.
	 * Returns the picked answer, or null if the dialog is closed.
	 */
	public String chooseAnswer(JFrame frame, HanCi word, String prompt, int answerType) {
		ArrayList<HanCi> others = new ArrayList<HanCi>(learnedWords);
		Collections.shuffle(others);
		ArrayList<String> options = new ArrayList<String>();
		options.add(answer(word, answerType));
		for (int i = 0; i < others.size() && options.size() < 4; i++) {
			if (!options.contains(answer(others.get(i), answerType)))
				options.add(answer(others.get(i), answerType));
		}
		Collections.shuffle(options);
		int choice = JOptionPane.showOptionDialog(frame,
				prompt,
				"Han-dle: Testing ($" + coins + ")",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
			    options.toArray(),
			    null);
		if (choice < 0)
			return null;
		return options.get(choice);
	}
	
	String answer(HanCi word, int answerType) {
		String[] answers = {word.trad, word.prnc, word.meanings[0]};
		return answers[answerType];
	}
	
	/**
	 * Question and answer types are coded as 0 characters, 1 pronunciation and 2 English.
	 */
	public void fillInTest() {
		System.out.println("Fill-in Test");
		int questionType = 0;
		int answerType = 0;
		
		// Decide what content the test will cover
		int menuChoice = -1;
		JFrame frame = new JFrame();
		while (true) {
			// The continue in each valid case loops back with an in-range menuChoice, which skips
			// this menu and starts the quiz. A closed dialog (-1) shows the menu again.
			if (menuChoice < 0 || menuChoice > 6) {
				Object[] options = {"Characters to Pronounciation", "Pronounciation to Characters",
						"Pronounciation to English", "English to Pronounciation",
						"Characters to English", "English to Characters", "Back to main menu"};
				menuChoice = JOptionPane.showOptionDialog(frame,
						"What do you want to be tested on?" ,
						"Han-dle: Testing ($)",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						null,
					    options,
					    options[6]);
				switch (menuChoice) {
				case 0:
					// Characters -> Pronounciation
					questionType = 0;
					answerType = 1;
					continue;
				case 1:
					// Pronounciation -> Characters
					questionType = 1;
					answerType = 0;
					continue;
				case 2:
					// Pronounciation -> English
					questionType = 1;
					answerType = 2;
					continue;
				case 3:
					// English -> Pronounciation
					questionType = 2;
					answerType = 1;
					continue;
				case 4:
					// Characters -> English
					questionType = 0;
					answerType = 2;
					continue;
				case 5:
					// English -> Characters
					questionType = 2;
					answerType = 0;
					continue;
				case 6:
					return;
				default:
					continue;
				}
			}

			int tries = 0;
			HanCi word = new HanCi();
			// A negative tries value means the user chose Quit.
			while (tries >= 0) {
				// Choose word based on priority
				boolean[] hasQueue = 
					{!superHighPrio.isEmpty(), !highPrio.isEmpty(), !medPrio.isEmpty(),
					!lowPrio.isEmpty(), !superLowPrio.isEmpty()};
				int nonEmpty = 0;
				for (int i = 0; i < hasQueue.length; i++) {
					if (hasQueue[i])
						nonEmpty++;
				}
				
				if (nonEmpty == 0) {
					// Nothing has been queued yet, so there is nothing to test.
					return;
				}
				
				// The highest non-empty queue is always served first. A right answer moves the
				// word down one level. A miss (tries 0) or a cancel (-1) resets its streak and sends
				// it back to superHighPrio.
				if (hasQueue[0]) {
					word = superHighPrio.remove();
					tries = testFillinCard(word, questionType, answerType);
					
					// Put back into the correct list
					if (tries <= 0) {
						word.numCorrect = 0;
						superHighPrio.add(word);
					}
					else {
						word.numCorrect++;
						highPrio.add(word);
					}
				}
				else if (hasQueue[1]) {
					word = highPrio.remove();
					tries = testFillinCard(word, questionType, answerType);
					
					// Put back into the correct list
					if (tries <= 0) {
						word.numCorrect = 0;
						superHighPrio.add(word);
					}
					else {
						word.numCorrect++;
						medPrio.add(word);
					}
				}
				else if (hasQueue[2]) {
					word = medPrio.remove();
					tries = testFillinCard(word, questionType, answerType);
					
					// Put back into the correct list
					if (tries <= 0) {
						word.numCorrect = 0;
						superHighPrio.add(word);
					}
					else {
						word.numCorrect++;
						lowPrio.add(word);
					}
				}
				else if (hasQueue[3]) {
					word = lowPrio.remove();
					tries = testFillinCard(word, questionType, answerType);
					
					// Put back into the correct list
					if (tries <= 0) {
						word.numCorrect = 0;
						superHighPrio.add(word);
					}
					else {
						word.numCorrect++;
						superLowPrio.add(word);
					}
				}
				else if (hasQueue[4]) {
					word = superLowPrio.remove();
					tries = testFillinCard(word, questionType, answerType);
					
					// Put back into the correct list
					if (tries <= 0) {
						word.numCorrect = 0;
						superHighPrio.add(word);
					}
					else {
						word.numCorrect++;
						// superLowPrio is the bottom level, so correct words stay in it.
						superLowPrio.add(word);
					}
				}
				
				// Display the answer
				String s = "Answer: " + word.trad + " " + word.prnc + "\n";
				for (int i = 0; i < word.meanings.length; i++) {
					s += word.meanings[i] + "\n";
				}
				if (tries > 0) {
					// Adds 2 coins for a first-try answer and 1 after a hint.
					coins += tries;
					s += "Right!";
					System.out.println("Right!");
				}
				else {
					s += "Wrong!";
					System.out.println("Wrong!");
				}
				Object[] options = {"Next", "Quit"};
				int choice = JOptionPane.showOptionDialog(frame,
						s ,
						"Han-dle: Testing ($" + coins + ")",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						null,
					    options,
					    options[0]);
				switch (choice) {
				case 1:
					tries = -1;
					break;
				default:
				}
			}
			break;
		}
	}
	
	/**
	 * Returns 2 if right on the first try, 1 if right after the hint, 0 if wrong twice, and -1 if
	 * the input dialog is cancelled or the choice dialog closed.
	 */
	public int testFillinCard(HanCi word, int questionType, int answerType) {
		int hinted = 0;
		int tries = 2;
		boolean correct = false;
		// No owner frame: the dialogs share Swing's hidden one, so cards leave no frames behind.
		JFrame frame = null;
		while (tries > 0) {

			String prompt = "";
			switch(questionType) {
			case 0:
				// Characters
				prompt = word.trad + "\n";
				break;
			case 1:
				// Pronounciation
				prompt = word.prnc + "\n";
				break;
			case 2:
				// Meanings
				for (int i = 0; i < word.meanings.length; i++) {
					prompt += word.meanings[i] + "\n";
				}
				break;
			}
			String input = choosing ? chooseAnswer(frame, word, prompt, answerType) : JOptionPane.showInputDialog(frame,
		    		prompt,
		    		"Han-dle: Testing ($" + coins + ")",
		    		JOptionPane.DEFAULT_OPTION);
			
			if (input == null)
				return -1;
			
			switch(answerType) {
			case 0:
				// Characters
				correct = input.matches(word.trad);
				if (!correct) {
					// if got it wrong
					tries--;
					// A second miss ends the card. tries is 0 here.
					if (hinted != 0) {
						return tries;
					}
					else {
						hinted = 1;
						String hint = "Hint: " + word.prnc + "\n";
						for (int i = 0; i < word.meanings.length; i++) {
							hint += word.meanings[i] + "\n";
						}
						JOptionPane.showMessageDialog(frame, hint);
						// Asks again with one try left and the hint already shown.
						continue;
					}
				}
				return tries;
			case 1:
				// Pronounciation
				correct = input.matches(word.prnc); 
				if (!correct) {
					// if got it wrong
					tries--;
					if (hinted != 0) {
						return tries;
					}
					else {
						hinted = 1;
						String hint = "Hint: " + word.trad + "\n";
						for (int i = 0; i < word.meanings.length; i++) {
							hint += word.meanings[i] + "\n";
						}
						JOptionPane.showMessageDialog(frame, hint);
						continue;
					}
				}
				return tries;
			case 2:
				// Meanings
				for (int i = 0; i < word.meanings.length; i++) {
					// The input must equal one listed meaning exactly, including case.
					if (input.equals(word.meanings[i]))
						correct = true;
				}
				if (!correct) {
					// if got it wrong
					tries--;
					if (hinted != 0) {
						return tries;
					}
					else {
						hinted = 1;
						String hint = "Hint: " + word.trad + " " + word.prnc + "\n";
						JOptionPane.showMessageDialog(frame, hint);
						continue;
					}
				}
				return tries;
			}
		}
		return 0;
	}
}
