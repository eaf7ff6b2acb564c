package com.ixrodor.elvito.net;

import java.io.Serializable;

/**
 * 数据载体,表示返回或发送的数据内容
 *
 */
public class ApiPayload implements Serializable {

}
