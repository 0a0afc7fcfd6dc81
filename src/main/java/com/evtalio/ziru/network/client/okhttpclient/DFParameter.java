/*
 * Holds one immutable request parameter: the constructor trims the name and throws
 * IllegalArgumentException when it is null or blank, while any value, including null, is kept as
 * given.
 */
package com.evtalio.ziru.network.client.okhttpclient;

public class DFParameter {


	public final String name;


	public final Object value;


	DFParameter(String name, Object value) {
		if(name!=null){
			name = name.trim();
		}
		if (name == null || name.length() <= 0) {
			throw new IllegalArgumentException("The argument 'name' can NOT be NULL or BLANK.");
		}

		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return "DFParameter{" +
				"name='" + name + '\'' +
				", value=" + value +
				'}';
	}
}
