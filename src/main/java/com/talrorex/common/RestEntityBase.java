/*
 * Serializable base with public title, response code and message fields.
 */
package com.talrorex.common;

import java.io.Serializable;

/**
 * @Description: Rest数据 实体类基类
 */
public class RestEntityBase implements Serializable {

	public String contenttitle;    
	public int    code;   //响应码
	public String msg;
	
}
