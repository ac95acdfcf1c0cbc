package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibelor.maid.main.MyTicketResponse;
import com.mibelor.maid.main.TicketBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyTicketActivity extends Activity {
    private static final String TAG = "MyTicketActivity";

    public static MyTicketResponse parseResponse(String json) throws JSONException {
        MyTicketResponse response = new MyTicketResponse();
        response.setTickets(parseTickets(new JSONObject(json).optJSONArray("discount")));
        return response;
    }

    private static List<TicketBean> parseTickets(JSONArray array) {
        List<TicketBean> tickets = new ArrayList<>();
        if (array == null) {
            return tickets;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TicketBean ticket = new TicketBean();
            ticket.setId(item.optString("ticketId"));
            ticket.setType(item.optInt("ticketType"));
            ticket.setDiscount(item.optInt("ticketDiscount"));
            ticket.setFixedPrice((float) item.optDouble("fixedPrice", 0));
            ticket.setFullPrice((float) item.optDouble("fullPrice", 0));
            ticket.setReducePrice((float) item.optDouble("reducePrice", 0));
            ticket.setExperienceDays(item.optInt("experienceDays"));
            ticket.setOrderType(item.optInt("orderType"));
            ticket.setStartTime(item.optString("ticketStartTime"));
            ticket.setEndTime(item.optString("ticketEndTime"));
            ticket.setText(item.optString("ticketText"));
            ticket.setEnabled(item.optBoolean("canUse", true));
            List<String> orderIds = new ArrayList<>();
            JSONArray ids = item.optJSONArray("orderIds");
            if (ids != null) {
                for (int j = 0; j < ids.length(); j++) {
                    orderIds.add(ids.optString(j));
                }
            }
            ticket.setOrderIds(orderIds);
            tickets.add(ticket);
        }
        return tickets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        setContentView(scrollView);

        String json = getIntent().getStringExtra("ticketsJsonArray");
        List<TicketBean> tickets = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                tickets = parseTickets(new JSONArray(json));
            } catch (JSONException e) {
                Log.d(TAG, "parse tickets failed: " + e);
            }
        }
        for (final TicketBean ticket : tickets) {
            TextView item = new TextView(this);
            item.setText(ticket.getText() + "\n" + ticket.getStartTime() + " - " + ticket.getEndTime());
            item.setEnabled(ticket.canUse());
            if (ticket.canUse()) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("ticketBean", (Parcelable) ticket);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
            listLayout.addView(item);
        }
    }
}
