package com.ixrodor.elvito.util;

/**
 * 此工具类用于获取订单状态的文本
 * */
public class OrderStatusMap {

	/** 待支付 */
	public static final int WAIT_TO_PAY = 100;
	/** 已支付 */
	public static final int PAY_OVER = 98;
	/** 支付失败 */
	public static final int PAY_FAILED = 103;
	/**审核失败*/
	public static final int CHECK_FAILED = 103;
	/**出票失败*/
	public static final int FAIL = 105;
	/**支付成功，等待出票*/
	public static final int PAY_SUCCESS = 102;
	/**等待审核*/
	public static final int WAIT_CHECK = 100;
	/**确定出票失败*/
	public static final int CONFIRM_ORDER_FAILED = 100;
	/**出票成功*/
	public static final int SUCCESS = 104;
	/**退票申请已经提交*/
	public static final int REFUND_APPLIED = 106;
	/**同意退票*/
	public static final int REFUND_AGREE = 107;
	/**退票成功*/
	public static final int REFUND_SUCCESS = 108;
	/**退票失败*/
	public static final int REFUND_FAILED = 111;
	/**等待出票*/
	public static final int WAIT_TICKET = 102;

	/**
	 * "待支付" is returned only when payType is 2, payStatus is 96 and code is below 101 or exactly
	 * 114; otherwise the code is looked up. Unlisted codes such as 109 fall back to "等待出票".
	 * Several constants above share a number, so this works from the number alone.
	 */
	public static String getStatusName(Integer payType, int code,
			int payStatus) {
		String statusName;
		if ((code >= 101 && code != 114)
				|| payType == null || payType != 2
				|| payStatus != 96) {
			switch (code) {
			case 100:
				statusName = "等待出票";
				break;
			case 101:
				statusName = "购票审批未通过";
				break;
			case 102:
				statusName = "等待出票";
				break;
			case 103:
				statusName = "拒绝出票";
				break;
			case 104:
				statusName = "出票成功";
				break;
			case 105:
				statusName = "出票失败";
				break;
			case 106:
				statusName = "等待退票";
				break;
			case 107:
				statusName = "退票审批未通过";
				break;
			case 108:
				statusName = "等待退票";
				break;
			case 110:
				statusName = "退票成功 ";
				break;
			case 111:
				statusName = "退票失败";
				break;
			case 112:
				statusName = "订单作废";
				break;
			default:
				statusName = "等待出票";
				break;
			}
		} else {
			statusName = "待支付";
		}
		return statusName;
	}
}
