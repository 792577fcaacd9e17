import java.io.Serializable;

/**
 * Serializable record of a character's simplified form, traditional form and count.
 */
public class HanChar implements Serializable{
	char simp, trad;
	int count;
}
