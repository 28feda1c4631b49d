/*
 * Dialog-style activity that submits a supplementary fee amount and remark for one order. initView
 * fills three labels and the order id from a comma-separated "info" extra. Confirming validates
 * the amount and remark, then setFillupState sends them through UUMS with a fixed state of 0. The
 * server reply becomes a Handler message, and handleMessage shows the outcome, closes with
 * RESULT_OK on success and re-enables submission. isEnable and isFastDoubleClick together keep to
 * one request at a time.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.widget.MoneyInputEditText;
import com.ralmenix.communitystaff.ui.widget.NoEmojiEditText;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

public class PayfeesDialog extends Activity implements View.OnClickListener {
    private final String TAG = "PayfeesDialog";


    TextView txt_promissoryTime, txt_addr, txt_service;
    private MoneyInputEditText edtTxt_pay_fees;
    private NoEmojiEditText edtTxt_pay_fees_details;
    Button btn_cancel, btn_confirm;

    private double fillupPrice;
    private String fillupRemark;
    private String id;
    /**
     * Fixed state value sent with every request from this screen.
     */
    private final int fillupState = 0;
    String[] result = null;
    UUMS mUUMS = MerchantApp.getInstance().getUUMS();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        isEnable = true;

    }

    private void initView() {
        setContentView(R.layout.dialog_pay_fees);
        txt_promissoryTime = (TextView) findViewById(R.id.txt_promissoryTime);
        txt_addr = (TextView) findViewById(R.id.txt_addr);
        txt_service = (TextView) findViewById(R.id.txt_service);
        edtTxt_pay_fees = (MoneyInputEditText) findViewById(R.id.edtTxt_pay_fees);
        edtTxt_pay_fees_details = (NoEmojiEditText) findViewById(R.id.edtTxt_pay_fees_details);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        String info = getIntent().getStringExtra("info");
        if (info != null) {
            // The extra must split into exactly four fields: time, address, service and order id.
            // Any other count leaves the labels empty and id null.
            result = info.split(",");
            if (result.length == 4) {
                txt_promissoryTime.setText(result[0]);
                txt_addr.setText(result[1]);
                txt_service.setText(result[2]);
                id = result[3];
            }

        }

    }

    private void setFillupState() {
        mUUMS.setFillupState(id, fillupState, fillupPrice, fillupRemark).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson responseJson = task.getResult();
                // An ok response carries a business code: 0 becomes message 1 (success), 1 becomes
                // 17 and 2 becomes 34. A response that is not ok sends its reason text as the
                // object of message 0.
                if (responseJson.ok()) {
                    int code = responseJson.getCodeInt();
                    if (code == 0) {
                        handler.sendEmptyMessage(1);

                    } else if (code == 1) {
                        handler.sendEmptyMessage(17);

                    } else if (code == 2) {
                        handler.sendEmptyMessage(34);

                    }
                } else {
                    String msg = responseJson.getReason();
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                return null;
            }
        }).continueWithTask(UUMS.failedMessage(handler, -1)) // a failure re-enables submission
        .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    T.showLong(PayfeesDialog.this, msg.obj + "");
                    break;
                case 1:
                    T.showShort(PayfeesDialog.this, "操作成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 17:
                    T.showShort(PayfeesDialog.this, "用户已支付补缴费用，不能取消!");
                    break;

                case 34:
                    T.showShort(PayfeesDialog.this, "订单完成不能发起补交!");
                    break;
                default:
                    break;
            }
            // Every message re-arms the confirm button, errors included, so the user can retry
            // after a failure.
            isEnable = true;
        }
    };


    // 判断是否 双击 入口
    long lastClickTime;

    /**
     * A click within 2000 ms of the last accepted click is rejected, and rejected clicks do not
     * move lastClickTime. For example, after a click accepted at 0 ms, a click at 1500 ms is
     * dropped and one at 2500 ms is accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private boolean isEnable = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (!isFastDoubleClick()) {
                    if (Validate.isNotEmptyAndNull(edtTxt_pay_fees.getText())) {
                        String st = edtTxt_pay_fees.getText().toString();
                        // Validation runs in order: amount present, amount above zero, remark
                        // non-empty. The first failure shows a toast and leaves through break
                        // without sending anything.
                        fillupPrice = Double.parseDouble(st);
                        if (fillupPrice <= 0) {
                            T.showShort(PayfeesDialog.this, "请输入大于0的金额！");
                            break;
                        }

                        fillupRemark = edtTxt_pay_fees_details.getText().toString();
                        if (fillupRemark.isEmpty()) {
                            T.showShort(PayfeesDialog.this, "请输入补交明细！");
                            break;
                        }

                        // isEnable is cleared before the request and restored only in
                        // handleMessage, so a confirm made while a request is pending does
                        // nothing.
                        if (isEnable) {
                            isEnable = false;
                            setFillupState();
                        }

                    } else {
                        T.showShort(PayfeesDialog.this, "请输入补交费用！");
                    }

                }

                break;
            case R.id.btn_cancel:
                // No result is set, so the caller receives RESULT_CANCELED.
                isEnable = true;
                finish();
                break;
            default:
                break;
        }
    }
}
