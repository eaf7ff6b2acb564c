package com.ixrodor.elvito.net;

import org.json.JSONObject;

/**
 * 数据载体,表示请求的数据内容
 */
public class PostBody extends JSONObject {}
