/*
 * Dialogs for the booking screen. One shows the cancellation rule. The other lets the user pick a
 * service item, fills the price, total and rule labels, and stores the chosen service's id,
 * schedule and rule in ReserveActivity's static fields for later steps of the booking. danjia
 * keeps the unit price of the last choice for callers to read.
 */
package com.example.qwanapp.pb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.example.qwanapp.activity.reserve.ReserveActivity;
import com.example.qwanapp.protocol.SERVICELIST;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 预约页的弹框：退订规则和服务项目选择
 */
public class ShareDialog {
    private Context context;
    /** 选中服务项目的单价，未选时为0 */
    public double danjia;

    public ShareDialog(Context context) {
        this.context = context;
    }

    /** 退订规则 */
    public void tuidingDialog(String name, String content) {
        new AlertDialog.Builder(context).setTitle(name).setMessage(content)
                .setPositiveButton("知道了", null).show();
    }

    /**
     * 选择服务项目：填写项目、单价、总价(单价×时长，时长不为0时)和退订规则，并记到预约页
     */
    public void fuwuDialog(final ArrayList<SERVICELIST> list, boolean fromDetail, final TextView item,
                           final TextView price, final double hour, final TextView total, final TextView rule,
                           String localId, String localName) {
        // Names follow the list order, so the index the dialog returns selects the same
        // SERVICELIST.
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).serviceContent;
        }
        new AlertDialog.Builder(context).setTitle("选择服务项目")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SERVICELIST service = list.get(which);
                        item.setText(service.serviceContent);
                        // For a price of "120" this reads "(¥120元/小时)"; red runs from index 1 up
                        // to the 元 at index 5, colouring "¥120".
                        String money = "(¥" + service.price + "元/小时)";
                        price.setText(PublicCon.getTextStyleRrd(money, 1, money.indexOf("元")));
                        // Throws NumberFormatException if the price text is not a number.
                        danjia = Double.parseDouble(service.price);
                        if (hour != 0) {
                            // hour is the value captured when the dialog opened: 120 × 2.5 formats
                            // as "¥300.00". At 0 hours the total label is left unchanged.
                            total.setText("¥" + new DecimalFormat("###0.00").format(danjia * hour));
                        }
                        rule.setText(service.unSubRuleName);
                        // Static fields, so the choice stays after the dialog closes and holds
                        // until the next pick.
                        ReserveActivity.id = service.serviceId;
                        ReserveActivity.serviceSchedule = service.serviceSchedule;
                        ReserveActivity.ruleName = service.unSubRuleName;
                        ReserveActivity.ruleContent = service.unSubRuleContent;
                    }
                }).show();
    }
}
