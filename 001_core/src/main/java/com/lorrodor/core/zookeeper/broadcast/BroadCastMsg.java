package com.lorrodor.core.zookeeper.broadcast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast: the handler type it goes to and the arguments handed to that handler.
 */
public class BroadCastMsg {

	private int type;

	private List<Object> msg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Object> getMsg() {
		return msg;
	}

	public void setMsg(List<Object> msg) {
		this.msg = msg;
	}

	/**
	 * Fills this message from its JSON form.
	 */
	public void parse(String json) {
		JSONObject obj = JSON.parseObject(json);
		// A missing "type" gives 0.
		this.type = obj.getIntValue("type");
		// A missing "msg" gives null; fastjson's JSONArray is itself a List<Object>.
		this.msg = obj.getJSONArray("msg");
	}
}
