/*
 * Two-slot ring buffer. add writes at writeIndex, and if that slot still holds an item it advances
 * readIndex, so the oldest item is overwritten. read takes the item at readIndex and clears its
 * slot, giving null when the slot is empty. Both indexes wrap to 0 when they reach the array
 * length.
 */
package com.belvaren.massistant.animation;

public final class RingBuffer {

	    private final Object items[];
	    private int readIndex;
	    private int writeIndex;

	    public RingBuffer() {
	        readIndex = 0;
	        writeIndex = 0;
	        items = new Object[2];
	    }

	    public final void clear() {
	        readIndex = 0;
	        writeIndex = 0;
	    }

	    public final Object read() {
	        if (readIndex >= items.length) {
	            readIndex = 0;
	        }
	        Object ret = items[readIndex];
	        items[readIndex] = null;
	        readIndex++;
	        return ret;
	    }

	    /**
	     * Works the count out from the indexes. Equal indexes mean full when the slot there holds
	     * an item and empty otherwise; e.g. read 1 and write 0 give 0 - 1 + 2 = 1.
	     */
	    public final int size() {
	        int size;
	        if (readIndex > writeIndex
	                || (readIndex == writeIndex && items[readIndex % items.length] != null)) {
	            size = writeIndex - readIndex + items.length;
	        } else {
	            size = writeIndex - readIndex;
	        }
	        return size;
	    }

	    public final boolean add(Object item) {
	        if (writeIndex >= items.length) {
	            writeIndex = 0;
	        }
	        if (items[writeIndex] != null) {
	            readIndex++;
	        }
	        if (readIndex >= items.length) {
	            readIndex = 0;
	        }
	        items[writeIndex] = item;
	        writeIndex++;
	        return true;
	    }
}
