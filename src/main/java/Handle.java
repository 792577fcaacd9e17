import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Starts Han-dle: resumes saveFile.ser from the working folder, or makes a new game from the
 * dictionary, then shows the main menu.
 */
public class Handle {
	
	public static Game load() throws IOException, ClassNotFoundException {
		if (!new File("saveFile.ser").exists())
			return newGame();
		// Load history
		FileInputStream saveIn = new FileInputStream("saveFile.ser");
		ObjectInputStream ois = new ObjectInputStream(saveIn);
		Game game = (Game)ois.readObject();
		ois.close();
		saveIn.close();
		return game;
	}
	
	/**
	 * Reads dictionary.txt, one entry a line: trad simp [prnc] /meaning/meaning/
	 */
	public static Game newGame() throws IOException {
		Game game = new Game();
		BufferedReader br = new BufferedReader(new InputStreamReader(Handle.class.getResourceAsStream("/dictionary.txt"), "UTF-8"));
		// The traditional form of each character in chars, in purchase order
		String charList = "";
		String line;
		while ((line = br.readLine()) != null) {
			HanCi word = new HanCi();
			String[] parts = line.split(" ");
			word.trad = parts[0];
			word.simp = parts[1];
			word.prnc = line.substring(line.indexOf('[') + 1, line.indexOf(']'));
			word.meanings = line.substring(line.indexOf('/') + 1, line.lastIndexOf('/')).split("/");
			game.words.add(word);
			if (word.trad.length() == 1) {
				HanChar hanChar = new HanChar();
				hanChar.trad = word.trad.charAt(0);
				hanChar.simp = word.simp.charAt(0);
				game.chars.add(hanChar);
				charList += hanChar.trad;
			}
		}
		br.close();
		
		// A word is released once its last character is bought. One not in chars never is.
		for (int i = 0; i < game.words.size(); i++) {
			HanCi word = game.words.get(i);
			for (int j = 0; j < word.trad.length(); j++) {
				int position = charList.indexOf(word.trad.charAt(j)) + 1;
				if (position == 0) {
					word.count = 0;
					break;
				}
				word.count = Math.max(word.count, position);
			}
		}
		// buyCharacters releases words in list order. The sort is stable, so file order is kept.
		game.words.sort((a, b) -> a.count - b.count);
		return game;
	}
	
	public static void mainMenu(Game game) {
		int choice = -1;
		JFrame frame = new JFrame();
		while (choice != 4) {
			Object[] options = {"Buy characters", "Learn new words", "Multiple choice test", "Fill-in test", "Save and quit"};
			String s = game.learnedChars.size() + " characters, " + game.learnedWords.size() + " words\n";
			choice = JOptionPane.showOptionDialog(frame,
					s ,
					"Han-dle ($" + game.coins + ")",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null,
				    options,
				    options[4]);
			// A closed dialog (-1) shows the menu again.
			switch (choice) {
			case 0:
				game.buyCharacters();
				break;
			case 1:
				game.learnNewWords();
				break;
			case 2:
				game.multipleChoice();
				break;
			case 3:
				game.fillInTest();
				break;
			case 4:
				// Record history
				try {
					FileOutputStream saveOut = new FileOutputStream("saveFile.ser");
					ObjectOutputStream oos = new ObjectOutputStream(saveOut);
					oos.writeObject(game);
					oos.close();
					saveOut.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			mainMenu(load());
		}
		catch (IOException | ClassNotFoundException e) {
			System.out.println("Error in reading file!");
		}
		System.exit(0);
	}
}
