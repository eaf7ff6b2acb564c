/*
 * Shows one flight order fetched from the server by its id, and lets the user apply for a refund
 * or pay for it. onCreate reads the order id from the launching intent. loadData then opens a
 * progress dialog and sends a GetFlightOrderInfo request, whose reply reaches handler as a
 * LOAD_INFO message. The handler parses the reply, and initView fills the views, picks which
 * action buttons appear and closes the dialog. The same reload runs when the payment screen
 * returns, and when a status-change broadcast names this order.
 */
package cn.com.elvito;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.alipay.AliPayActivity;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.FlightOrderInfo;
import com.ixrodor.elvito.net.dto.PassengerDTO;
import com.ixrodor.elvito.net.response.FlightOrderInfoResponse;
import com.ixrodor.elvito.util.OrderStatusMap;
import com.ixrodor.elvito.util.Utils;

import java.text.DecimalFormat;
import java.util.Date;

public class OrderDetailActivity extends BasicActivity {


    /**
     * Set by initView from each parsed reply and null until the first one arrives; the click
     * listener reads it, so the buttons depend on a finished load.
     */
    private FlightOrderInfo orderInfo;

    private RelativeLayout lty_price_up;
    private RelativeLayout lyt_shadow;


    /**
     * One dialog at a time: loadData dismisses the previous dialog before creating a new one, so
     * back-to-back reloads do not stack dialogs.
     */
    private ProgressDialog progressDialog;
    private String orderId;

