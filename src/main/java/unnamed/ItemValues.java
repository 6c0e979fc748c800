package unnamed;

/**
 * What the items are worth.
 */
public class ItemValues {

	/**
	 * Every coinsPerLife-th coin gives a life.
	 */
	public static final int coinsPerLife = 10;
	/**
	 * Points the bonus item adds to the level result.
	 */
	public static final int timeBonus = 500;
}
