package com.mibelor.maid.main.ad;

import com.mibelor.maid.main.support.PayMoreCountsActivity;

/**
 * The VIP renewal screen opened from expiry prompts and shortcuts.
 */
public class VipPayActivity extends PayMoreCountsActivity {
}
