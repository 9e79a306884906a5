/*
 * One shared Random serves every caller; max must be positive or nextInt throws.
 */
package cat.lib.math;

import java.util.Random;

public class RandomEx
{
	private static final Random random = new Random();
	
	/**
	 * A number from 0 to max-1.
	 */
	public static int random(int max)
	{
		return random.nextInt(max);
	}
}
