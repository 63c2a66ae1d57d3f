/*
 * Maps account and tag receivers to indices 2 and 3 and back; fromIndex throws AssertionError for
 * any other index, including 1.
 */
package com.cocos;

public enum ReceiverType {
	TYPE_ACCOUNT(2),
	TYPE_TAG(3);

	private ReceiverType(int index){
		this.index = index;
	}
	
	public final int getIndex(){
		return this.index;
	}
	
	public static ReceiverType fromIndex(int index) {
		ReceiverType type = null;
		switch (index) {
			case 2:
				type = TYPE_ACCOUNT;
				break;
				
			case 3:
				type = TYPE_TAG;
				break;
				
			default:
				throw new AssertionError("Receiver type is invalid. value:" + index);
		}
		return type;
	}

	private int index = 0;
}
