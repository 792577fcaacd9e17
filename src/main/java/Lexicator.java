/*
 * Loads a saved Game from saveFile.ser, copies text.txt into output.txt character by character,
 * and looks up dictionary words in that text. Runs of characters at or above 0x4E00 are matched
 * against game.words; each whole-word match not yet in learnedWords is added there and to a
 * pending list. The pending words are appended as entries, then the game is saved back. An I/O
 * failure before saving exits without saving.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Lexicator {
	
	/**
	 * True if any word's traditional form starts with the given text; an empty string is a prefix
	 * of every word.
	 */
	public static boolean maybeInDict(Game game, String word) {
		for (int i = 0; i < game.words.size(); i++) {
			if (game.words.get(i).trad.startsWith(word))
				return true;
		}
		return false;
	}
	
	public static boolean inDict(Game game, String word) {
		for (int i = 0; i < game.words.size(); i++) {
			if (game.words.get(i).trad.equals(word))
				return true;
		}
		return false;
	}
	
	public static HanCi lookUp(Game game, String word) {
		for (int i = 0; i < game.words.size(); i++) {
			if (game.words.get(i).trad.equals(word))
				return game.words.get(i);
		}
		// Falls back to the first word when nothing matches; main only calls this after inDict has
		// returned true.
		return game.words.get(0);
	}
	
	public static String writeEntry(HanCi word) {
		String entry = word.trad + " [" + word.prnc + "]\r\n";
		for (int i = 0; i < word.meanings.length; i++) {
			entry += "\t" + word.meanings[i] + "\r\n";
		}
		return entry;
	}
	
	public static void main(String[] args) {
		
		// Initialize lexicator
		System.out.println("Welcome to the Lexicator\n");
		Game game = new Game();
		ArrayList<HanCi> pendingWords = new ArrayList<HanCi>();
		
		try {
			// Load history
			System.out.println("Loading in history...");
			FileInputStream saveIn = new FileInputStream("saveFile.ser");
			ObjectInputStream ois = new ObjectInputStream(saveIn);
			game = (Game)ois.readObject();
			ois.close();
			saveIn.close();
			
			System.out.println("Making output file...");
			FileOutputStream fos = new FileOutputStream("output.txt");
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			
			System.out.println("Reading in text file...");
			FileInputStream fis = new FileInputStream("text.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			
			// Read text subarticle by subarticle
			String subarticle = new String();
			char curChar;
			// read returns -1 at end of stream, which the char cast turns into 0xFFFF and ends the
			// loop.
			while ((curChar = (char) br.read()) != 0xFFFF) {
				bw.write(curChar);
				if (curChar - 0x4e00 >= 0) {
					subarticle += curChar;
					// Drops leading characters until some word starts with the run, e.g. "ABC"
					// with no word starting "ABC" becomes "BC".
					while(!maybeInDict(game, subarticle)) {
						subarticle = subarticle.substring(1);
					}

					// lookUp returns the object held in game.words itself, so contains finds a
					// word that is already in learnedWords.
					if (inDict(game, subarticle) && !game.learnedWords.contains(lookUp(game, subarticle))) {
						pendingWords.add(lookUp(game, subarticle));
						game.learnedWords.add(lookUp(game, subarticle));
					}
				}
				else {
					subarticle = "";
				}
			}
			
			bw.write("\r\n\r\n--New Words--\r\n");
			for (int i = 0; i < pendingWords.size(); i++) {
				bw.write(writeEntry(pendingWords.get(i)));
			}
			
			fis.close();
			br.close();
			bw.close();
			fos.close();
		}
		catch (IOException e) {
			System.out.println("Error in reading file!");
			System.exit(0);
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}
		
		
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
		
		System.exit(0);
	}
}
