/*
 * A mutable pair of integer coordinates, x and y, both starting at zero.
 */
package com.belvaren.massistant.service;

public final class Position {

	private int x;
	private int y;

	public Position() {
		x = 0;
		y = 0;
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}

	public final void setY(int y) {
		this.y = y;
	}
}
