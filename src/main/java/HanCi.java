import java.io.Serializable;

/**
 * Serializable word record; count starts at one, numCorrect holds the current right-answer streak.
 */
public class HanCi implements Serializable{
	String simp, trad, prnc;
	String[] meanings;
	int count = 1;
	int numCorrect = 0;
}
