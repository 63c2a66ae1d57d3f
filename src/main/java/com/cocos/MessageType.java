/*
 * Maps the three message kinds to integer indices and back; fromIndex accepts only 1, 2 or 3 and
 * throws AssertionError for any other value.
 */
package com.cocos;

public enum MessageType {
	TYPE_TEXT(1),
	TYPE_VOICE(2),
	TYPE_IMG(3);
	
	private MessageType(int index){
		this.index = index;
	}
	
	public final int getIndex(){
		return this.index;
	}
	
	public static MessageType fromIndex(int index) {
		MessageType type = null;
		switch (index) {
			case 1:
				type =  TYPE_TEXT;
				break;
				
			case 2:
				type = TYPE_VOICE;
				break;
				
			case 3:
				type = TYPE_IMG;
				break;
				
			default:
				throw new AssertionError("Message type is invalid. value:" + index);
		}
		return type;
	}

	private int index = 0;
}
