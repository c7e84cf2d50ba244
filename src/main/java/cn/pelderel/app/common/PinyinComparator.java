/*
 * Orders City objects by their getPinyi string: equal values tie, "@" sorts before everything, "#"
 * after everything, and the rest follow String.compareTo.
 */
package cn.pelderel.app.common;

import cn.pelderel.app.bean.City;

import java.util.Comparator;

public class PinyinComparator implements Comparator<City> {
	public int compare(City o1, City o2) {
		if (o1.getPinyi().equals(o2.getPinyi())) {
			return 0;
		} else if (o1.getPinyi().equals("@") || o2.getPinyi().equals("#")) {
			return -1;
		} else if (o1.getPinyi().equals("#") || o2.getPinyi().equals("@")) {
			return 1;
		} else {
			return o1.getPinyi().compareTo(o2.getPinyi());
		}
	}
}
