package com.aldaro.pbx.cc.server.ref;

import java.util.HashMap;
import java.util.List;

/**
 * A key/value pair of a combo box list.
 */
public class Ref {
	private String k;
	private String v;

	public Ref() {
	}

	public Ref(String k, String v) {
		this.k = k;
		this.v = v;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	/**
	 * Returns the list as a map from each key to its value.
	 */
	public static HashMap<String, String> convertRefListToHashMap(List<Ref> refList) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (refList != null) {
			for (Ref ref : refList) {
				result.put(ref.getK(), ref.getV());
			}
		}
		return result;
	}
}
