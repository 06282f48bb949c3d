/*
 * Picks a power-of-two initial capacity from an expected entry count and builds a HashMap or
 * ConcurrentHashMap with it.
 */
package cn.melmera.framework.util.collection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapUtil {
	private final static float DEFAULT_LOAD_FACTOR = 0.74f;
	private final static int DEFAULT_INITIAL_CAPACITY = 16;

	/**
	 * 根据实际数据量计算map的初始容量（2的幂）
	 */
	public static int size(int actualNum) {
		// Returns a power of two that keeps actualNum under 0.74 load; e.g. 100 gives 256 (100/128
		// > 0.74), 20 gives 32, and 12 or less gives 16.
		if (actualNum <= 12) return DEFAULT_INITIAL_CAPACITY;
		double power = Math.log(actualNum) / Math.log(2);
		double round = Math.round(power);
		// The branch depends on whether log2 was rounded up or down; 1000 gives 9.97, rounds to
		// 10, 1000/1024 exceeds 0.74, so 2048; 64 is exact, takes the else branch, 64/128 is 0.5,
		// so 128.
		if (power < round) {
			return (Math.pow(2, power) / Math.pow(2, round)) > DEFAULT_LOAD_FACTOR ? (int) Math.pow(2, round + 1) : (int) Math.pow(2, round);
		} else {
			return (Math.pow(2, power) / Math.pow(2, round + 1)) > DEFAULT_LOAD_FACTOR ? (int) Math.pow(2, round + 2) : (int) Math.pow(2, round + 1);
		}
	}

	public static final <K, V> Map<K, V> create(int dataNum) {
		return new HashMap<>(size(dataNum));
	}

	public static final <K, V> Map<K, V> concurrentMap(int dataNum) {
		return new ConcurrentHashMap<>(size(dataNum));
	}
}
