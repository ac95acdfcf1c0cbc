package com.mibelor.maid.main.ad;

import com.mibelor.maid.main.support.PayMoreCountsActivity;

/**
 * The purchase screen opened from the menu and the user centre.
 */
public class PayActivity extends PayMoreCountsActivity {
}
