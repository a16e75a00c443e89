package de.zalbenor.model;

import java.util.HashMap;

/**
 * Creates coins and caches them by year and mint, so that equal coins are reused.
 */
public class CoinFactory {

	private static HashMap cache = new HashMap();
    private static Coin unspecifiedCoin = new Coin(-1, -1);
    
	public static Coin getOrCreate(int year, int mint) {
		
		// The slash keeps year 1, mint 23 apart from year 12, mint 3; without it both keys would
		// read "123".
		String key = "" + year + "/" + mint;
		
		if (!cache.containsKey(key)) {
			
			cache.put(key, new Coin(year, mint));
		}
		
		return (Coin)cache.get(key);
	}
	
	public static Coin getDefault() {
		
		return getOrCreate(0, 0);
	}

	public static Coin getUnspecified() {

		return unspecifiedCoin;
	}
	
}