    /**
     * Passed to the client as the message code and matched as msg.what in handler.
     */
    private final int LOAD_INFO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_s);
        lyt_shadow = (RelativeLayout) findViewById(R.id.lyt_shadow);


        lty_price_up = (RelativeLayout) findViewById(R.id.lty_price_up);

        findViewById(R.id.refund_apply).setOnClickListener(onClickListener);
        findViewById(R.id.btn_pay).setOnClickListener(onClickListener);

        // The extra read here is keyed "orderId", while the extras this screen sends and receives
        // use "orderID"; the receiver compares against this value.
        orderId = getIntent().getStringExtra("orderId");
        loadData();

        // Registered on every create and unregistered in onDestroy, so the receiver lives exactly
        // as long as the activity.
        boundReceiver();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Copied from the loaded order in initView and used to build the title.
     */
    private int orderStatus = 0;




    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
                // Refund branch: finish runs before startActivity, so this screen closes instead
                // of waiting for a result, and the overridden finish calls backToAndAutoLogin
                // first.
                case R.id.refund_apply://退票申请
                    intent = new Intent(OrderDetailActivity.this, RefundApplyActivity.class);
                    intent.putExtra("orderID", orderInfo.getOrderID());
                    intent.putExtra("orderNO", orderInfo.getOrderNO());
                    intent.putExtra("dstCityName", orderInfo.getDstCityName());
                    intent.putExtra("orgCityName", orderInfo.getOrgCityName());
                    // get(0) assumes the order has at least one passenger; only the first
                    // passenger's name is passed on.
                    intent.putExtra("passengerName", orderInfo.getPassengerList().get(0).getPassengerName());
                    finish();
                    startActivity(intent);
                    break;
                case R.id.btn_pay://支付
                    final Intent intentPay = new Intent(OrderDetailActivity.this, AliPayActivity.class);
                    intentPay.putExtra("order_no", orderInfo.getOrderNO());
                    // Concatenating with "" turns the total price into its string form, as the
                    // payment screen reads it as text.
                    intentPay.putExtra("price_fee", orderInfo.getTotalPrice() + "");
                    intentPay.putExtra("from_to_city", orderInfo.getOrgCityName() + "-" + orderInfo.getDstCityName());
                    intentPay.putExtra("start_time", Utils.getTime(orderInfo.getStartTime(), "yyyy:MM:dd HH:mm"));
                    intentPay.putExtra("link_name", orderInfo.getLinkName());
                    intentPay.putExtra("link_phone", orderInfo.getLinkTelephone());
                    intentPay.putExtra("adult_price", orderInfo.getIbePrice());
                    intentPay.putExtra("build_price", orderInfo.getBuildFee().toString());

                    // The payment screen receives the passengers as JSON array text holding a
                    // single object, shaped like [{"idNO":"...","passengerName":"..."}], built
                    // from the first passenger only.
                    JSONArray jsonArray = new JSONArray();
                    PassengerDTO passenger = orderInfo.getPassengerList().get(0);
                    JSONObject json = new JSONObject();
                    json.put("idNO", passenger.getIdNO());
                    json.put("passengerName", passenger.getPassengerName());
                    jsonArray.add(json);
                    intentPay.putExtra("psgList", jsonArray.toJSONString());
                    // Started for a result under ALIPAY_ORDER, so onActivityResult reloads the
                    // order when payment returns.
                    startActivityForResult(intentPay, ALIPAY_ORDER);
                    break;
            }

        }
    };

    /**
     * Request codes compared in onActivityResult.
     */
    private final int REFUND_ORDER = 1222;
    private final int ALIPAY_ORDER = 1111;


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("onActivityResult:-1", requestCode + ":" + resultCode);
        // The reload ignores resultCode, so the shown status comes from the server whether payment
        // succeeded or was cancelled.
        if (requestCode == ALIPAY_ORDER) {
            loadData();
        } else if (requestCode == REFUND_ORDER) {
            loadData();
        }
    }


    /**
     * Builds a request holding only orderID, the current session id and version "1.0"; the reply
     * comes back asynchronously through handler, not as a return value.
     */
    private void loadData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        // Touching outside does not close the dialog; only the dismiss calls in the handler and
        // initView do.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        /**
         * "servicesName":"GetFlightOrderInfo",
         */
        BaseApplication app = BaseApplication.getInstance();
        ApiClientVolley client = new ApiClientVolley();
        JSONObject requestJson = new JSONObject();
        requestJson.put("orderID", orderId);
        ApiRequest request = new ApiRequest("GetFlightOrderInfo", app.getSessionID(), requestJson, "1.0");
        client.send(request, handler, "order_info", this.LOAD_INFO, this);
    }


    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * activity, which is where the views may be updated.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_INFO:
                    Bundle b = msg.getData();
                    // The reply text is read from the "data" key of the message bundle and parsed
                    // with fastjson into the response type.
                    FlightOrderInfoResponse response = JSON.parseObject(b.getString("data"), FlightOrderInfoResponse.class);
                    // A missing body or any result other than 1 closes the dialog and the screen,
                    // because there is nothing to show.
                    if (response == null || response.getResult() != 1) {
                        toastMsg("查询异常");
                        progressDialog.dismiss();
                        finish();
                        return;
                    }

                    initView(response.getFlightOrderInfo());
                    break;
            }
        }
    };

    /**
     * Fills every view from one order and then sets button visibility from its pay type and status
     * codes. A null order closes the screen instead.
     */
    private void initView(final FlightOrderInfo info) {
        orderInfo = info;
        if (orderInfo == null) {
            progressDialog.dismiss();
            finish();
            return;
        }

        setText(R.id.tv_order_no, info.getOrderNO());
        // A replaceBuy value of 1 shows the fixed travel-administrator label; otherwise it shows
        // the logged-in user's name.
        if(info.getReplaceBuy() != null && info.getReplaceBuy() == 1){
            setText(R.id.tv_order_man_, "差旅管理员");
        } else {
            setText(R.id.tv_order_man_, BaseApplication.getInstance().getUser_2().getName());
        }

        // Strips "公司" from the airline name and appends the flight number after " | ", so "东方航空公司"
        // with "MU5101" gives " | 东方航空MU5101".
        String cpy_comp = new StringBuffer().append(" | ").append(info.getAirComp().replace("公司", "")).append(info.getFlightNO()).toString();

        // The date, then the weekday, then the airline part built above, all on one line.
        setText(R.id.from_time, new StringBuilder(String.valueOf(Utils.getTime(info.getStartTime(), "yyyy-MM-dd"))).append(Utils.getDayOfWeek(this, info.getStartTime())).append(cpy_comp).toString());


        setText(R.id.tv_from_city, info.getOrgCityName());
        setText(R.id.tv_to_city, info.getDstCityName());
        setText(R.id.tv_from_date, Utils.getTime(info.getStartTime(), "HH:mm"));
        setText(R.id.tv_end_time, Utils.getTime(info.getEndTime(), "HH:mm"));

        // An empty airport falls back to the city name, and a terminal is appended unless it is
        // null or "--", so an airport plus "T3" reads as airport followed by T3.
        String departAirport = info.getDepartAirport();
        if (departAirport == null || departAirport.length() == 0) {
            departAirport = info.getOrgCityName();
        }

        String departTerm = info.getDepartTerm();

        StringBuffer buffer = new StringBuffer(departAirport);
        if (departTerm != null && !departTerm.equals("--")) {
            buffer.append(departTerm);
        }
        setText(R.id.tv_from_airport, buffer.toString());

        String arrivalAirport = info.getArrivalAirport();
        String arrivalTerm = info.getArrivalTerm();
        if (arrivalAirport == null || arrivalAirport.length() == 0) {
            arrivalAirport = info.getDstCityName();
        }
        StringBuffer sbArrive = new StringBuffer(arrivalAirport);
        if (arrivalTerm != null && !arrivalTerm.equals("--")) {
            sbArrive.append(arrivalTerm);
        }
        Log.d("arriveSB", sbArrive.toString());


        setText(R.id.tv_arrive_airport, sbArrive.toString());


        // The discount is stored as a fraction: 0.75 becomes 7.5 and shows "7.5折", while null or 1
        // and above shows "全价" (full price). A null cabin code adds nothing.
        DecimalFormat df = new DecimalFormat("#.0");


        String cpy_type_cabin = new StringBuffer().append(getPassTime(info.getStartTime(), info.getEndTime())).append(" | ").
                append("机型").append(info.getPlaneType()).append(" | ").
                append(info.getCabinName()).append(info.getCabinCode() != null ? info.getCabinCode() : "").append(" | ").
                append((info.getCabinDiscount() != null && info.getCabinDiscount() < 1) ? df.format(info.getCabinDiscount() * 10) + "折" : "全价").toString();


        setText(R.id.tv_cpy_type_cabin, cpy_type_cabin);


        PassengerDTO passenger = info.getPassengerList().get(0);

        setText(R.id.tv_passenger, passenger.getPassengerName());
        setText(R.id.tv_id_no, passenger.getIdNO());
        // The comment labels become visible only for a non-empty comment; otherwise they keep the
        // visibility set in the layout.
        if (info.getComment() != null && !info.getComment().equals("")) {
            findViewById(R.id.tv_air_jieguo).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_air_jieguo_).setVisibility(View.VISIBLE);

            setText(R.id.tv_air_jieguo_, info.getComment());
        }
        setText(R.id.tv_linker, info.getLinkName());
        setText(R.id.tv_link_mob, info.getLinkTelephone());
        // Shows the air id when present, otherwise the order's status name in the same field.
        if (info.getAirId() != null && !info.getAirId().equals("")) {
            setText(R.id.tv_air_id, info.getAirId());
        } else {
            setText(R.id.tv_air_id, OrderStatusMap.getStatusName(info.getPayType(), info.getStatus(), info.getPayStatus()));
        }


        setText(R.id.tv_cost_center, info.getCostCenterName());


        setText(R.id.price, "¥" + info.getTotalPrice());
        orderStatus = info.getStatus();
        // With pay type 2, the refund button shows for pay status 98 through 102 inclusive; any
        // other pay type shows it only at exactly 102.
        if (info.getPayType() != null && info.getPayType() == 2) {
            if (info.getPayStatus() >= 98 && info.getPayStatus() <= 102) {
                findViewById(R.id.refund_apply).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.refund_apply).setVisibility(View.GONE);
            }
        } else {
            if (info.getPayStatus() == 102) {
                findViewById(R.id.refund_apply).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.refund_apply).setVisibility(View.GONE);
            }
        }


        // The pay button appears only for pay type 2 with pay status 96, and only while the status
        // is below 101 or exactly 114. For example, status 100 shows it and 101 hides it.
        if (info.getPayType() != null && info.getPayType().intValue() == 2 && info.getPayStatus() == 96 && (info.getStatus() < 101 || info.getStatus() == 114)) {

            findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.btn_pay).setVisibility(View.GONE);

        }

        // A replaceBuy value of 1 hides the refund section and shows the rebook flag; any other
        // value does the reverse.
        if(info.getReplaceBuy() != null && info.getReplaceBuy() == 1){
            findViewById(R.id.lyt_refund_apply).setVisibility(View.GONE);
            findViewById(R.id.rebook_flag).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.rebook_flag).setVisibility(View.GONE);
            findViewById(R.id.lyt_refund_apply).setVisibility(View.VISIBLE);
        }

        setText(R.id.title_, "订单:" + OrderStatusMap.getStatusName(info.getPayType(), orderStatus, info.getPayStatus()));

        // This closes the dialog opened by loadData. The early returns above close it too, with
        // the screen.
        progressDialog.dismiss();
    }

    private OrderStatusChangedDynamic statusChangedDynamic;

    /**
     * Priority 3 only affects ordering when the broadcast is sent as an ordered broadcast.
     */
    private void boundReceiver() { //注册动态广播
        statusChangedDynamic = new OrderStatusChangedDynamic();
        //注册广播
        IntentFilter intentDynamicFilter = new IntentFilter();
        intentDynamicFilter.addAction("com.ixrodor.elvito.ORDER_STATUS_CHANGE");
        intentDynamicFilter.setPriority(3);
        registerReceiver(statusChangedDynamic, intentDynamicFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(statusChangedDynamic);
    }

    private class OrderStatusChangedDynamic extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("OrderStatusChangedDynamic", "OrderStatusChangedDynamic");
            Bundle bundle = intent.getExtras();
            // Broadcasts without an orderID, or naming another order, are ignored; a match reloads
            // this order.
            if (bundle != null && bundle.containsKey("orderID")) {
                String orderChangedId = bundle.getString("orderID");
                if (orderChangedId.equals(orderId)) {
                    loadData();
                }
            }
        }
    }

    @Override
    public void returnBack(View view) {
        finish();
    }


    @Override
    public void finish() {
        // Every finish, including returnBack, the refund branch and the failure paths, calls
        // backToAndAutoLogin with HomeActivity first.
        backToAndAutoLogin(HomeActivity.class, false);
        super.finish();
    }


    //计算经过时间
    private String getPassTime(Date start, Date end) {
        // Whole minutes, truncated: 150 minutes gives "2小时30分", 120 gives "2小时", 45 gives "45分",
        // and equal times give an empty string.
        int minuAll = (int) ((end.getTime() - start.getTime()) / 1000 / 60);

        int hour = minuAll / 60;
        int mins = minuAll % 60;
        StringBuffer sbf = new StringBuffer();
        if (hour > 0) {
            sbf.append(hour + "小时");
        }
        if (mins != 0) {
            sbf.append(mins + "分");
        }

        return sbf.toString();
    }


}
