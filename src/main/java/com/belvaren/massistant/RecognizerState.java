/*
 * Enumerates recognizer states, IDLE through WAITING; declaration order sets ordinal().
 */
package com.belvaren.massistant;

enum RecognizerState {
	IDLE,

	PROCESSING_STATE,

	UPDATING_NEXT_VIEW,

	PLAYING_DIALOG_ANIMATION,

	SWAPING_LAYRES,

	WAITING,
}
