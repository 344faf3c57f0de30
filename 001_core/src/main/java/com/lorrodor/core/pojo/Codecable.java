/*
 * Serializable types that write to and read from a ByteBuffer.
 */
package com.lorrodor.core.pojo;

import java.io.Serializable;
import java.nio.ByteBuffer;

public interface Codecable extends Serializable{
	
	public int encode(ByteBuffer buf);
	
	public void decode(ByteBuffer buf);
	

}
