package com.mob.tools.network;

/**
 * Stand-in for the name/value pair of the MobTools library (ShareSDK's network layer), which no
 * registry serves.
 */
public class KVPair<T> {
	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}
}
